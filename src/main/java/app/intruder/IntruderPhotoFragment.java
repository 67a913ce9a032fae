/*
 * Shows the files under a configurable photo folder as an image grid. A tap opens a dialog to
 * open, share or delete one photo, and a long press enters a multi-select mode that deletes
 * several photos in a background task. The folder comes from default shared preferences and is
 * read again on every resume; if it changed, the image loader and grid are rebuilt. Three pieces
 * of state must stay in step: selectionMode, the adapter's multi-select flag and the grid's click
 * listener. They are reset together on home, on back or after a delete, and invalidateOptionsMenu
 * makes onCreateOptionsMenu swap the menu groups to match.
 */
package app.intruder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.utils.PrivateGallery;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntruderPhotoFragment extends Fragment {

    Handler handler;
    PhotoAdapter adapter;
    GridView gridView;
    ImageView noMediaImage;
    private ImageLoader imageLoader;
    private String photoFolder;
    private View rootView;
    /**
     * True while the grid is in multi-select mode. Read by onCreateOptionsMenu and by the back-key
     * listener, so it must change together with the adapter's multi-select flag and the grid's
     * click listener.
     */
    private boolean selectionMode = false;



    /**
     * A long press enters selection mode with the pressed item already selected. The adapter is
     * set on the grid again so every visible cell is rebuilt in multi-select form, and plain taps
     * go to selectionClickListener until the mode ends. Returning true consumes the press so no
     * click follows it.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            Log.d("LogFragment", "On Grid Long Press");
            adapter.setMultiSelect(true);
            adapter.getPhotoItem(position).selected = true;
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(position);
            selectionMode = true;
            getActivity().invalidateOptionsMenu();
            gridView.setOnItemClickListener(selectionClickListener);
            return true;
        }
    };

    /**
     * In selection mode a tap only toggles that item's selection; the adapter gets the cell view
     * so it can update it in place.
     */
    AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.toggleSelection(view, position);
        }
    };
    /**
     * A normal-mode tap records the position in DefaultPaths and opens the action dialog for that
     * photo.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("LogFragment", "Position : " + position);
            DefaultPaths.selectedPosition = position;
            showActionDialog(getActivity(), position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gallery_for_intruder_photos, container, false);
        // Falls back to DefaultPaths.defaultPhotoFolder when the preference is unset; onResume
        // reads the same key again to detect a change.
        photoFolder = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_preference_photo_storage_location_key), DefaultPaths.defaultPhotoFolder);
        // The folder must exist before the grid is set up, since loadPhotoItems lists it.
        createPhotoFolder();
        initImageLoader();
        setupGrid();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Shows exactly one of the two menu groups; in selection mode the up arrow is enabled as
        // the exit control handled under android.R.id.home. isAdded guards the cast, since
        // getActivity returns null when the fragment is detached.
        if (selectionMode) {
            menu.setGroupVisible(R.id.main_options_menu, false);
            menu.setGroupVisible(R.id.image_selection_group, true);
            if (isAdded()) {
                ((GalleryActivity2) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            menu.setGroupVisible(R.id.main_options_menu, true);
            menu.setGroupVisible(R.id.image_selection_group, false);
            if (isAdded()) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow leaves selection mode: it clears every selection and restores normal
            // taps and the main menu. The back-key listener in onResume runs the same steps.
            case android.R.id.home:
                adapter.setMultiSelect(false);
                gridView.setAdapter(adapter);
                adapter.selectAll(false);
                adapter.notifyDataSetChanged();
                selectionMode = false;
                getActivity().invalidateOptionsMenu();
                gridView.setOnItemClickListener(itemClickListener);

                break;
            case R.id.delete:
                // Deletion runs off the UI thread; DeleteTask leaves selection mode when it
                // finishes.
                new DeleteTask().execute();
                break;
            case R.id.select_all:
                toggleSelectAll();
                break;

        }


        // The super result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the file of each selected item and runs on DeleteTask's background thread. The
     * result of File.delete is ignored, so any file still on disk shows again when
     * exitSelectionMode reloads the folder.
     */
    public void deleteSelectedImages() {
        ArrayList<PhotoItem> photoItems = adapter.getSelectedItems();
        String[] paths = new String[photoItems.size()];

        for (int i = 0; i < paths.length; i++) {
            paths[i] = photoItems.get(i).path;
            Log.d("LogFragment", "Actual Path : " + paths[i]);

            Log.d("LogFragment", "Image path : " + paths[i]);
            File image = new File(paths[i]);
            image.delete();
        }
    }

    /**
     * Reloads the items from disk so removed files vanish, then returns the grid to normal mode
     * and refreshes the empty-state image. It touches views, so it must run on the UI thread, as
     * it does from onPostExecute.
     */
    public void exitSelectionMode() {

        adapter.setItems(loadPhotoItems());
        adapter.notifyDataSetChanged();

        adapter.setMultiSelect(false);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        selectionMode = false;
        getActivity().invalidateOptionsMenu();
        gridView.setOnItemClickListener(itemClickListener);
        updateEmptyView();
    }

    /**
     * If everything is selected, clears all; otherwise selects all, so a partial selection becomes
     * a full one.
     */
    public void toggleSelectAll() {
        if (adapter.isAllSelected())
            adapter.selectAll(false);
        else
            adapter.selectAll(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        showInterstitialAd();
        String newPhotoFolder = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_preference_photo_storage_location_key), DefaultPaths.defaultPhotoFolder);
        // Same folder: the items are reloaded to pick up new files. Changed folder: the shared
        // loader is destroyed and set up again, and a new adapter is created with fresh grid
        // listeners.
        boolean sameFolder = newPhotoFolder.equals(photoFolder);
        if (sameFolder) {
            adapter.setItems(loadPhotoItems());
            adapter.notifyDataSetChanged();
        } else {
            // Reload grid after changing path
            imageLoader.destroy();
            photoFolder = newPhotoFolder;
            initImageLoader();
            setupGrid();
        }


        // The root view must be focusable and focused to receive key events through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key in selection mode is consumed. Any other key,
                // or back in normal mode, returns false so the activity handles it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (selectionMode) {
                        Log.d("LogFragment", "Back Pressed");

                        adapter.setMultiSelect(false);
                        gridView.setAdapter(adapter);
                        adapter.selectAll(false);
                        adapter.notifyDataSetChanged();
                        selectionMode = false;
                        getActivity().invalidateOptionsMenu();
                        gridView.setOnItemClickListener(itemClickListener);

                        return true;
                    }
                }

                return false;
            }
        });
        updateEmptyView();
    }

    /**
     * Makes sure photoFolder exists, creating parent directories as needed, and places an empty
     * .nomedia file in it so the Android media scanner leaves the folder out of public galleries.
     * created is true if the folder already existed or mkdirs succeeded; otherwise only a log line
     * is written.
     */
    public void createPhotoFolder() {
        Log.d("LogFragment", "Photo Folder Location : " + photoFolder);
        File file = new File(photoFolder);
        boolean created = file.exists();
        if (!created) {
            created = file.mkdirs();
        }

        if (created) {
            Log.d("LogFragment", "Folder created");
            File nomedia = new File(photoFolder + "/.nomedia");
            if (!nomedia.exists()) try {
                nomedia.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else Log.d("SettingFragment", "Folder not created");
    }

    /**
     * Configures the shared ImageLoader singleton to cache images on disk without a size limit, in
     * a directory on external storage, and to hold bitmaps weakly in memory. Any exception is
     * swallowed, which leaves imageLoader as it was.
     */
    private void initImageLoader() {
        try {
            String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_hidden_img_tmp";
            // mkdirs returns false when the directory already exists, which is harmless here.
            new File(CACHE_DIR).mkdirs();//dir will be created if not exists


            File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity().getBaseContext(), CACHE_DIR);

            // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 bitmap takes about 2 MB
            // rather than 4 MB.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getBaseContext())
                    .defaultDisplayImageOptions(options)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache())
                    .build();


            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception ex) {

        }
    }

    /**
     * Each call creates a new adapter, so any earlier selection state is dropped.
     */
    private void setupGrid() {
        // Created on the calling UI thread, so Runnables posted to it run on the main looper.
        handler = new Handler();

        gridView = (GridView) rootView.findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        // Pass context and image loader to the adapter
        adapter = new PhotoAdapter(getActivity().getApplicationContext(), imageLoader);
        // Pauses image loading while the grid scrolls and while it flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(longClickListener);
        gridView.setOnItemClickListener(itemClickListener);


        noMediaImage = (ImageView) rootView.findViewById(R.id.imgNoMedia);

        // The worker thread only posts to handler, so loading the items and updating the empty
        // view both happen on the UI thread after onCreateView returns.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {
                    public void run() {
                        adapter.setItems(loadPhotoItems());
                        updateEmptyView();
                    }
                });
                // Nothing else is posted to this thread's looper, so it quits and the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Builds one PhotoItem per file under photoFolder and refills DefaultPaths.photoUris, putting
     * both in reversed listing order. For files a, b, c the URIs go to indices 2, 1, 0, giving c,
     * b, a, and the item list is reversed to c, b, a. Position k in the grid therefore matches
     * photoUris[k]. On an exception, the items gathered so far are still returned.
     */
    private ArrayList<PhotoItem> loadPhotoItems() {
        ArrayList<PhotoItem> tempPhotoItems = new ArrayList<PhotoItem>();
        try {
            List<File> photoFileList = listImageFiles(new File(photoFolder));
            DefaultPaths.photoUris = new String[photoFileList.size()];
            int j = photoFileList.size() - 1;
            for (int i = 0; i < photoFileList.size(); i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.path = photoFileList.get(i).getAbsolutePath();
                DefaultPaths.photoUris[j] = "file:///" + photoItem.path;
                tempPhotoItems.add(photoItem);
                j--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Collections.reverse(tempPhotoItems);
        return tempPhotoItems;
    }

    /**
     * Recursively collects every regular file under directory, including subfolders, and skips any
     * name ending in nomedia; there is no extension filter. listFiles returns null for a
     * non-directory or an unreadable one, which yields an empty list.
     */
    private List<File> listImageFiles(File directory) {
        List<File> imageFiles = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    imageFiles.addAll(listImageFiles(file));
                } else if (file.getName().endsWith("nomedia")) {
                    Log.d("LogFragment", "Skipping : " + file.getAbsolutePath());
                } else {
                    imageFiles.add(file);
                }
            }
        }

        return imageFiles;
    }

    /* Method to handle empty images */
    private void updateEmptyView() {
        if (adapter.isEmpty())
            noMediaImage.setVisibility(View.VISIBLE);
        else noMediaImage.setVisibility(View.GONE);
    }

    /**
     * Also true when no adapter exists yet, so a fragment that is not set up counts as having
     * photos.
     */
    public boolean hasPhotos() {

        return (adapter == null || !adapter.isEmpty());
    }

    /**
     * Shows a blocking progress dialog on the UI thread and deletes the selected files in the
     * background. It then reloads the grid and dismisses the dialog back on the UI thread.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.intruder_photo_deleting_dialog_message), true);
            progressDialog.show();
        }

        protected Boolean doInBackground(Void... params) {
            deleteSelectedImages();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {


            // result is always true, and finishDelete does not read it.
            finishDelete(result);
        }

        protected void finishDelete(Boolean result) {
            exitSelectionMode();
            progressDialog.dismiss();
        }
    }

    /**
     * Shows open, share and delete actions for one grid position. Each action looks the photo up
     * in DefaultPaths.photoUris when clicked, so it depends on that array still matching the grid
     * order.
     */
    private void showActionDialog(Activity activity, final int position) {

        final Dialog dialog = new Dialog(activity);


        dialog.setContentView(R.layout.open_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView openView = (TextView) dialog.findViewById(R.id.openImage);
        TextView shareView = (TextView) dialog.findViewById(R.id.shareImage);
        TextView deleteView = (TextView) dialog.findViewById(R.id.deleteImage);
        TextView titleView = (TextView) dialog.findViewById(R.id.pic_reset_confirm);
        titleView.setText("Intruder Photo Action");
        // Below Lollipop a drawable selector is used. Otherwise the theme's
        // selectableItemBackground is resolved, and getResourceId returns 0 when it is absent,
        // which clears the background. The TypedArray is recycled once it has been read.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            openView.setBackgroundResource(R.drawable.image_selector);
            shareView.setBackgroundResource(R.drawable.image_selector);
            deleteView.setBackgroundResource(R.drawable.image_selector);
        } else {
            int[] attr = new int[]{R.attr.selectableItemBackground};
            TypedArray typedArray = activity.obtainStyledAttributes(attr);
            int backgroundResource = typedArray.getResourceId(0, 0);
            openView.setBackgroundResource(backgroundResource);
            shareView.setBackgroundResource(backgroundResource);
            deleteView.setBackgroundResource(backgroundResource);
            typedArray.recycle();

        }
        openView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPhoto(DefaultPaths.photoUris[position]);
                dialog.dismiss();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto(DefaultPaths.photoUris[position]);
                dialog.dismiss();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto(DefaultPaths.photoUris[position]);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    private void deletePhoto(String path) {
        path = path.substring(8);
        if (path != null) {
            try {
                FileUtils.forceDelete(new File(path));
                // Reloads the items and the empty view from the folder.
                adapter.setItems(loadPhotoItems());
                updateEmptyView();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the photo as a content URI from a FileProvider whose authority is the package name
     * plus .provider, which must match the provider declared in the manifest. The read-grant flag
     * lets the receiving app open the file, and ShareConstants.shareMessage is sent as the text
     * extra.
     */
    public void sharePhoto(String path) {
        path = path.substring(8);
        Uri contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", toFile(path));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareConstants.shareMessage);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Photo Via"));
    }

    private File toFile(String path) {

        return new File(path);
    }

    /**
     * Opens the photo in an external viewer through the same FileProvider URI and read grant as
     * sharePhoto, with the type declared as image/jpg.
     */
    public void openPhoto(String path) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        path = path.substring(8);
        intent.setDataAndType(FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", toFile(path)), "image/jpg");
        startActivity(intent);
    }


    /**
     * Runs on every resume while the network is up and interstitials are enabled in the shared
     * config. The interstitial is kept on the PrivateGallery instance and created once. If it is
     * neither loaded nor loading, a load starts; if it is loaded, it is shown. One resume
     * therefore usually starts a load, and a later resume shows it.
     */
    public void showInterstitialAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (PrivateGallery.getInstance(getActivity()).adConfig.interstitialEnabled) {
                // Create the interstitial on first use
                if (PrivateGallery.getInstance(getActivity()).interstitialAd == null) {
                    PrivateGallery.getInstance(getActivity()).interstitialAd = new InterstitialAdManager(getActivity());
                    PrivateGallery.getInstance(getActivity()).interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
                }
                if (PrivateGallery.getInstance(getActivity()).interstitialAd != null) {
                    if (!PrivateGallery.getInstance(getActivity()).interstitialAd.isLoaded() && !PrivateGallery.getInstance(getActivity()).interstitialAd.isLoading()) {
                        PrivateGallery.getInstance(getActivity()).interstitialAd.loadAd(PrivateGallery.getInstance(getActivity()).adRequest);
                    } else if (PrivateGallery.getInstance(getActivity()).interstitialAd.isLoaded()) {
                        PrivateGallery.getInstance(getActivity()).interstitialAd.show();
                    }

                }

            }
        }
    }
}
