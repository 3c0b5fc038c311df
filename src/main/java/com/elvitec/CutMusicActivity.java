/*
 * Plays the audio file named by the "audio" extra on a loop and lets the user choose a start and
 * end second, then returns the path and both seconds to the caller. onCreate empties and recreates
 * the music background folder, builds the header through setupTrimControls, and prepares the
 * player synchronously. It then sizes the range bar so its ticks run from 0 to the track length in
 * whole seconds. startSec and endSec are shared by the range bar listener, the TRIM button and
 * onResume. A bottom seek bar works in milliseconds, and onPause, onResume and onDestroy pause,
 * restart and release the single player.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;

import java.io.File;
import java.io.IOException;

public class CutMusicActivity extends Activity {
    FrameLayout rootLayout;
    MediaPlayer mediaPlayer;
    String audioPath;
    SeekBar seekBar;
    /**
     * Whole seconds, not milliseconds; both stay 0 until the player is prepared, and endSec then
     * becomes the full track length so an untouched range keeps the whole file.
     */
    int startSec = 0;
    int endSec = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cut_audio);
        String trimmedMusicDir = AppPaths.getMusicBackgroundDir();
        // Deleting the folder and then recreating the app directories leaves it present but empty.
        MediaUtils.deleteRecursively(new File(trimmedMusicDir));
        AppPaths.createAppDirectories();
        audioPath=this.getIntent().getStringExtra("audio");
        rootLayout= findViewById(R.id.layoutRoot);
        // A square of 70% of screen width, e.g. 1080 px wide gives 756 x 756.
        ImageView circleMusic=BitmapUtil.
                createCenterImageView(this,0,0, (int) (MenuActivity.screenWidth*0.7),(int)(MenuActivity.screenWidth*0.7));
        circleMusic.setBackgroundResource(R.drawable.cirle_music);
        rootLayout.addView(circleMusic);

        // Must run after rootLayout is assigned, because it adds the top bar to it.
        setupTrimControls();
        final RangeBar rangebar = findViewById(R.id.rangebar);
        // Full width, 20% of screen height, lifted by 10% so it sits above the seek bar strip,
        // which takes the bottom 10%.
        FrameLayout.LayoutParams layoutParamsRange=new FrameLayout.LayoutParams(MenuActivity.screenWidth ,(int)(MenuActivity.screenHeight*0.2));
        layoutParamsRange.gravity=Gravity.BOTTOM;
        layoutParamsRange.bottomMargin=(int)(MenuActivity.screenHeight*0.1);
        rangebar.setLayoutParams(layoutParamsRange);
        // Create and start MediaPlayer
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            // prepare() blocks until the source is ready; an unreadable file throws IOException,
            // handled below.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
            rangebar.setTickStart(0);
            // Integer division drops the remainder, e.g. 125,700 ms gives an end tick of 125.
            rangebar.setTickEnd(mediaPlayer.getDuration() / 1000);
            startSec = 0;
            endSec = mediaPlayer.getDuration() / 1000;
        }
        catch (IOException e) {
            Toast.makeText(this, "Don't support format", Toast.LENGTH_SHORT).show();
            finish();
            // Leaves onCreate so no listeners or seek bar are built for a player that could not
            // load.
            return;
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startProgressTimer();
            }
        });
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin indices are used as seconds, and seekTo takes milliseconds, so left pin 12
                // seeks to 12,000 ms.
                mediaPlayer.seekTo(leftPinIndex * 1000);
                startSec = leftPinIndex ;
                endSec = rightPinIndex ;
            }


        });
        FrameLayout layoutSeekBar=new FrameLayout(this);
        layoutSeekBar.setBackgroundColor(Color.parseColor("#e5c6b8"));
        // The bottom strip is 10% of screen height and holds the background image and the seek
        // bar.
        FrameLayout.LayoutParams layoutParamsSeekBar=new FrameLayout.LayoutParams(MenuActivity.screenWidth,(int)(MenuActivity.screenHeight*0.1));
        layoutParamsSeekBar.gravity=Gravity.BOTTOM;
        layoutSeekBar.setLayoutParams(layoutParamsSeekBar);
        rootLayout.addView(layoutSeekBar);
        FrameLayout layoutPlay= BitmapUtil.createFrameLayout(this,0,0, MenuActivity.screenWidth,(int)(MenuActivity.screenHeight*0.1));
        layoutPlay.setBackgroundResource(R.drawable.vuza_music);
        layoutSeekBar.addView(layoutPlay);
        seekBar = new SeekBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MenuActivity.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        seekBar.setLayoutParams(params);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
        layoutSeekBar.addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps calls to setProgress from progressUpdater from seeking the player
                // back onto its own position.
                if (mediaPlayer != null && fromUser) {
                    // Progress is in milliseconds, because progressUpdater sets the maximum to
                    // getDuration().
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    private Handler handler=new Handler();
    /**
     * Each pass copies the player's position and duration into the seek bar, then reposts itself
     * after 1 ms. Once mediaPlayer is null, it clears every queued job so the loop ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(handler == null) return;

            // Update seek bar while playing
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekBar.setMax(mediaPlayer.getDuration());

                handler.postDelayed(this, 1);
            } else if (handler != null) {
                // remove pending jobs
                handler.removeCallbacksAndMessages(null);
            }
        }
    };
    /**
     * Queues the first pass of progressUpdater after 10 ms; later passes reschedule themselves.
     */
    private void startProgressTimer() {
        handler.postDelayed(progressUpdater, 10);
    }
    /**
     * Builds the top bar: a Back icon that closes without a result, a title, and a TRIM button on
     * the right that returns the chosen range.
     */
    public void setupTrimControls() {
        FrameLayout layoutTrim = MediaUtils.createTopFrameLayout(this, 0, 0, MenuActivity.screenWidth, (int) (0.08*(MenuActivity.screenHeight)));
        layoutTrim.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(layoutTrim);

        ImageView imgBack = new ImageView(this);
        imgBack.setBackgroundResource(R.drawable.back_change);
        MediaUtils.setLabel(imgBack, "Back");
        // A square icon 6.5% of screen height wide, indented by 1/40 of screen width.
        FrameLayout.LayoutParams backparams = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight*0.065), (int) (MenuActivity.screenHeight*0.065));
        backparams.gravity = Gravity.CENTER_VERTICAL;
        backparams.leftMargin = MenuActivity.screenWidth/40;

        imgBack.setLayoutParams(backparams);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutTrim.addView(imgBack);

        TextView titleView = new TextView(this);
        titleView.setText("Trim Music");
        // Below API 23 only the overload that takes a Context exists.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        titleView.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = (int) (MenuActivity.screenWidth*0.2);
        titleView.setLayoutParams(params);
        layoutTrim.addView(titleView);

        // Width is 16% of screen height; height matches the 8% bar.
        FrameLayout trimButton = BitmapUtil.createRightFrame(this, 0, 0, (int) (MenuActivity.screenHeight*0.16),(int) (0.08*(MenuActivity.screenHeight)));
        trimButton.setBackgroundColor(Color.parseColor("#069bad"));
        layoutTrim.addView(trimButton);

        TextView trimText = new TextView(this);
        trimText.setText("TRIM");
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            trimText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            trimText.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        trimText.setTextColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        trimText.setLayoutParams(params2);
        trimButton.addView(trimText);

        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the source path, not a cut file, with "start_sec" and "end_sec" in whole
                // seconds, so the caller does the trimming.
                Intent intent=new Intent();
                intent.putExtra("trim_link",audioPath);
                intent.putExtra("start_sec",startSec);
                intent.putExtra("end_sec",endSec);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing frees the player's resources, and clearing the handler drops any queued
        // progress update.
        if(mediaPlayer != null) mediaPlayer.release();
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mediaPlayer != null) {
            mediaPlayer.start();
            // Restarts playback and jumps to the range start, e.g. startSec 12 seeks to 12,000 ms.
            // This also runs right after onCreate, when startSec is 0.
            mediaPlayer.seekTo(startSec * 1000);
        }
    }
}
