/*
 * Lists the .mp4 files in the app's output folder and opens a tapped one in an outside video
 * player. onCreate stores the screen size, builds a header with a back arrow and the folder path,
 * then setupVideoList binds MyVideoAdapter to the shared videoFiles list and starts VideoScanTask.
 * The task reads the folder on a background thread and passes each match to the UI thread, where
 * it is inserted at the front of the list and the adapter is told to redraw. onDestroy strips
 * drawables and children from the grid view tree.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.adapter.MyVideoAdapter;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {

    FrameLayout gridLayout;
    /**
     * Static, set in onCreate from the default display in pixels and read by every layout call
     * here.
     */
    public static int screenWidth, screenHeight;
    public MyVideoAdapter videoAdapter;
    /**
     * Backing list shared with the adapter; scan results are added only in onProgressUpdate, which
     * runs on the UI thread.
     */
    public ArrayList<File> videoFiles=new ArrayList<File>();
    FrameLayout titleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myvideo_layout);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        videoFiles.clear();
        gridLayout = findViewById(R.id.layout_grid);
        titleLayout = findViewById(R.id.layoutTitle);
        setupHeader();
        setupVideoList();
    }

    public void setupHeader() {
        // Back arrow is a square 4% of screen height; on a 1920-pixel-high screen that is 76
        // pixels.
        ImageView imgBack= MediaUtils.createImageView(this, (int) (screenWidth * 0.03), (int) (screenHeight * 0.015), (int)( screenHeight * 0.04), (int) (screenHeight * 0.04));
        imgBack.setBackgroundResource(R.drawable.icon_back);
        MediaUtils.setLabel(imgBack, "Back");
        titleLayout.addView(imgBack);
        TextView folderText = MediaUtils.createLeftCenterTextView(this, (int) (screenWidth * 0.09), (int) (screenHeight * 0.00), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        folderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        folderText.setTextColor(Color.WHITE);
        folderText.setText(" Video at:" + AppPaths.getOutputDir());
        titleLayout.addView(folderText);
        imgBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgBack.setBackgroundColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        imgBack.setBackgroundColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                }
                return true;
            }
        });
        // Tapping the folder path also closes the screen, the same as the back arrow.
        folderText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        folderText.setTextColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        folderText.setTextColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                }
                return true;
            }
        });
    }

    // Refresh
    public void refreshVideos() {
        // Emptying the list and redrawing before the rescan keeps files from being listed twice.
        videoFiles.clear();
        videoAdapter.notifyDataSetChanged();
        File folder = new File(AppPaths.getOutputDir());
        VideoScanTask task = new VideoScanTask(folder);
        task.execute();
    }

    public class VideoScanTask extends AsyncTask<File, File, Void> {
        File folder;

        public VideoScanTask(File folder) {
            this.folder = folder;
        }

        @Override
        protected Void doInBackground(File... files) {
            // listFiles gives null for a missing or unreadable folder; both null and an empty
            // array skip the loop, leaving the list empty so onScanFinished shows its toast.
            File[] videos = folder.listFiles();
            if (videos != null && videos.length > 0) {
                for (int i = 0; i < videos.length; i++) {
                    // A substring test, so any name containing ".mp4" anywhere matches, such as
                    // "clip.mp4.tmp".
                    if (videos[i].getName().contains(".mp4")) {
                        // Each match goes to onProgressUpdate on the UI thread, so the list and
                        // adapter are only touched there.
                        publishProgress(videos[i]);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(File... values) {
            addVideo(values);
        }

        protected void addVideo(File... values) {
            super.onProgressUpdate(values);
            // Inserting at index 0 shows files in the reverse of the order listFiles returned
            // them.
            videoFiles.add(0, values[0]);
            videoAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onScanFinished(aVoid);
        }

        protected void onScanFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            // The toast appears only when the finished scan added nothing.
            if (videoFiles.size() == 0) {
                Toast.makeText(MyVideoActivity.this,"No Video Create" , Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Finishes the activity whichever view was clicked.
     */
    public void doThing(View v) {
        int id=v.getId();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews(gridLayout);
    }
    /**
     * Walks the view tree recursively: detaches background drawable callbacks, clears ImageView
     * drawables, and for plain ViewGroups visits each child and then removes them; AdapterView
     * subclasses such as the ListView are not entered.
     */
    protected void releaseViews(View v) {
        if (v == null) return;
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ImageView)
            ((ImageView) v).setImageDrawable(null);
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                releaseViews(((ViewGroup) v).getChildAt(j));
            }
            if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView))
                ((ViewGroup) v).removeAllViews();
            return;
        }
    }

    public void setupVideoList() {
        ListView listView = new ListView(this);
        // List height is the screen minus screenHeight/18 and screenHeight/15; on a
        // 1920-pixel-high screen that is 1920-106-128 = 1686, with a 19-pixel top margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth * 1, screenHeight - screenHeight / 18 - screenHeight / 15);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = (int) (screenHeight * 0.01);
        listView.setLayoutParams(lp);
        gridLayout.addView(listView);
        File folder = new File(AppPaths.getOutputDir());
        videoAdapter=new MyVideoAdapter(this, videoFiles, true);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Position i indexes videoFiles directly, which matches the rows because the
                    // adapter holds the same list; any exception from starting the viewer, such as
                    // no app to handle it, shows a toast.
                    intent.setDataAndType(Uri.parse(videoFiles.get(i).getPath()), "video/mp4");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        VideoScanTask task = new VideoScanTask(folder);
        task.execute();
    }



}
