/*
 * Shows a looping square video above a bar of six tool labels, and routes each tap through onTool.
 * The static editState records the slideshow, current video, music and effect paths, and the other
 * steps read and update it. Processing runs ffmpeg commands one after another through runCommands;
 * its last output, if that file was written, becomes editState.videoPath and is replayed. Duration
 * rebuilds the slideshow from the input images, Effect fetches a list off the main thread and
 * blends the chosen effect, Music takes its new video from ListMusicActivity's result, and Save
 * copies the current video before opening SaveActivity.
 */
package com.elvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elvitec.adapter.FileDownloadTask;
import com.elvitec.bitmaputil.FileRecord;
import com.elvitec.bitmaputil.MediaInfo;
import com.elvitec.bitmaputil.MediaUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

// the slideshow's editor: plays the current video and changes its duration, music and effect
public class EditVideoActivity extends Activity {

    /**
     * Static, so other screens can read what this activity sets; onCreate replaces it with a fresh
     * ItemData each time the activity is created.
     */
    public static ItemData editState;

    /**
     * Request codes for the screens this activity opens; onActivityResult acts only on
     * musicRequest.
     */
    final int musicRequest = 1;
    final int themeRequest = 2;
    final int frameRequest = 3;

    VideoView videoView;
    ProgressDialog progressDialog;
    /**
     * Seconds shown per photo. It is 1 when the intent carries no KEY_DURATION, and it decides
     * which entry of the duration list is marked.
     */
    float duration;
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#282828"));
        setContentView(rootLayout);
        // Sizes are in pixels: the video is a screenWidth square, and the tool bar is a tenth of
        // the screen height.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        String video = getIntent().getStringExtra("KEY_LINK_VIDEO");
        duration = getIntent().getFloatExtra("KEY_DURATION", 1);
        editState = new ItemData();
        editState.slideshowPath = video;
        editState.videoPath = video;

