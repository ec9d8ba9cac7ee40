package pub.devrel.easypermissions;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.mirarix.imagesearch.download.R;

/**
 * Stand-in for EasyPermissions 2.x (not served for android.support Fragments): a dialog that
 * sends the user to the app's settings screen to grant what was refused.
 */
public class AppSettingsDialog {
    private final Fragment host;

    private AppSettingsDialog(Fragment host) {
        this.host = host;
    }

    public void show() {
        new AlertDialog.Builder(host.getContext())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.camera_and_location_rationale)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> host.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getContext().getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Fragment host;

        public Builder(Fragment host) {
            this.host = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host);
        }
    }
}
