/*
 * Shows a three-column staggered grid of images related to one image and loads further pages as
 * the user nears the end. The arguments carry the image and the search options. onActivityCreated
 * builds the adapter and a scroll listener; both call callSearch, which starts an ImageSearchClass
 * task whose results come back through getImageData. Much of the shared state (list, searchPos,
 * scrollFlag, detailScreenState, adapter) is read and written through the hosting
 * ImageDetailActivity's current entry fragment rather than this instance. The fragment also asks
 * for storage permissions through EasyPermissions.
 */
package com.mirarix.imagesearch.download.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirarix.imagesearch.download.Adapter.ImageDetailAdapter;
import com.mirarix.imagesearch.download.ImageSearch.ImageSearchClass;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.Model.SearchOptions;
import com.mirarix.imagesearch.download.R;
import com.mirarix.imagesearch.download.SetListClass;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DetailFragment extends Fragment implements ImageSearchClass.GetImageData, EasyPermissions.PermissionCallbacks {
    public static int message = 100;
    RecyclerView recyclerView;
    /**
     * True while a search is running; onScrolled starts no new load while the current entry
     * fragment has it set, and getImageData clears it.
     */
    boolean scrollFlag = false;
    /**
     * Page index passed to ImageSearchClass.execute; getImageData sets it to counter + 1, and the
     * reload path resets it to 0.
     */
    int searchPos = 0;
    String TAG = DetailFragment.class.getName();
    ImageSearchClass searchClass;
    ArrayList<ImageData> list = new ArrayList<>();
    /**
     * 0 is normal, 1 is set in onActivityResult so the next scroll event loads regardless of
     * position, and 2 is set when another detail screen is opened so that late results are not
     * added.
     */
    int detailScreenState = 0;
    ImageData imageData;
    SearchOptions options;

    ImageDetailAdapter imageDetailAdapter;
    public int delay = 200;


    /**
     * The keys used here, "searchOption" and "googleSearchResult", must match the ones read in
     * onActivityCreated. A retained instance keeps these fields across Activity re-creation.
     */
    public static DetailFragment callFragment(ImageData data, SearchOptions options) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchOption", options);
        bundle.putParcelable("googleSearchResult", data);
        detailFragment.setRetainInstance(true);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_detail, null);
        recyclerView = view.findViewById(R.id.detail_recyclerview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle mBundle = getArguments();
        // The adapter and the scroll listener are set up only when arguments exist, so without
        // arguments the list stays without an adapter.
        if (mBundle != null) {
            imageData = mBundle.getParcelable("googleSearchResult");
            options = (SearchOptions) mBundle.getSerializable("searchOption");

            // -2: reload similar images, -1: open the main image, otherwise open the clicked result
            imageDetailAdapter = new ImageDetailAdapter(imageData, list, getActivity(), this, i -> {
                if (i == -2) {
                    ImageDetailActivity imageDetailActivity = ((ImageDetailActivity) getActivity());
                    if (imageDetailActivity != null) {
                        // A reload empties the current entry's list and restarts at page 0 before
                        // searching again.
                        imageDetailActivity.getCurrentEntryFragment().list.clear();
                        imageDetailActivity.getCurrentEntryFragment().searchPos = 0;
                        callSearch();
                    }
                } else if (i == -1) {
                    startActivity(new Intent(getActivity(), SingleImageViewActivity.class).putExtra("imageData", imageData));
                } else {
                    // State 2 makes getImageData drop results that were still pending for this
                    // screen. The list is handed over through SetListClass, and the adapter
                    // position is shifted down by one to become currentPos, so a click at 3 opens
                    // index 2.
                    detailScreenState = 2;
                    SetListClass.setImageDataList(list);
                    startActivityForResult(new Intent(getActivity(), ImageDetailActivity.class).putExtra("searchOption", options).putExtra("currentPos", i - 1), 901);
                    // The current detail screen is closed after the next one starts, so detail
                    // screens replace each other instead of stacking.
                    if (getActivity() instanceof ImageDetailActivity) {
                        getActivity().finish();
                    }
                }

            });
            final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

            staggeredGridLayoutManager.setItemPrefetchEnabled(false);

            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            // No item animator, so notifyDataSetChanged and notifyItemChanged redraw without
            // change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(imageDetailAdapter);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Per-listener state: loading is set when a page is requested and cleared once the
                // item count grows past lastItemCount.
                private boolean loading = false;
                private int lastItemCount = 0;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Activity activity = getActivity();

                    // The host is cast to ImageDetailActivity, so any other host activity would
                    // throw ClassCastException. Loads start here only for a non-empty list with no
                    // search running, so this path only extends results that already exist.
                    if (activity != null && !((ImageDetailActivity) activity).getCurrentEntryFragment().scrollFlag && ((ImageDetailActivity) activity).getCurrentEntryFragment().list.size() > 0) {
                        int itemCount = staggeredGridLayoutManager.getItemCount();
                        int child = staggeredGridLayoutManager.getChildCount();
                        int[] first = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);

                        // A load counts as finished when the adapter reports more items than
                        // before. For example, with lastItemCount 0 and a page that brings the
                        // count to 51, loading clears and lastItemCount becomes 51.
                        if (loading && itemCount > lastItemCount) {
//                            now load finished
                            loading = false;
                            lastItemCount = itemCount;
                        }

                        // Loads only within 30 items of the end and not at the top. For example,
                        // with 200 items, 12 children and the first visible item at 160, 172 is
                        // not below 170, so it loads. detailScreenState 1 skips this check.
                        if (loading || (child + first[0]) < (itemCount - 30) || first[0] == 0) {
                            if (((ImageDetailActivity) activity).getCurrentEntryFragment().detailScreenState != 1) {
                                return;
                            }
                        }

                        ((ImageDetailActivity) activity).getCurrentEntryFragment().detailScreenState = 0;
                        loading = true;
                        callSearch();

                    }
                }
            });
        }
    }


    /**
     * Marks the adapter as loading and builds the similar-query hint into the current entry's
     * options. It then sets scrollFlag and starts a fresh search for the current entry's image and
     * page. Exceptions thrown while starting the search are printed and otherwise ignored.
     */
    public void callSearch() {
        ImageDetailActivity imageDetailActivity = ((ImageDetailActivity) getActivity());

        if (imageDetailActivity != null) {
            imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(false);
            // Refreshes the item at list.size() + 1, for example 51 when 50 results are held, so
            // the adapter draws its unfinished state.
            imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyItemChanged(list.size() + 1);
            // This instance is used only for getSimilarQuery; the search itself runs on the new
            // instance created below.
            if (searchClass == null)
                searchClass = new ImageSearchClass();
            String similarQuery = searchClass.getSimilarQuery(options.query, imageDetailActivity.getCurrentEntryFragment().imageData.id, imageDetailActivity.getCurrentEntryFragment().imageData.rid);
            imageDetailActivity.getCurrentEntryFragment().options.similarSearchHint = similarQuery;
            imageDetailActivity.getCurrentEntryFragment().scrollFlag = true;
            try {
                // The search is tagged with the image id, which comes back as parentId and is
                // checked in getImageData.
                searchClass = new ImageSearchClass(imageDetailActivity.getCurrentEntryFragment().imageData.id);
                searchClass.setImageData(this::getImageData);
                searchClass.execute(imageDetailActivity.getCurrentEntryFragment().options, imageDetailActivity.getCurrentEntryFragment().searchPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getImageData(ArrayList<ImageData> list, int counter, String parentId) {
        ImageDetailActivity imageDetailActivity = ((ImageDetailActivity) getActivity());

        if (imageDetailActivity != null) {
            if (imageDetailActivity.getCurrentEntryFragment().imageData.id.equalsIgnoreCase(parentId)) {
                if (imageDetailActivity != null) {
                    if (2 == imageDetailActivity.getCurrentEntryFragment().detailScreenState) {
                        scrollFlag = false;
                        imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                        imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();

                        return;
                    }
                    imageDetailActivity.getCurrentEntryFragment().list.addAll(list);
                    imageDetailActivity.getCurrentEntryFragment().scrollFlag = false;
                    imageDetailActivity.getCurrentEntryFragment().searchPos = counter + 1;
                    imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                    imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();
                }
            } else {
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901 is the request code used when another detail screen is opened. State 1 lets the next
        // scroll event load without the near-end check.
        if (requestCode == 901) {

            ImageDetailActivity imageDetailActivity = ((ImageDetailActivity) getActivity());
            if (imageDetailActivity != null) {
                imageDetailActivity.getCurrentEntryFragment().detailScreenState = 1;

            }
        }
    }

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * Returns true when both storage permissions are held. Otherwise it requests them with a
     * rationale and returns false; because of the annotation, EasyPermissions calls it again with
     * request code 501 once permission is granted.
     */
    @AfterPermissionGranted(501)
    public boolean methodRequiresTwoPermission() {
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            // Already have permission
            return true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale), 501, permissions);
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions triggers onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // Both a permanent denial and any remaining denial of the two permissions open the app
        // settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            if (EasyPermissions.somePermissionDenied(this, permissions)) {
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
    }
}
