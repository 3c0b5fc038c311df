/*
 * Builds the app's full-screen main menu in code: a scaled background image, four image buttons
 * that each open another activity, a hidden white about panel, a top banner ad and a privacy icon
 * that opens a policy page in a browser. onCreate stores the display size in the static
 * screenWidth and screenHeight fields, and every layout call below reads them, so it must set them
 * before any setup method runs. On API 23 and above the storage write permission is checked first,
 * and AssetCopyTask copies bundled border and sticker assets into app folders off the UI thread
 * only once that permission is held. A second path through onActivityResult previews a scanned
 * song in a dialog that owns the shared mediaPlayer.
 */
package com.elvitec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;
import com.elvitec.ladyload.AllBanerActivity;

import java.io.IOException;

public class MenuActivity extends Activity {

    /**
     * Root frame from activity_menu; every view built here is added to it directly or through a
     * child, so views added later draw above earlier ones.
     */
    FrameLayout rootLayout;
    /**
     * Public and static, so they stay readable after onCreate; every size and offset in this class
     * is a fraction of these two pixel values.
     */
    public static int screenWidth;
    public static int screenHeight;
    Bitmap backgroundBitmap;
    /**
     * Shared by showMusicDialog and its listeners; a new player is created for each dialog and
     * released by that dialog's dismiss listener.
     */
    MediaPlayer mediaPlayer;
    /**
     * Starts invisible; each menu button hides it again before leaving, and tapping the panel
     * itself hides it.
     */
    FrameLayout aboutPanel;
    AdView adView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int storagePermissionRequest = 289;
    final int secondRequestCode = 290;
    final int thirdRequestCode = 291;
    final int fourthRequestCode = 292;
    /**
     * Set once a storage permission answer arrives; after that requestStoragePermission returns at
     * once and never asks again.
     */
    boolean permissionHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because the platform
        // throws if window features are requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        rootLayout = findViewById(R.id.layout_root);
        // The background view is added first so it sits under every button, panel and ad added
        // afterwards.
        ImageView imgBackground = BitmapUtil.createImageView(this, 0, 0, screenWidth, screenHeight);
        backgroundBitmap = BitmapUtil.loadAssetBitmap(getApplicationContext(), "background_menu.jpg");
        // The asset is scaled against the screen size, and FIT_CENTER then keeps its aspect ratio
        // inside the full-screen view, leaving bands of the white root colour where the ratios
        // differ.
        backgroundBitmap = BitmapUtil.scaleBitmap(backgroundBitmap, screenHeight, screenWidth);
        imgBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBackground.setImageBitmap(backgroundBitmap);
        rootLayout.addView(imgBackground);
        // Buttons are added after the background so they draw on top of it.
        setupMenuButtons();
        // From API 23 storage access is a runtime permission, so the asset copy waits for a grant;
        // older versions copy at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
        } else {
            new AssetCopyTask().execute();
        }
        // Called only for its effect; the returned instance is not kept.
        FfmpegLoader.getInstance(this);
        // Added after the buttons, so when visible the panel covers them.
        setupAboutPanel();
        // Banner ad 50 dp high, pinned to the top of the root frame; onDestroy destroys it.
        adView = new AdView(this, AppConfig.adPlacementId, AdSize.BANNER_HEIGHT_50);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        adView.setLayoutParams(lp);
        rootLayout.addView(adView);
        adView.loadAd();
        // Top-left icon 40% of screen width wide with a 150:700 height ratio; on a 1080-pixel-wide
        // screen 1080*0.4 gives 432 wide and 432*150/700 gives 92 high.
        ImageView private_icon = BitmapUtil.createTopLeftImageView(this, (int) (screenWidth * 0.00), (int) (screenHeight * 0.00), (int) (screenWidth * 0.4), (int) (screenWidth * 0.4*150/700));
        private_icon.setImageResource(R.drawable.icon_private);
        MediaUtils.setLabel(private_icon, "Privacy");
        rootLayout.addView(private_icon);
        private_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any app that handles ACTION_VIEW for the policy page under AppConfig.serverUrl
                // opens it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.serverUrl + "/policy/policy.html"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes this activity; it opens
        // AllBanerActivity on top instead.
        Intent intent_all_app =new  Intent(this, AllBanerActivity.class);
        startActivity(intent_all_app);
    }

    public void setupAboutPanel() {
        // Panel starts screenHeight/13 from the top and is screenHeight/2.8 high; on a
        // 1920-pixel-high screen that is 147 and 685 pixels.
        aboutPanel = BitmapUtil.createTopFrameLayout(this, 0, screenHeight / 13, screenWidth, (int) (screenHeight / 2.8));
        aboutPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(aboutPanel);
        aboutPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutPanel.setVisibility(View.INVISIBLE);
            }
        });
        // Inner frame fills the panel's full width and height and carries the about image as its
        // background.
        FrameLayout main = BitmapUtil.createFrameLayout(this, 0, 0, screenWidth, (int) (screenHeight / 2.8));
        main.setBackgroundResource(R.drawable.about_infor);
        aboutPanel.addView(main);
        aboutPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true when write access is already held or the device is below API 23; otherwise it
     * starts the system prompt and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequest);
                return false;
            }

            return true;
        }
        return true;
    }

    public void requestStoragePermission() {
        // Stops a second prompt once the user has answered.
        if (permissionHandled) return;
        // The copy starts here only when permission is already held; otherwise
        // onRequestPermissionsResult starts it after a grant.
        if (checkStoragePermission()) new AssetCopyTask().execute();
    }

    @Override
    protected void onDestroy() {
        // adView is created in onCreate; destroying it lets the ad library free its resources
        // before the activity goes.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs the asset copy in doInBackground so disk work stays off the UI thread; the pre and post
     * hooks only call super.
     */
    public class AssetCopyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Target folders are created before the existence checks and copies that write into
            // them.
            AppPaths.createAppDirectories();
            try {

                // Each asset folder is copied only while a known file from it is missing, so later
                // launches skip a copy that already completed.
                if (!MediaUtils.fileExists(AppPaths.getBorderThemeFile("bother/bother1.png"))) {
                    BitmapUtil.copyAssetsDir(MenuActivity.this, getAssets(), "bother", AppPaths.getBorderThemeDir());
                }
                if (!MediaUtils.fileExists(AppPaths.getAniThemeFile("theme1/d1.pn"))) {
                    BitmapUtil.copyAssetsDir(MenuActivity.this, getAssets(), "theme_sticker", AppPaths.getAniThemeDir());
                }
            } catch (Exception e) {
            }

            return null;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored entirely and
        // permissionHandled stays false.
        if (grantResults.length > 0) {
            if (requestCode == storagePermissionRequest) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AssetCopyTask().execute();
                } else {
                    Toast.makeText(this, "Storege Permission Denied", Toast.LENGTH_SHORT).show();
                }
                // Set after a grant or a denial alike, so the user is not asked again from
                // requestStoragePermission.
                permissionHandled = true;
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void setupMenuButtons() {
        // White shows through wherever the FIT_CENTER background bitmap does not cover the screen.
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout backg=BitmapUtil.createCenteredView(this, 0, screenHeight/2 - screenHeight/16, screenWidth, screenHeight/8);
        backg.setBackgroundColor(Color.parseColor("#419ea9"));
        // The four buttons share a size of screenWidth/1.3 by screenWidth/5.2 and differ only in
        // vertical offset: -screenHeight/2.8, -screenHeight/8, +0.1 and +0.3 of screen height; on
        // 1080x1920 each is 830x207 with offsets -685, -240, 192 and 576.
        ImageView imgMakeScript = BitmapUtil.createCenteredImageView(this, 0,  -(int) (screenHeight / 2.8), (int) (screenWidth / 1.3), (int) (screenWidth / 5.2));
        imgMakeScript.setBackgroundResource(R.drawable.create_icon);
        MediaUtils.setLabel(imgMakeScript, "Create Video");
        rootLayout.addView(imgMakeScript);
        imgMakeScript.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP acts, so the activity starts when the finger lifts; returning
                // true claims the whole gesture, so a press that ends on the button still fires.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Hidden before leaving so the panel is not still open when the user comes
                        // back.
                        aboutPanel.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(MenuActivity.this, GalleryActivity.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        ImageView imgLayoutCollage = BitmapUtil.createCenteredImageView(this, 0, -(screenHeight / 8), (int) (screenWidth / 1.3), (int) (screenWidth / 5.2));
        imgLayoutCollage.setBackgroundResource(R.drawable.icon_collage);
        MediaUtils.setLabel(imgLayoutCollage, "Photo Frames");
        rootLayout.addView(imgLayoutCollage);
        imgLayoutCollage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        aboutPanel.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent(MenuActivity.this, ListFrameActivity.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        ImageView imgMyVideo = BitmapUtil.createCenteredImageView(this, 0, (int) (screenHeight * 0.1), (int) (screenWidth / 1.3), (int) (screenWidth / 5.2));
        imgMyVideo.setBackgroundResource(R.drawable.icon_my_video);
        MediaUtils.setLabel(imgMyVideo, "My Video");
        rootLayout.addView(imgMyVideo);
        imgMyVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        aboutPanel.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent(MenuActivity.this, MyVideoActivity.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });
        ImageView imgPhotoApp=BitmapUtil.createCenteredImageView(this, 0, (int) (screenHeight * 0.3), (int) (screenWidth / 1.3), (int) (screenWidth / 5.2));
        imgPhotoApp.setBackgroundResource(R.drawable.icon_photo_app);
        MediaUtils.setLabel(imgPhotoApp, "Photo App");
        rootLayout.addView(imgPhotoApp);
        imgPhotoApp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        aboutPanel.setVisibility(View.INVISIBLE);

                        // Opens the same activity that the Back key opens.
                        Intent toAllBaner=new Intent(MenuActivity.this, AllBanerActivity.class);
                        startActivity(toAllBaner);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the ScanMusicActivity result started by doThing; its extras carry the
        // audio path and the name shown in the dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String linkAudio = data.getStringExtra("link_audio");
            String nameAudio = data.getStringExtra("name_audio");
            showMusicDialog(linkAudio, nameAudio);
        }
        // A picked content Uri is turned into a file path and handed to CutMusicActivity; any
        // failure in the conversion or the launch shows a toast instead.
        if (requestCode == pickMusicRequest && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                String path = MediaUtils.getPathFromUri(this, uri);
                Intent intent = new Intent(this, CutMusicActivity.class);
                intent.putExtra("audio", path);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for a picked-music result, compared in onActivityResult.
     */
    int pickMusicRequest = 3;

    /**
     * Has the single View-parameter signature that layout onClick attributes use; it starts the
     * music scan under request code 1.
     */
    public void doThing(View v) {
        startActivityForResult(new Intent(this, ScanMusicActivity.class), 1);
    }

    /**
     * Builds a dialog 90% of screen width with a 1.7:1 ratio; on a 1080-pixel-wide screen that is
     * 972 by 571, with Cancel and Add halves of 486 by 114 along the bottom. The song starts
     * looping before the dialog is shown, and dismissal stops and releases the player.
     */
    public void showMusicDialog(String path, String name) {
        final Dialog dialog = new Dialog(this);
        LayoutParams fp;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        Window window = dialog.getWindow();
        window.setLayout((int) (screenWidth * 0.9), (int) ((screenWidth * 0.9) / 1.7));
        int height = (int) ((screenWidth * 0.9) / 1.7);
        int width = (int) (screenWidth * 0.9);
        final FrameLayout layout = dialog.findViewById(R.id.layout_root_dialog);
        LayoutParams lp = new LayoutParams(width, height);
        FrameLayout addButton;
        TextView textViewCancel, textViewAdd;

        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        // Buttons and labels are built with the application context rather than the dialog's.
        final FrameLayout cancelButton = new FrameLayout(getApplicationContext());
        lp = new LayoutParams(width / 2, (int) (height * 0.2));
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelButton.setLayoutParams(lp);
        cancelButton.setBackgroundColor(Color.parseColor("#b2c7c9"));
        layout.addView(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });
        // text view cancel
        textViewCancel = new TextView(getApplicationContext());
        fp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        textViewCancel.setLayoutParams(fp);

        textViewCancel.setText("Cancel");
        textViewCancel.setTextColor(Color.WHITE);
        textViewCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        cancelButton.addView(textViewCancel);
        addButton = new FrameLayout(getApplicationContext());
        lp = new LayoutParams(width / 2, (int) (height * 0.2));
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addButton.setLayoutParams(lp);
        addButton.setBackgroundColor(Color.parseColor("#419ea9"));
        // text view Add
        textViewAdd = new TextView(getApplicationContext());
        fp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        textViewAdd.setLayoutParams(fp);
        textViewAdd.setText("Add Music");
        textViewAdd.setTextColor(Color.WHITE);
        textViewAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addButton.addView(textViewAdd);
        layout.addView(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
                // Branches on whether EditVideoActivity already holds a music path and, when it
                // does, whether it differs from this dialog's path.
                if (EditVideoActivity.editState == null || EditVideoActivity.editState.musicPath == null) {
                    mediaPlayer.getDuration();

                } else {
                    if (!EditVideoActivity.editState.musicPath.equals(path)) {
                        mediaPlayer.getDuration();

                    }
                }
            }
        });

        try {
            // prepare is synchronous, so the duration read further down is already known; on an
            // IOException the player is released and the method returns before dialog.show, so no
            // dialog appears.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            mediaPlayer.release();
            Toast.makeText(this, "Don't support format", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        int width2, height2;
        int marginX, marginY;

        //create play button ;
        width2 = width / 6;
        height2 = width /6;
        marginX = width / 3;
        marginY = -width / 14;
        final ImageView playButton = BitmapUtil.createCenteredImageView(getApplicationContext(), marginX, marginY, width2, height2);
        playButton.setBackgroundResource(R.drawable.icon_play_music);
        MediaUtils.setLabel(playButton, "Play");
        layout.addView(playButton);
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // DOWN swaps in the pressed image, and UP restores it and toggles between pause
                // and resume on the shared player.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playButton.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        playButton.setBackgroundResource(R.drawable.icon_play_music);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }

                        break;
                }
                return true;
            }
        });
        // Text rows are left-aligned at width/30, with tops at height/40, height/4 and height/2.
        marginX = width / 30;
        height2 = height / 40;
        TextView nameMusic = MediaUtils.createLeftTextView(getApplicationContext(), marginX, height2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Names over 20 characters keep their first 19 and gain "..", so a 25-character name
        // becomes 21 characters.
        if (name.length() > 20) {
            name = name.substring(0, 19) + "..";
        }
        nameMusic.setText("Name: " + name);
        nameMusic.setTextColor(Color.BLACK);
        nameMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout.addView(nameMusic);
        // Milliseconds are split by subtraction into hours, minutes and seconds; 3,725,000 ms
        // gives 1 h, then 125,000 left gives 2 m, then 5,000 gives 5 s, printed "1:2:5" without
        // zero padding, and an unknown duration of -1 prints "0:0:0".
        int ms = mediaPlayer.getDuration();
        int h = ms / (3600 * 1000);
        ms = ms - (3600 * 1000 * h);
        int m = ms / (60 * 1000);
        ms = ms - (60 * 1000 * m);
        int s = ms / 1000;
        nameMusic = MediaUtils.createLeftTextView(getApplicationContext(), marginX, height / 4, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nameMusic.setText("Duration: " + h + ":" + m + ":" + s);
        nameMusic.setTextColor(Color.BLACK);
        nameMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout.addView(nameMusic);
        TextView copyright = MediaUtils.createLeftTextView(getApplicationContext(), marginX, height / 2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        copyright.setText("Music: Freestockmusic");
        copyright.setTextColor(Color.BLACK);
        copyright.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layout.addView(copyright);
        dialog.show();
        // Dismissal by any button stops, resets and releases the player; if any of those steps
        // throws, the field is set to null instead.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {
                    mediaPlayer = null;
                }
            }
        });
    }
}
