/*
 * Lets the user pick photos from the device's media store: a list of albums on the left, a grid of
 * the chosen album's images on the right, and a strip of chosen thumbnails along the bottom.
 * Albums and images are each loaded by one background thread that queries MediaStore and posts its
 * finished list to a main-thread Handler, using message codes 1001 (start loading), 2001 (show
 * loading), 2002 (deliver list) and 2005 (query failed). onStart creates the handlers and
 * observers and asks for storage permission, and the permission grant starts album or image
 * loading depending on isImagePicker. The Next button resizes every path in the static
 * selectedImagePaths into a temp folder and then opens GridChangeActivity, while returned results
 * can open the image editor or build a slideshow video with ffmpeg.
 */
package com.elvitec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.elvitec.collagephoto.BitmapUtil;
import com.elvitec.adapter2.AlbumSelectAdapter;
import com.elvitec.adapter2.ImageSelectAdapter;
import com.elvitec.permission.Config;
import com.elvitec.permission.PermissionActivity;
import com.elvitec.imagepicker.models.ImageItem;
import com.elvitec.model.Item;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The storage permission flow comes from PermissionActivity: requestStoragePermission leads to
 * onPermissionGranted, which this class overrides to start whichever loader isImagePicker selects.
 */
public class GalleryActivity extends PermissionActivity {

    /**
     * Title of the album last clicked. ImageLoader matches it against BUCKET_DISPLAY_NAME, and
     * while it is null the image observer does not reload.
     */
    private String albumName;
    private FrameLayout layoutRoot;

    // Constants
    private final String[] albumProjection =
            new String[] {
                    Media.BUCKET_ID,
                    Media.BUCKET_DISPLAY_NAME ,
                    Media.DATA
            };
    /**
     * ImageLoader reads these columns by position (0 id, 1 display name, 2 file path), so the
     * order here must match the indexes used there.
     */
    private final String[] imageProjection =
            new String[] {
                    Media._ID ,
                    Media.DISPLAY_NAME ,
                    Media.DATA
            };


    // Media Items
    private ProgressBar progressBar;
    /**
     * Left-hand album column. Its click listener turns the clicked row into albumName and starts
     * image loading.
     */
    private ListView albumList;
    private AlbumSelectAdapter albumAdapter;
    /**
     * Shared with albumAdapter as its backing list. The 2002 message refills it in place on the
     * main thread, so the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<Item> albumItems;
    /**
     * Reloads albums whenever the media store changes. It is registered in setupAlbumLoading and
     * unregistered in onStop.
     */
    private ContentObserver albumObserver;
    /**
     * Main-thread handler that receives AlbumLoader's messages. It is set to null in onStop, and
     * sendAlbumMessage checks for that null.
     */
    private Handler albumHandler;
    /**
     * At most one album loader runs at a time, because startAlbumTask interrupts and joins the
     * previous thread before starting a new one.
     */
    private Thread albumThread;

    // Grid Image
    private ImageSelectAdapter imageAdapter;
    private GridView imageGrid;
    /**
     * Backing list of imageAdapter. The main thread refills it, and ImageLoader also reads it on
     * its own thread to carry selected flags into the next load.
     */
    private ArrayList<ImageItem> imageItems;
    /**
     * Fires on media store changes but reloads images only once albumName has been set.
     */
    private ContentObserver imageObserver;
    private Handler imageHandler;
    /**
     * Single image loader thread, managed the same way as albumThread.
     */
    private Thread imageThread;

    // Bottom
    LinearLayout layoutSelectedImages;
    /**
     * Shows how many photos are chosen. Clicks on the grid, the clear icon and the thumbnail
     * remove icon all update it.
     */
    TextView txtNumberPhoto;
    /**
     * Static, so it outlives any one activity instance and other classes can read it. onCreate
     * clears it. Paths keep the order in which they were tapped, and the same path can appear more
     * than once.
     */
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * When non-null, each 2002 image update rewrites its title with the selected count.
     */
    private ActionMode actionMode;
    /**
     * Selected count taken from the arg1 of the latest 2002 image message.
     */
    private int selectedItemCount;
    /**
     * false makes a permission grant load albums; true makes it load the images of albumName.
     */
    public boolean isImagePicker = false;

    /**
     * One dialog shared by the copy task and the ffmpeg encoding. encodeSlideshow refuses to start
     * while it is showing.
     */
    ProgressDialog progressDialog;

