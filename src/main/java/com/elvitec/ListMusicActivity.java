/*
 * Lets the user pick background music for the video being edited, trims it, merges it into that
 * video with ffmpeg, and returns the merged file to the caller. onCreate builds a list of audio
 * files found in the app's music folder, a panel describing the music already chosen, and a button
 * that opens the system audio picker. Either source leads to CutMusicActivity, and its result
 * comes back through onActivityResult to trimAndAddAudio, which queues a trim command and a merge
 * command for runFfmpegCommands to run one after another. Paths are shared through the static
 * EditVideoActivity.editState, which this class reads and also clears when music is removed.
 */
package com.elvitec;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.elvitec.adapter.MusicOnlineAdapter;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ListMusicActivity extends Activity {

    /**
     * Set from the default display in onCreate before any panel is built; every size and offset in
     * this class is a fraction of these pixel values.
     */
    public static int screenWidth, screenHeight;
    /**
     * Holds bare file names, not paths, from the app music folder; loadMusicList clears and
     * refills the same static list, so it is reused across activity instances.
     */
    public static ArrayList<String> musicFiles;

    /**
     * The adapter that loadMusicList builds over musicFiles and attaches to the music list view.
     */
    public static MusicOnlineAdapter musicAdapter;

    TextView musicNameView;
    /**
     * Preview player for showPlayDialog; it is created there and stopped and released when that
     * dialog is dismissed.
     */
    MediaPlayer player;
    /**
     * Shown by trimAndAddAudio and then dismissed and set to null wherever the work ends or fails,
     * so every later dismiss first checks it for null.
     */
    ProgressDialog progressDialog;
    /**
     * Sent back to the caller as the "duration" extra; the removal branch of trimAndAddAudio sets
     * it to 0.
     */
    long duration = 0;

    /**
     * Request codes that let onActivityResult tell the picker's result from the trim screen's;
     * list clicks and picked files both open the trim screen with trimAudioRequest.
     */
    int pickAudioRequest = 3;
    int trimAudioRequest = 5;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        FrameLayout layoutRoot = findViewById(R.id.layoutRoot);
        FrameLayout layoutMusic = findViewById(R.id.layoutPaper);
        // The music area takes the lower 94% of the screen and its 6% top margin leaves a strip
        // for the back icon and title; on a 1920 px screen that gives 1804 px of height and a 115
        // px margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.94));
        params.leftMargin = 0;
        params.topMargin = (int)(screenHeight * 0.06);
        layoutMusic.setLayoutParams(params);

        // Back icon sits 2% of the width in from the corner and is 8% of the width square; at 1080
        // px wide that is a 21 px offset and an 86 px icon.
        ImageView iconBack = MediaUtils.createImageView(this, (int)(screenWidth * 0.02), (int)(screenWidth * 0.02), (int)(screenWidth * 0.08), (int)(screenWidth * 0.08));
        iconBack.setBackgroundResource(R.drawable.icon_back);
        MediaUtils.setLabel(iconBack, "Back");
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutRoot.addView(iconBack);

        TextView textView = MediaUtils.createTopCenterTextView(getApplicationContext(), 0, (int)(screenWidth * 0.02), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setTextColor(Color.WHITE);
        textView.setText("Background Music");
        layoutRoot.addView(textView);

        FrameLayout layoutFr1 = findViewById(R.id.layoutFr1);
        FrameLayout layoutShow = findViewById(R.id.layoutShow);

        // The left frame gets the list of local music and the show frame gets the name, duration
        // and Remove control for the music already chosen.
        setupMusicPanel(layoutFr1);
        setupSelectedAudioPanel(layoutShow);
        final FrameLayout layoutGallery = findViewById(R.id.layoutGallery);

        TextView textView1 = MediaUtils.createCenteredTextView(getApplicationContext(), 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView1.setTextColor(Color.parseColor("#282828"));
        textView1.setText("+ Click here to add from Sdcard");
        layoutGallery.addView(textView1);

        layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
        // Returning true consumes ACTION_DOWN so the matching ACTION_UP is delivered; the picker
        // opens on release, after the pressed colour is undone.
        layoutGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutGallery.setBackgroundColor(Color.parseColor("#d6f893"));
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
                        launchAudioPicker();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Opens a chooser over ACTION_GET_CONTENT limited to audio MIME types; the chosen item comes
     * back to onActivityResult under pickAudioRequest.
     */
    public void launchAudioPicker() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Open Audio (mp3) file"), pickAudioRequest);
    }

    /**
     * Puts a full-width list into the given group and hands it to loadMusicList, which both fills
     * it and attaches the click handler.
     */
    public void setupMusicPanel(ViewGroup viewGroup) {
        ListView listMusicView = new ListView(getApplicationContext());
        listMusicView.setBackgroundColor(Color.parseColor("#3f3e3e"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        listMusicView.setLayoutParams(params);
        viewGroup.addView(listMusicView);
        loadMusicList(listMusicView);
    }

    /**
     * Runs in two stages: a picked Uri is turned into a file path and sent as "audio" to the trim
     * screen, and the trim screen's result is turned into an ffmpeg trim and merge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickAudioRequest && resultCode == RESULT_OK) {
            // A null data intent or a failed path lookup throws inside the try and ends in the
            // "Can't pick music" toast.
            Uri uri = data.getData();
            try {
                String linkAudio = MediaUtils.getPathFromUri(this, uri);
                Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
                intent.putExtra("audio", linkAudio);
                startActivityForResult(intent, trimAudioRequest);
            } catch (Exception e){
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == trimAudioRequest && resultCode == RESULT_OK) {
            try{
                String trimLink = data.getStringExtra("trim_link");
                // Both seconds default to 0 when missing; for example start 10 and end 40 reach
                // trimAndAddAudio as "10" and "40".
                int start_sec = data.getIntExtra("start_sec", 0);
                int end_sec = data.getIntExtra("end_sec", 0);

                // An end of 0, which is also what a missing extra gives, means nothing was
                // trimmed, and this return also skips super.onActivityResult.
                if (end_sec == 0) {
                    return;
                }
                else {
                    trimAndAddAudio(trimLink, start_sec + "", end_sec + "");
                }
            }
            catch (Exception e){
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-empty link is checked, trimmed and merged into the edited video; an empty link is the
     * removal path, which clears the music and returns the slideshow unchanged.
     */
    public void trimAndAddAudio(final String linkAudio, String start_sec, String end_sec) {
        // ProgressDialog.show already displays the dialog; it is kept in the field so the ffmpeg
        // callbacks can update and dismiss it.
        progressDialog = ProgressDialog.show(this, "Add Audio...", "", true);
        progressDialog.show();

        // The app directories are made before any output path inside them is built.
        AppPaths.createAppDirectories();
        if (!linkAudio.equals("")) {
            // getAudioDuration returns 0 on any failure, so an unreadable or unsupported file
            // stops here before any ffmpeg work starts.
            long durationAudioFile = getAudioDuration(linkAudio);
            if (durationAudioFile == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
                return;
            } else if (durationAudioFile != 0) {
                // Video length in milliseconds, read with the same metadata helper; it goes to the
                // merge command next to the trimmed length.
                long durationVideoFile = getAudioDuration(EditVideoActivity.editState.videoPath);

                ArrayList<String[]> commandList = new ArrayList<>();
                final File audioFile = new File(linkAudio);
                String audioOut = AppPaths.getMusicBackgroundDir() + "/" + MediaUtils.timestamp() + audioFile.getName();
                // Trimmed length is end minus start; for start "10" and end "40" it is 30, passed
                // to trim as "30" and to merge as 30000 ms.
                int trimSeconds = Integer.parseInt(end_sec) - Integer.parseInt(start_sec);
                String[] trimArgs = CommandBuilder.buildTrimArgs(linkAudio, audioOut, start_sec, trimSeconds + "");
                final String outFile = AppPaths.getOutputTempFile("audio.mp4");
                // The merge reads audioOut, the file the trim writes, so the trim must sit ahead
                // of it in commandList.
                final String[] mergeArgs = CommandBuilder.buildMergeArgs(EditVideoActivity.editState.videoPath, audioOut, outFile, durationVideoFile, trimSeconds * 1000L);

                commandList.add(trimArgs);
                commandList.add(mergeArgs);
                // Starts at index 0; each later command is started from the previous command's
                // onFinish.
                runFfmpegCommands(0, commandList, linkAudio, outFile);
            }
        } else {
            // Removal: musicPath is cleared and the caller gets the slideshow path with duration 0
            // instead of a merged file.
            duration = 0;
            EditVideoActivity.editState.musicPath = null;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            Intent intent = new Intent();
            intent.putExtra("link_video", EditVideoActivity.editState.slideshowPath);
            intent.putExtra("linkAudio", linkAudio);
            intent.putExtra("duration", duration);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reads the duration metadata in milliseconds; any Exception or Throwable, including a missing
     * duration that makes parseInt fail, gives 0, and finally releases the retriever on every
     * path.
     */
    public long getAudioDuration(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri1 = Uri.parse(uri);
            retriever.setDataSource(this, uri1);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } catch (Throwable e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs one command per call and moves on only from onFinish, so the commands never overlap;
     * recursion with nextIndex + 1 walks the list in order.
     */
    private void runFfmpegCommands(final int nextIndex, final ArrayList<String[]> commands, final String linkAudio, final String fileName) {
        try {
            // Called before the static ffmpeg field is used; its return value is not kept.
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.execute(commands.get(nextIndex), new FFmpegExecuteResponseHandler() {
                // Each command gets its own handler, so this flag covers only the current command;
                // onFailure sets it and onFinish reads it.
                boolean failed;

                @Override
                public void onStart() {
                    Log.d("X", "Started command : ffmpeg " + commands);
                }

                @Override
                public void onSuccess(String output) {
                }

                @Override
                public void onProgress(String output) {
                    Log.d("TAG", "Started command : ffmpeg " + output);
                    // progressDialog is still non-null here, because it is set to null only once
                    // the chain ends or cannot start.
                    progressDialog.setMessage("Processing" + output);
                }

                @Override
                public void onFinish() {
                    // With two commands, finishing index 0 starts index 1 and finishing index 1
                    // returns the result; a failure at index 0 ends the chain there and the merge
                    // never runs.
                    if (failed || nextIndex == commands.size() - 1) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        } finally {
                            progressDialog = null;
                        }
                        if (failed) { // no next step and no result from a failed trim or merge
                            Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent();
                        // link_video is the merged output file, while linkAudio is the source the
                        // user picked, not the trimmed copy.
                        intent.putExtra("link_video", fileName);
                        intent.putExtra("linkAudio", linkAudio);
                        intent.putExtra("duration", duration);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        runFfmpegCommands(nextIndex + 1, commands, linkAudio, fileName);
                    }
                }

                @Override
                public void onFailure(String output) {
                    Log.d("TAG", "Fail with output " + output);
                    failed = true;
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when ffmpeg is already busy; the dialog is closed and the rest of the list is
            // not run.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the name and length of editState.musicPath and, when it is set, adds a two-step Remove
     * control and a tap-to-preview handler on the whole panel.
     */
    public void setupSelectedAudioPanel(final ViewGroup viewGroup) {
        // TextView music name
        musicNameView = MediaUtils.createLeftTextView(getApplicationContext(), (int)(screenWidth * 0.05), (int)(screenHeight * 0.01), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Name label in pink at 18 dip; its text is set further down from musicPath or becomes "No
        // Music".
        musicNameView.setTextColor(Color.parseColor("#e13b7a"));
        musicNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        viewGroup.addView(musicNameView);

        // TextView music duration
        final TextView musicDurationView = MediaUtils.createLeftTextView(getApplicationContext(), (int)(screenWidth * 0.05), (int)(screenHeight * 0.05), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        musicDurationView.setTextColor(Color.parseColor("#ffffff"));
        musicDurationView.setTextSize(14);
        viewGroup.addView(musicDurationView);

        // editState is created here when no edit session exists, so the musicPath read just below
        // cannot fail on a null state.
        if (EditVideoActivity.editState == null) {
            EditVideoActivity.editState = new ItemData();
            EditVideoActivity.editState.clear();
        }
        if (EditVideoActivity.editState.musicPath != null) {
            // Only a path with a '/' is shown; without one the panel reads "No Music".
            int pos = EditVideoActivity.editState.musicPath.lastIndexOf("/");
            if (pos != -1) {

                // A throwaway player used only to read the duration, released right after.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(EditVideoActivity.editState.musicPath);
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int duration = mp.getDuration();
                mp.release();
                // Splits milliseconds into unpadded h:m:s; 3725000 ms gives 1 hour, 2 minutes and
                // 5 seconds, shown as "1:2:5".
                int hours = duration / (3600 * 1000);
                int minutes = (duration - hours * 3600 * 1000) / (60 * 1000);
                int seconds = (duration - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
                musicDurationView.setText(hours + ":" + minutes + ":" + seconds);

                String musicName = EditVideoActivity.editState.musicPath.substring(pos + 1);
                // Names over 25 characters keep their first 24 plus "..", so a 30-character name
                // is shown as 26 characters.
                if (musicName.length() > 25) {
                    musicName = musicName.substring(0, 24) + "..";
                }
                musicNameView.setText(musicName);

                // TextView remove
                final TextView removeView = MediaUtils.createLeftTextView(getApplicationContext(), (int)(screenWidth * 0.78), (int)(screenHeight * 0.03), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                removeView.setTextColor(Color.parseColor("#ffffff"));
                removeView.setTextSize(18);
                removeView.setText("Remove");
                viewGroup.addView(removeView);
                // The first release only changes the labels and turns the button into "Apply",
                // leaving state untouched; the second clears musicPath and calls trimAndAddAudio
                // with an empty link, which returns the slideshow and finishes.
                removeView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                removeView.setTextColor(Color.parseColor("#d6f893"));
                                break;
                            case MotionEvent.ACTION_UP:
                                removeView.setTextColor(Color.parseColor("#ffffff"));
                                if (removeView.getText().equals("Remove")) {
                                    musicNameView.setText("No Music");
                                    musicDurationView.setText("");
                                    removeView.setText("Apply");
                                } else {
                                    EditVideoActivity.editState.musicPath = null;
                                    trimAndAddAudio("", "", "");
                                }
                                break;
                        }
                        return true;
                    }
                });

                // Tapping anywhere on the panel previews the current music; musicPath is read at
                // release time, not when the panel is built.
                viewGroup.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                viewGroup.setBackgroundColor(Color.parseColor("#d6f893"));
                                break;
                            case MotionEvent.ACTION_UP:
                                viewGroup.setBackgroundColor(Color.parseColor("#282828"));
                                String linkCurrentMusic = EditVideoActivity.editState.musicPath;
                                // An empty path skips the preview, and a '/' is needed to split
                                // off the display name.
                                if (!linkCurrentMusic.equals("")) {
                                    int pos1 = linkCurrentMusic.lastIndexOf("/");
                                    if (pos1 != -1) {
                                        showPlayDialog(EditVideoActivity.editState.musicPath, linkCurrentMusic.substring(pos1 + 1));
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
            } else {
                musicNameView.setText("No Music");
            }
        } else {
            musicNameView.setText("No Music");
        }
    }

    /**
     * Refills the shared name list from disk, attaches a fresh adapter, and starts MusicListTask
     * with the same list view after clearing its static items.
     */
    public void loadMusicList(final ListView listView) {
        if (musicFiles != null) {
            musicFiles.clear();
        } else{
            musicFiles = new ArrayList<>();
        }
        listLocalMusic(musicFiles);

        musicAdapter = new MusicOnlineAdapter(ListMusicActivity.this, musicFiles, true);
        listView.setAdapter(musicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // index points into musicFiles, the list the adapter was built from, and
                // getMusicFile turns that bare name back into a full path.
                String linkMusic = AppPaths.getMusicFile(musicFiles.get(index));
                // Only files present on disk go to the trim screen; anything else gets a prompt to
                // download first.
                if (MediaUtils.fileExists(linkMusic)) {
                    Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
                    intent.putExtra("audio", linkMusic);
                    startActivityForResult(intent, trimAudioRequest);
                } else {
                    Toast.makeText(ListMusicActivity.this, "Click icon download", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The static items list is replaced before the task starts, so it does not carry over
        // entries from an earlier load.
        MusicListTask.items = new ArrayList<>();
        MusicListTask task = new MusicListTask(ListMusicActivity.this, listView, null, true);
        task.execute();
    }

    /**
     * Appends the names of audio files in the music folder to data; mkdir makes sure the folder
     * exists first and does nothing if it is already there.
     */
    public void listLocalMusic(ArrayList<String> data) {
        String folder = AppPaths.getMusicDir();
        File file = new File(folder);
        file.mkdir();
        // listFiles returns null when the path is not a readable directory, and that case adds
        // nothing.
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; ++i) {
                String fileName = files[i].getName();
                // The match is on a substring, not the ending, so "a.mp3" and "a.mp3.bak" both
                // pass and "a.flac" does not.
                if (fileName.contains(".mp3") || fileName.contains(".aac") || fileName.contains(".mid") || fileName.contains(".ogg") || fileName.contains(".wav")) {
                    data.add(files[i].getName());
                }
            }
        }
    }

    /**
     * Builds a preview dialog that starts looping playback at once, toggles pause with the play
     * icon, and stops and releases the player whenever it is dismissed.
     */
    public void showPlayDialog(final String linkAudio, final String nameAudio) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 90% of the screen width with a 1.7:1 aspect; at 1080 px that is 972 by 571
        // px, the same width and height computed below for its children.
        dialog.getWindow().setLayout((int)(screenWidth * 0.9), (int)(screenWidth * 0.9 / 1.7));

        int width = (int)(screenWidth * 0.9);
        int height = (int)(screenWidth * 0.9 / 1.7);

        FrameLayout layoutRoot = dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        // FrameLayout cancel
        final FrameLayout layoutCancel = new FrameLayout(getApplicationContext());
        // Cancel fills the bottom-left half of the dialog at 20% of its height and only dismisses
        // it, which triggers the release in the dismiss listener.
        params = new FrameLayout.LayoutParams(width / 2, (int)(height * 0.2));
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutCancel.setLayoutParams(params);
        layoutCancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        layoutRoot.addView(layoutCancel);
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });

        // TextView cancel
        TextView textCancel = new TextView(getApplicationContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textCancel.setLayoutParams(params);
        textCancel.setText("Cancel");
        textCancel.setTextColor(Color.WHITE);
        textCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layoutCancel.addView(textCancel);

        // FrameLayout add music
        final FrameLayout layoutAdd = new FrameLayout(getApplicationContext());
        // Add Music fills the bottom-right half at the same 20% height.
        params = new FrameLayout.LayoutParams(width / 2, (int)(height * 0.2));
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutAdd.setLayoutParams(params);
        layoutAdd.setBackgroundColor(Color.parseColor("#419ea9"));

        // TextView add music
        TextView textAdd = new TextView(getApplicationContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textAdd.setLayoutParams(params);
        textAdd.setText("Add Music");
        textAdd.setTextColor(Color.WHITE);
        textAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layoutAdd.addView(textAdd);
        layoutRoot.addView(layoutAdd);

        layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAdd.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
                if (EditVideoActivity.editState.musicPath == null || !EditVideoActivity.editState.musicPath.equals(linkAudio)) {
                    player.getDuration();
                }
            }
        });

        // prepare is synchronous, so start can follow at once; on IOException the player is
        // released and the method returns before the dialog is ever shown.
        try {
            player = new MediaPlayer();
            player.setDataSource(linkAudio);
            player.prepare();
            player.start();
            player.setLooping(true);
        } catch (IOException e) {
            player.release();
            Toast.makeText(this, "Don't support format", Toast.LENGTH_SHORT).show();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        // ImageView
        ImageView imageView = MediaUtils.createCenteredImageView(getApplicationContext(), width / 3, -width / 14, width / 6, width / 6);
        // Play icon one sixth of the dialog width square; for a 972 px dialog that is 162 px.
        imageView.setBackgroundResource(R.drawable.icon_play_music);
        MediaUtils.setLabel(imageView, "Play");
        layoutRoot.addView(imageView);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setBackgroundResource(R.drawable.icon_play_music);
                        // The same icon both pauses and resumes, choosing by whether the player is
                        // playing now.
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.start();
                        }
                        break;
                }
                return true;
            }
        });

        String musicName = nameAudio;
        // Names over 20 characters keep their first 19 plus "..".
        if (musicName.length() > 20) {
            musicName = nameAudio.substring(0, 19) + "..";
        }

        // TextView
        TextView textView = MediaUtils.createLeftTextView(getApplicationContext(), width / 30, height / 40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView.setText("Name: " + musicName);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layoutRoot.addView(textView);

        // Read after prepare, so this is the file's length in milliseconds, split the same way as
        // in the selected-music panel.
        int musicDuration = player.getDuration();
        int hours = musicDuration / (3600 * 1000);
        int minutes = (musicDuration - hours * 3600 * 1000) / (60 * 1000);
        int seconds = (musicDuration - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;

        // TextView
        TextView textView1 = MediaUtils.createLeftTextView(getApplicationContext(), width / 30, height / 4, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView1.setText("Duration: " + hours + ":" + minutes + ":" + seconds);
        textView1.setTextColor(Color.BLACK);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layoutRoot.addView(textView1);

        // TextView
        TextView textView2 = MediaUtils.createLeftTextView(getApplicationContext(), width / 30, height / 2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textView2.setText("Music: Freestockmusic");
        textView2.setTextColor(Color.BLACK);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layoutRoot.addView(textView2);
        dialog.show();

        // Every dismissal, whether from a button or from outside the dialog, stops, resets and
        // releases the player; if any of those calls throws, the field is set to null instead.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    player.stop();
                    player.reset();
                    player.release();
                } catch (Exception e2) {
                    player = null;
                }
            }
        });
    }
}