        // Under centre gravity, the negative y becomes a negative top margin, which lifts the
        // square by a tenth of the screen height, the height of the tool bar.
        videoView = MediaUtils.createCenteredVideoView(this, 0, -screenHeight / 10, screenWidth, screenWidth);
        rootLayout.addView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the current result replaying until playVideo swaps in another
                // file.
                mp.setLooping(true);
            }
        });

        LinearLayout tools = MediaUtils.createBottomLeftLinearLayout(this, 0, 0, screenWidth, screenHeight / 10);
        rootLayout.addView(tools);
        String[] names = {"Duration", "Music", "Effect", "Theme", "Frame", "Save"};
        for (final String name : names) {
            TextView tool = new TextView(this);
            tool.setText(name);
            tool.setTextColor(Color.WHITE);
            tool.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives each of the six labels an equal sixth of the bar.
            tools.addView(tool, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // name is captured per iteration, so each listener passes its own label.
                    onTool(name);
                }
            });
        }
        playVideo();
    }

    /**
     * Matches on the same strings as the names array, so renaming a label means changing both
     * places; an unknown name does nothing.
     */
    void onTool(String name) {
        if (name.equals("Duration")) showDurationDialog();
        if (name.equals("Music")) startActivityForResult(new Intent(this, ListMusicActivity.class), musicRequest);
        if (name.equals("Effect")) new EffectListTask().execute();
        if (name.equals("Theme")) startActivityForResult(new Intent(this, ThemeAniActivity.class), themeRequest);
        if (name.equals("Frame")) startActivityForResult(new Intent(this, ThemeActivity.class), frameRequest);
        if (name.equals("Save")) saveVideo();
    }

    void playVideo() {
        // Always plays editState.videoPath, so callers must update that path before calling.
        videoView.setVideoPath(editState.videoPath);
        videoView.start();
    }

    void saveVideo() {
        // The output directory is created first because Files.copy fails when the target's parent
        // is missing; REPLACE_EXISTING overwrites a file that already has that name.
        String output = AppPaths.getOutputFile(".mp4");
        try {
            MediaUtils.ensureDir(AppPaths.getOutputDir());
            Files.copy(new File(editState.videoPath).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Any failure, including a missing source video, ends with this toast and does not
            // open SaveActivity.
            Toast.makeText(this, "Can't save video", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("KEY_LINK_VIDEO", output);
        startActivity(intent);
    }

    void showDurationDialog() {
        final ArrayList<FileRecord> records = new ArrayList<>();
        // Offers 1 to 5 seconds and marks the entry equal to the truncated duration: 2.5 marks "2
        // s", and 7 marks none.
        for (int i = 1; i <= 5; i++) records.add(new FileRecord(i + " s", i == (int) duration));
        ListView listView = new ListView(this);
        listView.setAdapter(new DurationAdapter(this, records));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Seconds per photo").setView(listView).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position 0 is "1 s", so position + 1 gives the seconds.
                duration = position + 1;
                String output = AppPaths.getOutputTempFile("temp_basic.mp4");
                // duration is a float, so for "2 s" the string reads -framerate 1/2.0, which shows
                // each image for two seconds; the output is 13 fps at 480x480.
                String command = "-framerate 1/" + duration + " -start_number 0 -i " + AppPaths.getInputImagePattern()
                        + " -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p -vf scale=480x480 " + output;
                // The rebuilt slideshow has no music or effect, so both are cleared; videoPath
                // changes only after the command finishes and its file exists.
                editState.musicPath = null;
                editState.effect = null;
                editState.slideshowPath = output;
                // A single-command chain, starting at index 0.
                runCommands(new ArrayList<>(Arrays.asList(command)), 0, output);
            }
        });
    }

    // runs the space-separated commands in turn, then plays their last output
    void runCommands(final ArrayList<String> commands, final int index, final String output) {
        // One dialog serves the whole chain: it is created only when none is showing, and it is
        // dismissed and cleared only after the last command.
        if (progressDialog == null) progressDialog = ProgressDialog.show(this, "Processing..", "", true);
        try {
            FfmpegLoader.getInstance(this);
            // Arguments are split on single spaces, so no path or value inside a command may
            // contain a space.
            FfmpegLoader.ffmpeg.execute(commands.get(index).split(" "), new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String line) {
                    if (progressDialog != null) progressDialog.setMessage("Processing\n" + line);
                }

                @Override
                public void onSuccess(String out) {
                }

                @Override
                public void onFailure(String out) {
                    // A failure only shows a toast; onFinish still follows, so the chain moves on
                    // to the next command.
                    Toast.makeText(EditVideoActivity.this, "Can't process video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Recursion runs the next index while the dialog stays up; with three
                    // commands, only the finish of index 2 dismisses the dialog and plays the
                    // result.
                    if (index + 1 < commands.size()) {
                        runCommands(commands, index + 1, output);
                        return;
                    }
                    if (progressDialog != null) progressDialog.dismiss();
                    progressDialog = null;
                    // If the last command wrote no file, videoPath keeps its old value and the old
                    // video replays.
                    if (MediaUtils.fileExists(output)) editState.videoPath = output;
                    playVideo();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another ffmpeg command is still running, this one is not started and the chain
            // ends here.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, "Can't process video", Toast.LENGTH_SHORT).show();
        }
    }

    // blends the effect video into the current video
    void applyEffect(MediaInfo effect) {
        // The blend reads editState.videoPath, so the effect goes over whatever video is currently
        // playing.
        editState.effect = effect;
        String output = AppPaths.getOutputTempFile("effect.mp4");
        runCommands(CommandBuilder.buildBlendCommands(editState.videoPath, output, effect), 0, output);
    }

    // the server's effect videos: one on the device is applied, another is downloaded first
    public class EffectListTask extends AsyncTask<Void, Void, ArrayList<MediaInfo>> {

        /**
         * Runs off the main thread because it reads from the network.
         */
        @Override
        protected ArrayList<MediaInfo> doInBackground(Void... params) {
            try {
                // Expects a JSON array of objects with name and duration; any network, parse or
                // missing-key error returns null for the whole list, never a partial list.
                JSONArray list = new JSONArray(MediaUtils.readUrl(AppPaths.getEffectVideoListUrl()));
                ArrayList<MediaInfo> effects = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    effects.add(new MediaInfo(o.getString("name"), o.getInt("duration")));
                }
                return effects;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<MediaInfo> effects) {
            // null means the fetch failed; an empty list still opens an empty dialog.
            if (effects == null) {
                Toast.makeText(EditVideoActivity.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] names = new String[effects.size()];
            // Titles keep the order of effects, so the clicked index picks the matching MediaInfo.
            for (int i = 0; i < names.length; i++) names[i] = effects.get(i).title;
            new AlertDialog.Builder(EditVideoActivity.this).setTitle("Effect").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaInfo effect = effects.get(which);
                    // An effect already on the device is applied at once; otherwise this click
                    // only starts FileDownloadTask with the progress dialog.
                    if (MediaUtils.fileExists(AppPaths.getEffectVideoFile(effect.title))) {
                        applyEffect(effect);
                        return;
                    }
                    ProgressDialog progress = new ProgressDialog(EditVideoActivity.this);
                    progress.setMessage("Downloading file. Please wait...");
                    progress.setMax(100);
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    AppPaths.getEffectVideoDir();
                    new FileDownloadTask(EditVideoActivity.this, new View(EditVideoActivity.this), progress,
                            AppPaths.getEffectVideoUrl(effect.title), effect.title).execute();
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires all three conditions; cancelled results and other request codes are ignored.
        if (requestCode == musicRequest && resultCode == RESULT_OK && data != null) {
            editState.videoPath = data.getStringExtra("link_video");
            String audio = data.getStringExtra("linkAudio");
            // A missing or empty audio extra is stored as null, so "no music" has a single value.
            editState.musicPath = audio == null || audio.equals("") ? null : audio;
            playVideo();
        }
    }
}