    /**
     * Sets up a fullscreen window without a title bar, reads the selection limit from the intent
     * and builds the whole view tree in code inside layoutRoot.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_album_select);

        Intent i = getIntent();

        if(i == null){
            finish();
        }

        layoutRoot = findViewById(R.id.layout_album_select);

        // Defaults to 10 when the caller passes no "limit" extra.
        Config.limit = i.getIntExtra("limit", 10);
        progressBar = findViewById(R.id.progress_bar_album_select);
        setRootView(findViewById(R.id.layout_album_select));

        // build the layout
        buildLayout();

        // setRootView is called a second time here, after buildLayout has added its views to
        // layoutRoot.
        setRootView(layoutRoot);

        // Clears the static selection so paths from an earlier visit do not carry into this one.
        selectedImagePaths.clear();

    }

    /**
     * Creates the image-side handler and observer. The no-argument Handler binds to the Looper of
     * the calling thread, and onStart calls this on the main thread, so every message below is
     * handled on the UI thread.
     */
    public void setupImageLoading() {
        imageHandler =
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1001:
                                loadImages();
                                break;
                            // Sent by ImageLoader only before the first adapter exists, so the
                            // grid stays hidden until its first list arrives.
                            case 2001:
                                imageGrid.setVisibility(View.INVISIBLE);
                                break;
                            case 2002:
                                // the loaded images replace the list here, on the main thread that the grid reads it on
                                if (imageItems == null) {
                                    imageItems = new ArrayList<>();
                                }
                                imageItems.clear();
                                imageItems.addAll((ArrayList<ImageItem>) msg.obj);
                                if (imageAdapter == null) {
                                    // Initial cell size is a quarter of the screen width, for
                                    // example 1080 → 270. updateGridLayout right after replaces it
                                    // with the grid's own three-column size.
                                    int size = (int) (MenuActivity.screenWidth * 0.25);
                                    imageAdapter = new ImageSelectAdapter(getApplicationContext(), imageItems, size);
                                    imageGrid.setAdapter(imageAdapter);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    imageGrid.setVisibility(View.VISIBLE);
                                    updateGridLayout(getResources().getConfiguration().orientation);
                                } else {
                                    imageAdapter.notifyDataSetChanged();
                                    if(actionMode != null) {
                                        // arg1 carries the number of selected items that
                                        // ImageLoader counted while rebuilding the list.
                                        selectedItemCount = msg.arg1;
                                        actionMode.setTitle(selectedItemCount + " " + getString(R.string.selected));
                                    }
                                }
                                break;
                            // Sent when the media store query returns no cursor, so only the
                            // spinner is hidden.
                            case 2005:
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                super.handleMessage(msg);
                        }
                    }
                };
        // Because the observer is given imageHandler, onChange runs on the main thread, and
        // loadImages is therefore started from there.
        imageObserver = new ContentObserver(imageHandler) {
            @Override public void onChange(boolean selfChange) {
                if (albumName != null) { // the images are those of the chosen album
                    loadImages();
                }
            }
        };
        // Registered on every onStart and unregistered in onStop, so there is only ever one
        // registration per start.
        getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, imageObserver);

    }

    /**
     * Builds the album-side handler and observer the same way as setupImageLoading, and puts the
     * screen back into album mode.
     */
    public void setupAlbumLoading() {
        isImagePicker = false;
        albumHandler =
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1001:
                                loadAlbums();
                                break;
                            case 2001:
                                // show the loading screen or progress.
                                progressBar.setVisibility(View.VISIBLE);
                                albumList.setVisibility(View.INVISIBLE);
                                break;
                            case 2002:
                                // the loaded albums replace the list here, on the main thread that the list view reads it on
                                if (albumItems == null) {
                                    albumItems = new ArrayList<>();
                                }
                                albumItems.clear();
                                albumItems.addAll((ArrayList<Item>) msg.obj);
                                if (albumAdapter == null) {
                                    int size = (int) (MenuActivity.screenWidth * 0.25);
                                    albumAdapter = new AlbumSelectAdapter(getApplicationContext(), albumItems, size);
                                    albumList.setAdapter(albumAdapter);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    albumList.setVisibility(View.VISIBLE);
                                    updateGridLayout(getResources().getConfiguration().orientation);
                                } else {
                                    albumAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 2005:
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                super.handleMessage(msg);
                        }
                    }
                };
        // This overrides the two-argument onChange, and every change reloads the album list
        // whatever URI it names.
        albumObserver =
                new ContentObserver(albumHandler) {
                    @Override public void onChange(boolean selfChange, Uri uri) {

                        loadAlbums();
                    }
                };
        getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, albumObserver);
    }

    /**
     * Posts 1001 to the handler for the current mode instead of loading directly, so the loader
     * thread is always started from the handler's main-thread loop. Both handlers must already
     * exist, which onStart guarantees by creating them before it asks for permission.
     */
    @Override protected void onPermissionGranted() {
        if(!isImagePicker) {
            Message message = albumHandler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = imageHandler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    /**
     * The order matters: both handlers are created before requestStoragePermission, because the
     * grant callback posts to them. Each return to the screen starts again in album mode.
     */
    @Override protected void onStart() {
        super.onStart();
        setupAlbumLoading();
        setupImageLoading();
        isImagePicker = false;
        requestStoragePermission();
    }

    /**
     * Loader threads are interrupted and joined before the handlers are removed, so no loader can
     * post after teardown. Queued messages are dropped, and the handlers are set to null so the
     * send methods become no-ops.
     */
    @Override protected void onStop() {
        super.onStop();
        stopAlbumThread();
        stopImageThread();
        getContentResolver().unregisterContentObserver(albumObserver);
        albumObserver = null;
        getContentResolver().unregisterContentObserver(imageObserver);
        imageObserver = null;
        if (albumHandler != null) {
            albumHandler.removeCallbacksAndMessages(null);
            albumHandler = null;
        }
        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
            imageHandler = null;
        }
    }

    /**
     * Drops the lists, lets each adapter free its resources and removes the click listeners that
     * reference this activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        albumItems = null;
        if (albumAdapter != null) {
            albumAdapter.release();
        }
        albumList.setOnItemClickListener(null);

        imageItems = null;
        if (imageAdapter != null) {
            imageAdapter.release();
        }
        imageGrid.setOnItemClickListener(null);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayout(newConfig.orientation);
    }

    /**
     * Album rows get a quarter of the real display width. Image cells get the grid area width
     * split into three, for example screenWidth 1080: (int)(1080 − 337.5) = 742, and 742 / 3 =
     * 247. The grid always has 3 columns.
     */
    private void updateGridLayout(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (albumAdapter != null) {
            int size = metrics.widthPixels / 4;
            albumAdapter.setSize(size);
        }
        if (imageAdapter != null) {
            int size = (int)(MenuActivity.screenWidth - MenuActivity.screenWidth/3.2) / 3;
            imageAdapter.setSize(size);
        }
        if (imageGrid != null) {
            imageGrid.setNumColumns(3);
        }
    }


    /**
     * Does not call super. It starts MenuActivity with NEW_TASK | CLEAR_TASK, which clears the
     * current task, this activity included.
     */
    @Override public void onBackPressed() {
        Intent backToHome = new Intent(this, MenuActivity.class);
        backToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backToHome);
    }

    private void loadAlbums() {
        startAlbumTask(new AlbumLoader());
    }

    /**
     * Joining the old thread first means two album loaders never post results over each other.
     */
    private void startAlbumTask(Runnable runnable) {
        stopAlbumThread();
        albumThread = new Thread(runnable);
        albumThread.start();
    }

    /**
     * Interrupts the loader, then blocks the calling thread until it exits. The loader checks the
     * interrupt flag once per cursor row, closes its cursor and returns.
     */
    private void stopAlbumThread() {
        if (albumThread == null || !albumThread.isAlive()) {
            return;
        }
        albumThread.interrupt();
        try {
            albumThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sendAlbumMessage(int msgID) {
        sendAlbumMessage(msgID, null);
    }

    /**
     * Does nothing after onStop has cleared albumHandler, so a loader that finishes late posts
     * nothing.
     */
    private void sendAlbumMessage(int msgID, Object obj) {
        if (albumHandler == null) {
            return;
        }
        Message message = albumHandler.obtainMessage();
        message.what = msgID;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * Builds one entry per album from all external images sorted by DATE_ADDED ascending. It walks
     * the rows from last to first, so the first existing file found for each BUCKET_ID (the newest
     * one) provides that album's title and cover path.
     */
    private class AlbumLoader implements Runnable {
        @Override public void run() {

            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The loading state is shown only on the first load. Later reloads keep the current
            // list visible until the new one arrives.
            if (albumAdapter == null) {
                sendAlbumMessage(2001);
            }

            Cursor cursor =
                    getApplicationContext()
                            .getContentResolver()
                            .query(Media.EXTERNAL_CONTENT_URI, albumProjection, null, null, Media.DATE_ADDED);
            if (cursor == null) {
                sendAlbumMessage(2005);
                return;
            }

            // The row count is an upper bound on the number of albums, so the list never grows
            // while it is filled.
            ArrayList<Item> temp = new ArrayList<>(cursor.getCount());
            HashSet<Long> albumSet = new HashSet<>();
            File file;
            if (cursor.moveToLast()) {
                do {
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(albumProjection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(albumProjection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(albumProjection[2]));

                    // An id is recorded only once its file exists. If an album's newest file is
                    // missing, the next older row of the same bucket is tried.
                    if (!albumSet.contains(id)) {
                        file = new File(path);
                        if (file.exists()) {
                            temp.add(new Item(name, path));
                            albumSet.add(id);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // Hands the finished list over in the message, so albumItems itself is only changed on
            // the main thread.
            sendAlbumMessage(2002, temp);
        }
    }


    /**
     * Builds every view in code, with sizes as fractions of MenuActivity.screenWidth and
     * screenHeight. From top to bottom: a bar 8% high, the album and grid columns 67% high, and a
     * bottom bar 25% high, which adds up to the full height (for example 1920 px: 153, 1286 and
     * 480).
     */
    protected void buildLayout() {

        // divider between album list and image grid
        FrameLayout rowLineLayout = new FrameLayout(getApplicationContext());
        rowLineLayout.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams rowLineLayoutParams = new FrameLayout.LayoutParams((int)(MenuActivity.screenWidth*0.005), (int)(MenuActivity.screenHeight*0.75));
        rowLineLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        rowLineLayoutParams.leftMargin = (int)(MenuActivity.screenWidth / 3.5);
        rowLineLayout.setLayoutParams(rowLineLayoutParams);
        layoutRoot.addView(rowLineLayout);


        //create top layout
        // top fram layout
        FrameLayout topFram = new FrameLayout(getApplicationContext());
        topFram.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams topFramParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth,
                (int)(MenuActivity.screenHeight*0.08));
        topFramParams.gravity = Gravity.TOP;
        topFram.setLayoutParams(topFramParams);
        layoutRoot.addView(topFram);

        // back arrow icon top left
        ImageView iconBackBlack = MediaUtils.createLeftCenterImageView(getApplicationContext(), (int)(MenuActivity.screenWidth*0.03), 0,
                (int)(MenuActivity.screenHeight*0.05 * 7 / 3),(int)(MenuActivity.screenHeight*0.05));
        iconBackBlack.setBackgroundResource(R.drawable.icon_back_black);
        MediaUtils.setLabel(iconBackBlack, "Back");
        topFram.addView(iconBackBlack);
        // close on back arrow
        iconBackBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Album Layout in left

        FrameLayout albumGridLayout = new FrameLayout(this);
        FrameLayout.LayoutParams albumGridLayoutParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth/3, (int)(MenuActivity.screenHeight*0.67));
        albumGridLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        albumGridLayoutParams.topMargin = (int)(MenuActivity.screenHeight*0.08);
        albumGridLayout.setPadding(0,5,0,5);
        albumGridLayout.setLayoutParams(albumGridLayoutParams);
        layoutRoot.addView(albumGridLayout);

        // add albumList
        albumList = new ListView(getApplicationContext());
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An album Item's title is its bucket display name, which ImageLoader later uses
                // as the query filter.
                albumName = albumItems.get(position).title;
                isImagePicker = true;

                if (albumName != null) {
                    // openAlbum only switches modes and asks for permission again. The grant then
                    // posts 1001 to imageHandler, which starts ImageLoader.
                    openAlbum();
                }
            }
        });
        albumList.setVerticalScrollBarEnabled(false);
        albumList.setDividerHeight(0);
        // The list is screenWidth / 3.5 wide, the same offset as the divider line, so it ends
        // where the divider starts.
        FrameLayout.LayoutParams albumListParams = new FrameLayout.LayoutParams((int)(MenuActivity.screenWidth/3.5),ViewGroup.LayoutParams.WRAP_CONTENT);
        albumListParams.gravity = Gravity.TOP;
        albumList.setLayoutParams(albumListParams);
        albumGridLayout.addView(albumList);


        // add images grid view
        FrameLayout layoutImageGrid = new FrameLayout(getApplicationContext());
        // The grid area is the screen width minus screenWidth / 3.2. The three-column cell size in
        // updateGridLayout is computed from the same width.
        FrameLayout.LayoutParams layoutImageGridParam = new FrameLayout.LayoutParams(
                (int)(MenuActivity.screenWidth - MenuActivity.screenWidth/3.2),
                (int)(MenuActivity.screenHeight*0.67));
        layoutImageGridParam.gravity = Gravity.TOP | Gravity.LEFT;
        layoutImageGridParam.topMargin = (int)(MenuActivity.screenHeight*0.08);
        layoutImageGrid.setLayoutParams(layoutImageGridParam);
        // The margin is set on the same params object that was just attached, so it still applies
        // when the view is laid out.
        layoutImageGridParam.leftMargin = (int)(MenuActivity.screenWidth / 3.3);
        layoutRoot.addView(layoutImageGrid);

        // Grid View for display image
        imageGrid = new GridView(this);
        FrameLayout.LayoutParams imageGridLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageGridLayout.gravity = Gravity.TOP | Gravity.LEFT;
        imageGrid.setLayoutParams(imageGridLayout);
        layoutImageGrid.addView(imageGrid);

        // add bottom layout
        FrameLayout bottomFram = new FrameLayout(getApplicationContext());
        bottomFram.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams bottomFramParams = new FrameLayout.LayoutParams( MenuActivity.screenWidth, (int)(MenuActivity.screenHeight*0.25));
        bottomFramParams.gravity = Gravity.BOTTOM;
        bottomFram.setLayoutParams(bottomFramParams);
        layoutRoot.addView(bottomFram);

        // frame for the selected images strip
        FrameLayout selectedImageFrame = MediaUtils.createBottomCenterFrameLayout(getApplicationContext(), 0, (MenuActivity.screenHeight*0),
                MenuActivity.screenWidth, (int)(MenuActivity.screenHeight*0.13));
        layoutRoot.addView(selectedImageFrame);

        // add scrollhorizontal for selected imaged gridview
        HorizontalScrollView scrollViewLayoutSelectedImages = new HorizontalScrollView(this);
        selectedImageFrame.addView(scrollViewLayoutSelectedImages);


        // Thumbnails are appended here. The grid click listener relies on this layout's parent
        // being the HorizontalScrollView.
        layoutSelectedImages = MediaUtils.createBottomLeftLinearLayout(this, 0, 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewLayoutSelectedImages.addView(layoutSelectedImages);

        // add next image
        ImageView nextImageIcon = MediaUtils.createTopRightImageView(getApplicationContext(), (int)(MenuActivity.screenWidth * 0.03),
                (int)(MenuActivity.screenWidth * 0.01),
                (int)(MenuActivity.screenHeight*0.06 * 6 / 3),(int)(MenuActivity.screenHeight*0.06));
        nextImageIcon.setBackgroundResource(R.drawable.icon_next_select);
        MediaUtils.setLabel(nextImageIcon, "Next");
        bottomFram.addView(nextImageIcon);

        // add recycle icon
        ImageView recycleIcon = MediaUtils.createTopLeftImageView(getApplicationContext(), (int)(MenuActivity.screenWidth * 0.03),
                (MenuActivity.screenHeight*0),(int)(MenuActivity.screenHeight*0.08), (int)(MenuActivity.screenHeight*0.08));
        recycleIcon.setBackgroundResource(R.drawable.icon_recyle_bin);
        MediaUtils.setLabel(recycleIcon, "Clear");
        bottomFram.addView(recycleIcon);


        // selected image count
        txtNumberPhoto = MediaUtils.createLeftTextView(getApplicationContext(), (int)(MenuActivity.screenWidth * 0.19),
                (int)(MenuActivity.screenHeight * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtNumberPhoto.setText("0 Selected");
        txtNumberPhoto.setTextColor(Color.parseColor("#cf7318"));
        bottomFram.addView(txtNumberPhoto);


        // Each tap appends the tapped path, so tapping the same image twice selects it twice. Taps
        // stop at 50 entries. The position check guards against the list having been refilled
        // since the grid was drawn. After each add the strip scrolls to its right end so the
        // newest thumbnail is visible.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(selectedImagePaths != null) {
                    if(selectedImagePaths.size() < 50) {
                        if(position < imageItems.size()) {
                            selectedImagePaths.add(imageItems.get(position).path);
                            txtNumberPhoto.setText(selectedImagePaths.size() + " Selected");
                            layoutSelectedImages.addView(createSelectedThumb(imageItems.get(position).path));
                            HorizontalScrollView scrollView = (HorizontalScrollView)layoutSelectedImages.getParent();
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Limit Images", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // add event for clear select image
        recycleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImagePaths.clear();
                txtNumberPhoto.setText(selectedImagePaths.size() + " Selected");
                layoutSelectedImages.removeAllViews();
            }
        });

        // Works only with at least two photos. ACTION_DOWN shrinks the icon as press feedback, and
        // ACTION_UP restores it and starts the copy. Returning true consumes every touch event,
        // including those of the fewer-than-two case.
        nextImageIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(GalleryActivity.selectedImagePaths.size() > 1) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        nextImageIcon.setScaleX(0.8f);
                        nextImageIcon.setScaleY(0.8f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        nextImageIcon.setScaleX(1f);
                        nextImageIcon.setScaleY(1f);

                        // remove all images in path
                        MediaUtils.deleteRecursively(new File(AppPaths.getImageTempDir()));

                        // create image paths
                        AppPaths.createAppDirectories();

                        // The touch callback already runs on the UI thread, so runOnUiThread runs
                        // this at once and the dialog exists before the task starts reporting
                        // progress.
                        GalleryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Show ProgressDialog
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = ProgressDialog.show(GalleryActivity.this, "Copying ..", "", true);
                                progressDialog.show();
                            }
                        });

                        // add async task for copy
                        new ImageProcessTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select more 1 pictures", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

    }


    /**
     * Writes the bitmap as JPEG at quality 100 to the temp image folder as "basic" + index + the
     * app's image extension, for example index 1 gives basic1 plus that extension. It then asks
     * the media scanner to index the file and recycles the bitmap, so the caller must not use the
     * bitmap afterwards. It returns the file path, or "" if writing failed.
     */
    public String saveBitmapToFile(Bitmap bitmap, int index) {
        // create image paths
        AppPaths.createAppDirectories();

        File newDir = new File(AppPaths.getImageTempDir());
        File newFile = new File(newDir, "basic" + index + AppConfig.imageExtension);

        try (FileOutputStream out = new FileOutputStream(newFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            scanMediaFile(newFile.toString());

            MediaUtils.recycleBitmap(bitmap);

            return newFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Decodes and saves every selected photo off the main thread, reports progress to
     * progressDialog, and opens GridChangeActivity unless a decode failed.
     */
    public class ImageProcessTask extends AsyncTask<Void, Integer, Void> {
        boolean failed; // a photo couldn't be read: the arrange screen isn't opened

        @Override protected Void doInBackground(Void... params) {
            // The decode size is the screen width capped at 1080: a 1440 px screen decodes at
            // 1080, and a 720 px screen at 720.
            int maxSize = MenuActivity.screenWidth;
            if(MenuActivity.screenWidth > 1080)
                maxSize = 1080;

            // Numbering starts at 1, so the files are basic1 … basicN in the order the photos were
            // selected.
            for(int i = 0 ; i < selectedImagePaths.size(); i++) {
                // Progress is reported before each decode and shown as i+1 out of the total, for
                // example "1/3" for the first of three.
                publishProgress(i);
                Bitmap resizedBitmap = MediaUtils.decodeSampledBitmap(selectedImagePaths.get(i), maxSize);
                // A null decode stops the loop. -1 tells onProgressUpdate to show a message
                // instead of a count, and any files already written stay in the temp folder.
                if(resizedBitmap == null) {
                    publishProgress(-1);
                    failed = true;
                    return null;
                }
                saveBitmapToFile(resizedBitmap, i+1);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null) {
                if(progress[0] != -1) {
                    progressDialog.setMessage((progress[0] + 1) + "/" + selectedImagePaths.size());
                } else {
                    Toast.makeText(GalleryActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Dismissing is wrapped in try, and the field is cleared in finally either way, so the
         * next run starts with no dialog.
         */
        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            if (failed) return;

            Intent intent = new Intent(GalleryActivity.this, GridChangeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The same extra key is read from results and passed to EditImageActivity, so the editor can
     * report which photo it handled.
     */
    final String indexKey = "index_name";
    /**
     * onActivityResult's requestCode parameter shadows this field, so the switch there tests the
     * parameter.
     */
    final int requestCode = 1;
    /**
     * Used as the ffmpeg input frame rate 1/secondsPerImage and passed on as the video duration.
     */
    float secondsPerImage = 1;
    int selectedIndex = 0;
    /**
     * For request 1, an index of -2 builds the slideshow. Any other index below the list size
     * opens that photo in EditImageActivity, again with request code 1, so each edit result
     * returns here. A null data intent is ignored for every request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }


        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK) {

                    selectedIndex = data.getIntExtra(indexKey, 0);

                    if(selectedIndex == -2)
                        encodeSlideshow();
                    else if (selectedIndex < selectedImagePaths.size()) {
                        String path = selectedImagePaths.get(selectedIndex);
                        Intent intent = new Intent(this, EditImageActivity.class);
                        intent.putExtra("link", path);
                        intent.putExtra(indexKey, selectedIndex);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case 2000:

                if (resultCode == RESULT_OK) {
                    // pass the result back
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
        }

    }

    /**
     * Needs at least two selected photos and does nothing while a dialog is already showing. It
     * clears the temp output folder, copies the bundled "image" assets into the input folder (a
     * failed copy is ignored) and runs one ffmpeg command that turns the numbered input images
     * into temp_basic1.mp4.
     */
    public void encodeSlideshow() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            return;
        }

        if (selectedImagePaths.size() > 1) {
            File videoPath = new File(AppPaths.getOutputTempDir());
            MediaUtils.deleteRecursively(videoPath);
            AppPaths.createAppDirectories();


            try {
                BitmapUtil.copyAssetsDir(this, getAssets(), "image", AppPaths.getInputImageDir());
            } catch (Exception e) {
            }

            progressDialog = ProgressDialog.show(this, "Copying files..", "", true);
            progressDialog.show();


            String inputPath = AppPaths.getInputImagePattern();
            String outputPath = AppPaths.getOutputTempFile("temp_basic1.mp4");
            // String.valueOf(1f) gives "1.0", so the input rate is "1/1.0" (one image per second),
            // numbered from 0. The output is MPEG-4 at 13 fps, scaled to 480x480.
            String inputStrings = "-framerate 1/" + String.valueOf(secondsPerImage) +
                    " -start_number 0" + " -i " + inputPath +
                    " -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p " +
                    "-vf scale=480x480 " + outputPath;
            // The arguments come from splitting on single spaces, so every part, the paths
            // included, must be free of spaces.
            String[] cmd = inputStrings.split(" ");
            ArrayList<String[]> cmdList = new ArrayList<>();
            cmdList.add(cmd);

            runFfmpegCommands(0, cmdList, outputPath);
        } else {
            Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs the commands in cmdList one after another. i is the index of the next command, and when
     * a command finishes with i equal to the list size (the last command) the dialog is closed and
     * EditVideoActivity opens. With a single command: index 0, i = 1 = size, so the editor opens
     * after the first finish.
     */
    private void runFfmpegCommands(final int index, final ArrayList<String[]> cmdList, final String outputPath) {
        final int i = index + 1;

        try {
            // getInstance is called first so that the static ffmpeg field is ready before execute.
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.execute(cmdList.get(index), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onProgress(String message) {
                    Log.d("TAG", "Started command : ffmpeg " + message);
                    // Each progress line from ffmpeg replaces the dialog text.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onFinish() {
                    if (i == cmdList.size()) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        } finally {
                            progressDialog = null;
                        }


                        Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outputPath);
                        intent.putExtra("KEY_DURATION", secondsPerImage);
                        startActivity(intent);
                    } else {
                        // Not the last command yet, so the next one starts from this finish
                        // callback.
                        runFfmpegCommands(i, cmdList, outputPath);
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException ffmpegCommandAlreadyRunningException) {
        }
    }

    /**
     * On KITKAT and later, the scanner is asked to index just this file. Older versions instead
     * get a MEDIA_MOUNTED broadcast for the whole external storage root.
     */
    public void scanMediaFile(String path) {
        Intent mediaScanIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            this.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Builds one strip thumbnail: a square frame 13% of the screen height with a 12% image aligned
     * to its bottom (a 1080 px height gives 140 and 129), loaded by Glide with a placeholder. A
     * small remove icon sits in the top-left corner. Its click clears the images, removes the
     * frame and drops the path from the selection.
     */
    public FrameLayout createSelectedThumb(final String path) {

        final FrameLayout newFrame = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams newFrameParams = new LinearLayout.LayoutParams((int)(MenuActivity.screenHeight*0.13),
                (int)(MenuActivity.screenHeight*0.13));
        newFrameParams.gravity = Gravity.BOTTOM;
        newFrame.setLayoutParams(newFrameParams);

        final ImageView newImage = new ImageView(this);
        FrameLayout.LayoutParams newImageParams = new FrameLayout.LayoutParams((int)(MenuActivity.screenHeight * 0.12),
                (int)(MenuActivity.screenHeight * 0.12));
        newImageParams.gravity = Gravity.BOTTOM;
        newImage.setPadding(4,4,4,4);
        newImage.setLayoutParams(newImageParams);
        newFrame.addView(newImage);

        // set new background image
        newImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(getApplicationContext())
                .load(path)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(newImage);

        final ImageView removeIcon = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams layoutRemoveweParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth/20,MenuActivity.screenWidth/20);
        layoutRemoveweParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutRemoveweParams.topMargin = MenuActivity.screenWidth/50;
        layoutRemoveweParams.leftMargin = MenuActivity.screenWidth/100;
        removeIcon.setLayoutParams(layoutRemoveweParams);
        removeIcon.setBackgroundResource(R.drawable.icon_remove);
        MediaUtils.setLabel(removeIcon, "X");
        newFrame.addView(removeIcon);

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newImage.setBackground(null);
                newImage.setImageBitmap(null);
                removeIcon.setBackgroundResource(0);
                layoutSelectedImages.removeView(newFrame);

                // Only the first equal path is removed. That is enough even with duplicates,
                // because equal entries are the same path.
                removeFromSelection(selectedImagePaths, path);
                txtNumberPhoto.setText(selectedImagePaths.size() + " Images");
            }
        });
        return newFrame;
    }

    /**
     * Removes the first element equal to value. The break right after remove stops the for-each
     * loop before its iterator moves again, which would otherwise throw
     * ConcurrentModificationException.
     */
    public void removeFromSelection(ArrayList<String> list, String value) {
        for(String e : list) {
            if (e.equals(value)) {
                list.remove(e);
                break;
            }
        }
    }

    /**
     * Switches to image mode before asking for permission, so the grant callback loads the images
     * of albumName instead of albums.
     */
    public void openAlbum() {
        isImagePicker = true;
        requestStoragePermission();
    }

    private void loadImages()
    {
        startImageTask(new ImageLoader());
    }

    /**
     * Mirrors startAlbumTask: the old image loader is joined before the new one starts.
     */
    private void startImageTask(Runnable runnable)
    {
        stopImageThread();
        imageThread = new Thread(runnable);
        imageThread.start();
    }

    /**
     * Mirrors stopAlbumThread: it interrupts, then waits for the loader to return.
     */
    private void stopImageThread()
    {
        if(imageThread == null || !imageThread.isAlive()) return;

        imageThread.interrupt();
        try
        {
            imageThread.join();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    private void sendImageMessage(int msgID)
    {
        sendImageMessageWithArg(msgID, 0, null);
    }

    /**
     * Does nothing after onStop has cleared imageHandler. arg1 carries the selected count on 2002
     * messages.
     */
    private void sendImageMessageWithArg(int msgID, int arg1, Object obj)
    {
        if(imageHandler == null) return;
        Message message = imageHandler.obtainMessage();
        message.what = msgID;
        message.arg1 = arg1;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * Reloads the images of the current album. It first collects the ids of items in the current
     * list that are marked selected and whose files still exist, then queries the album's images
     * sorted by DATE_ADDED. It walks them newest first, keeps the selected mark for ids it
     * collected, and posts the new list with the selected count.
     */
    private class ImageLoader implements Runnable
    {
        @Override public void run()
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if(imageAdapter == null)
            {
                sendImageMessage(2001);
            }

            HashSet<Long> selectedImages = new HashSet<>();
            File file;
            int count = 0;
            if(imageItems != null)
            {
                for (int i=0, l=imageItems.size(); i<l; i++)
                {
                    ImageItem item = imageItems.get(i);
                    file = new File(item.path);
                    if( file.exists() )
                    {
                        if (item.selected)
                        {
                            selectedImages.add(item.id);
                        }
                    }
                }
            }

            // The filter is the bucket display name, not the bucket id, so different buckets that
            // share a name show up together in one grid.
            Cursor cursor =
                    getContentResolver()
                            .query(
                                    Media.EXTERNAL_CONTENT_URI,
                                    imageProjection,
                                    Media.BUCKET_DISPLAY_NAME + " =?",
                                    new String[] {albumName},
                                    Media.DATE_ADDED);
            if(cursor == null)
            {
                sendImageMessage(2005);
                return;
            }

            ArrayList<ImageItem> temp = new ArrayList<>(cursor.getCount());
            if(cursor.moveToLast())
            {
                do
                {
                    if(Thread.interrupted())
                    {
                        cursor.close();
                        return;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(imageProjection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(imageProjection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(imageProjection[2]));

                    boolean selected = selectedImages.contains(id);
                    if(selected){
                        count++;
                    }

                    file = new File(path);
                    if( file.exists() )
                    {
                        temp.add(new ImageItem(id, name, path, selected));
                    }
                }
                while(cursor.moveToPrevious());
            }
            cursor.close();

            // The list and the count go back together, so the handler can refresh the grid and the
            // action mode title in one step.
            sendImageMessageWithArg(2002, count, temp);
        }
    }
}
