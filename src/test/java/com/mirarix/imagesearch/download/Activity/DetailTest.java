/*
 * Robolectric tests of the detail screen, each reached by searching "cats" in MainActivity and
 * tapping a result. The assertions show results with ids "cats-N" and related images
 * "cats-N-related-M", arriving twenty at a time. The tests drive the permission flow for
 * downloads, sharing through the FileProvider, and the popup and full-view actions. They also
 * check that late related results are added only when they match the page and detailScreenState is
 * 0.
 */
package com.mirarix.imagesearch.download.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.mirarix.imagesearch.download.FileUtils;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.R;
import com.mirarix.imagesearch.download.ServiceTest;
import com.mirarix.imagesearch.download.SetListClass;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends ServiceTest {
    /**
     * Order matters: answerStorageRequest compares the requested permissions against this array
     * element by element.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    ImageDetailActivity detail;

    /**
     * FileProvider keeps its roots in a static cache, and each test has other folders.
     */
    @Before
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field; getDeclaredField throws if the support library names
        // it otherwise, which fails every test before it runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Null until the pager has created the current page's fragment, so the waits check for null
     * first.
     */
    private DetailFragment current() {
        return detail.getCurrentEntryFragment();
    }

    /**
     * Searches "cats" in MainActivity, taps the result at position and opens the detail screen
     * that the tap asks for; its related images have loaded on return.
     */
    private void openDetail(int position) throws InterruptedException {
        main = Robolectric.setupActivity(MainActivity.class);
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("cats", true);
        // Twenty is one page of results.
        waitFor(() -> main.imageDataArrayList.size() == 20);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // A view holder exists only for a laid-out row, so only positions visible on the grid can
        // be tapped.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Building from the intent the tap started carries its extras, such as currentPos, into
        // the detail screen.
        detail = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The related list fills only after the handler's delayed message reaches the page's
        // fragment.
        waitFor(() -> current() != null && current().list.size() == 20);
    }

    private View header(int id) {
        // Row 0 of a page's list is the header holding the main image and its buttons.
        return current().recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private Intent sharedIntent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private void clickPopupItem(int id) {
        header(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen item, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void detailShowsResultWithRelatedImagesAndPagesThem() throws InterruptedException {
        openDetail(2);
        assertEquals(2, detail.viewPager.getCurrentItem());
        assertEquals("cats-2", current().imageData.id);
        assertTrue(current().list.get(0).id.startsWith("cats-2-related-"));
        waitFor(() -> header(R.id.progressBar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) header(R.id.imageData)).getDrawable());

        // Scrolling far past the end asks for the next page; index 20 is its first entry, so the
        // related numbering runs on from the first page.
        current().recyclerView.scrollBy(0, 10000);
        waitFor(() -> current().list.size() >= 40);
        assertEquals("cats-2-related-20", current().list.get(20).id);
        current().recyclerView.scrollToPosition(0);
        // Back at the top, wait until the load has finished and the header is laid out again
        // before tapping it.
        waitFor(() -> !current().scrollFlag && current().recyclerView.findViewHolderForAdapterPosition(0) != null);

        header(R.id.relatedImage).performClick();
        // The tap clears the list at once, then reloads from the first related page.
        assertTrue(current().list.isEmpty());
        waitFor(() -> current().list.size() == 20);
        assertEquals("cats-2-related-0", current().list.get(0).id);
    }

    @Test
    public void swipingShowsNeighbourWithItsOwnRelatedImages() throws InterruptedException {
        openDetail(0);
        // Changing pages goes through onPageSelected, which queues the new page's related search.
        detail.viewPager.setCurrentItem(1);
        waitFor(() -> current().imageData.id.equals("cats-1") && current().list.size() == 20);
        assertTrue(current().list.get(0).id.startsWith("cats-1-related-"));
    }

    @Test
    public void tappingRelatedImageOpensItsDetail() throws InterruptedException {
        openDetail(0);
        ArrayList<ImageData> related = current().list;
        // Adapter position 3 is related image 2, since the header holds position 0; the currentPos
        // of 2 below checks that offset.
        current().recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ImageDetailActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.intent.getIntExtra("currentPos", -1));
        // The related list becomes the list the next detail screen pages through, and this screen
        // finishes.
        assertEquals(related, SetListClass.getImageDataList());
        assertTrue(detail.isFinishing());

        ImageDetailActivity nextDetail = Robolectric.buildActivity(ImageDetailActivity.class, next.intent).setup().get();
        waitFor(() -> nextDetail.getCurrentEntryFragment() != null && nextDetail.getCurrentEntryFragment().list.size() == 20);
        assertEquals(related.get(2).id, nextDetail.getCurrentEntryFragment().imageData.id);
    }

    @Test
    public void downloadWithPermissionSavesOriginal() throws InterruptedException {
        shadowOf(app).grantPermissions(STORAGE);
        openDetail(1);
        File dir = FileUtils.downloadDir(app);
        // The saved name is image_ plus digits; stripping the non-digits from, say,
        // image_12345.png leaves 12345, which must not be earlier than this moment.
        long before = System.currentTimeMillis();
        header(R.id.download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Takes the first file, relying on the download folder holding only this one.
        File saved = dir.listFiles()[0];
        assertTrue(saved.getName().matches("image_\\d+\\.png"));
        assertTrue(Long.parseLong(saved.getName().replaceAll("\\D", "")) >= before);
        assertTrue(saved.length() > 0);
        assertEquals(app.getString(R.string.saved_to, saved.getPath()), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps download without the permission and answers the request it makes with result.
     */
    private void answerStorageRequest(int result) {
        // Reset so that getLatestDialog reports only a dialog this tap leads to.
        ShadowDialog.reset();
        header(R.id.download).performClick();
        assertArrayEquals(STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        Intent ask = shadowOf(detail).getNextStartedActivity();
        // The permission request shows up as a started activity with this action; receiveResult
        // answers it below with names and results in STORAGE order.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(STORAGE);
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void downloadAsksForPermissionAndRefusalOffersSettings() throws InterruptedException {
        openDetail(1);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(0, FileUtils.downloadDir(app).listFiles().length);
        // After a denial with no rationale requested, the screen offers a dialog whose positive
        // button opens the app's system settings page.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), open.getData());

        // Now a rationale is to be shown for both permissions; a second denial still ends with a
        // dialog showing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        // A grant shows no dialog, and the reset inside answerStorageRequest leaves none from
        // before.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // A further tap then saves one file into the download folder.
        header(R.id.download).performClick();
        waitFor(() -> FileUtils.downloadDir(app).listFiles().length == 1);
    }

    @Test
    public void shareSavesImageAndOpensChooser() throws InterruptedException {
        openDetail(1);
        header(R.id.share).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent send = sharedIntent(shadowOf(detail).getNextStartedActivity());
        // Shared images are written as image_1.png in the share cache folder, and the content
        // URI's path starts with the provider root for that folder.
        File shared = new File(FileUtils.shareImageDir(app), "image_1.png");
        assertTrue(shared.length() > 0);
        assertEquals("content://com.mirarix.imagesearch.download.provider/share/image_1.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void popupOpensSourcePageAndSetsWallpaper() throws InterruptedException {
        openDetail(0);
        clickPopupItem(R.id.open);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The popup's open item views the result's source page, whose address ends in the result
        // id.
        assertEquals(Uri.parse("http://search.stub/page/cats-0"), view.getData());

        clickPopupItem(R.id.setWallpaper);
        // The shadow WallpaperManager keeps the bitmap set for the system screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void fullViewShowsOriginalAndSharesOrSetsWallpaper() throws InterruptedException {
        openDetail(1);
        // Tapping the header image starts SingleImageViewActivity for the full-size original.
        header(R.id.imageData).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleImageViewActivity.class.getName(), full.getComponent().getClassName());
        SingleImageViewActivity view = Robolectric.buildActivity(SingleImageViewActivity.class, full).setup().get();
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNotNull(view.fullImageView.getDrawable());

        shadowOf(view).clickMenuItem(R.id.setWallpaper);
        // Setting the wallpaper from full view completes later, hence the wait.
        waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        shadowOf(view).clickMenuItem(R.id.share);
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        sharedIntent(shadowOf(view).getNextStartedActivity());
        assertTrue(new File(FileUtils.shareImageDir(app), "image_1.png").length() > 0);
    }

    @Test
    public void downloadedFileIsShownAndSharedDirectly() throws Exception {
        // A three-byte file written straight into the download folder serves as an earlier
        // download, with no network involved.
        File file = new File(FileUtils.downloadDir(app), "image_5.png");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, SingleImageViewActivity.class)
                .putExtra("FromDownloded", true).putExtra("imageUrl", file.getPath());
        SingleImageViewActivity view = Robolectric.buildActivity(SingleImageViewActivity.class, intent).setup().get();
        // Opened from a file, the screen shows no progress bar and keeps the path as imageUrl.
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        assertEquals(file.getPath(), view.imageUrl);

        shadowOf(view).clickMenuItem(R.id.share);
        // No wait is needed: the file is shared where it lies, not downloaded first.
        Intent send = sharedIntent(shadowOf(view).getNextStartedActivity());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mirarix.imagesearch.download.provider", stream.getAuthority());
        // The authority is the package name plus .provider; the path is the provider root download
        // followed by the folders below external storage.
        assertEquals("/download/Download/Image Search/image_5.png", stream.getPath());
    }

    @Test
    public void resultsForAnotherPageOrAfterLeavingAreDropped() throws InterruptedException {
        openDetail(0);
        ArrayList<ImageData> late = new ArrayList<>(current().list);
        // A late result for cats-5 while this page shows cats-0 is ignored, leaving 20.
        current().getImageData(late, 1, "cats-5");
        assertEquals(20, current().list.size());

        // Even for the matching id, a detailScreenState of 2 drops the result.
        current().detailScreenState = 2;
        current().getImageData(late, 1, "cats-0");
        assertEquals(20, current().list.size());

        // With state 0 the page is appended, 20 + 20 = 40, searchPos advances to 2 and scrollFlag
        // is cleared.
        current().detailScreenState = 0;
        current().getImageData(late, 1, "cats-0");
        assertEquals(40, current().list.size());
        assertEquals(2, current().searchPos);
        assertFalse(current().scrollFlag);
    }
}
