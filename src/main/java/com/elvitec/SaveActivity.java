/*
 * Shows a finished video full screen so the user can preview and share it, with ads around it.
 * onCreate reads the video path from the launching intent and stores the screen size in static
 * fields. It then builds three stacked regions in code: a header, a square video player one screen
 * width tall, and a share bar. Last, it adds a banner and loads an interstitial. Every size and
 * margin is a fraction of the screen size, so the measuring must happen before the setup methods.
 * onDestroy frees both ads, stops playback and strips the view tree.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;

import java.io.File;

@SuppressWarnings("deprecation")
public class SaveActivity extends Activity implements InterstitialAdListener{

	//Screen info
	public static int screenWidth;
	public static int screenHeight;
	
	VideoView videoView;
	FrameLayout videoLayout;
	FrameLayout rootLayout;
	MediaController mediaController;
	String videoPath;
	AdView bannerAd;
	private InterstitialAd interstitialAd;
	/**
	 * Position in milliseconds applied once the video is prepared: at 0 playback starts at once,
	 * any other value leaves the player paused there.
	 */
	private int seekPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//HIDE STATUS BAR
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_activity);
		
		rootLayout = findViewById(R.id.layout_root);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Path passed by the caller under KEY_LINK_VIDEO; it is used both for playback and for the
		// Uri of the shared file.
		videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
		
		// Views added to the root later draw over earlier ones, so the banner added last sits on
		// top; if the file is missing, setupVideoPlayer calls finish(), which only schedules
		// closing, so the rest of onCreate still runs.
		setupVideoPlayer();
		setupHeaderAndShare();
		loadInterstitialAd();
	
		// Create an ad.
            bannerAd = new AdView(this, AppConfig.adPlacementId, AdSize.BANNER_HEIGHT_50);

		// Add the ad view to your activity layout
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		// On a 1080x1920 screen the header ends at 153, the square video ends at 1233, and the
		// banner's top is 1080 + 326 = 1406.
		params.topMargin = (int) (screenWidth + 0.17*screenHeight);
		bannerAd.setLayoutParams(params);
		rootLayout.addView(bannerAd);

		// Request an ad
		bannerAd.loadAd();
	}

	@Override
     public void onAdLoaded(Ad ad) {
	// Only the interstitial registers this activity as its listener, so this fires when the
	// interstitial has loaded and shows it straight away.
	interstitialAd.show();
		}
	private void loadInterstitialAd() {
	        // Called once from onCreate, so each instance requests one interstitial.
	        interstitialAd = new InterstitialAd( this, AppConfig.otherPlacementId);
		interstitialAd.setAdListener( this );
            // Load a new interstitial.
            interstitialAd.loadAd();
        }

	@Override
	protected void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		    }
		if (interstitialAd != null){
		       interstitialAd.destroy();
		    }
		super.onDestroy();
		// releaseViews walks the tree from the root so drawables and parents stop holding
		// references to this screen's views.
		videoView.stopPlayback();
		releaseViews(rootLayout);
	}
	
	/**
	 * Recursively drops references in a view tree: it clears each background's callback so the
	 * drawable no longer points at its view, and it empties ImageViews. For ViewGroups that are
	 * not adapter views it visits every child before removing them all. A null view returns at
	 * once, and adapter views keep their children.
	 */
	protected void releaseViews( View v ) {
	    if( v == null )
	        return;

	    if( v.getBackground() != null )
	        v.getBackground().setCallback( null );

	    if( v instanceof ImageView ) {
	        ImageView imv = (ImageView) v;
	        imv.setImageDrawable( null );
	    }

	    if( v instanceof ViewGroup && !(v instanceof AdapterView) ) {
	        ViewGroup vg = (ViewGroup) v;
	        for( int i = 0; i < vg.getChildCount(); i++ )
	            releaseViews( vg.getChildAt( i ) );

	        if( !(v instanceof AbsSpinner) && !(v instanceof AbsListView) )
	            vg.removeAllViews();
	    }
	}
	

	@Override
	public void onBackPressed() {
		Intent homeIntent = new Intent(this, MenuActivity.class);
		// NEW_TASK with CLEAR_TASK replaces the whole task with the menu, so this screen and
		// everything below it close without calling super.onBackPressed.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
		
	}
	
	public void setupHeaderAndShare(){
		//HEADER CONTAINER
		int height = (int) (0.08*screenHeight);
		FrameLayout headerLayout = MediaUtils.createTopFrameLayout(this,	0, 0, screenWidth, height);
		headerLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
		rootLayout.addView(headerLayout);
		//Back button
		ImageView backButton = new ImageView(this);
		backButton.setBackgroundResource(R.drawable.back_change);
		MediaUtils.setLabel(backButton, "Back");
		// The back icon is a square 6.5% of the screen height on each side, with a left margin of
		// a fortieth of the width.
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams((int)(0.065*screenHeight), (int)(0.065*screenHeight));
		backParams.gravity = Gravity.CENTER_VERTICAL;
		backParams.leftMargin = screenWidth/40;
		backButton.setLayoutParams(backParams);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(SaveActivity.this, MenuActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
			}
		});
		headerLayout.addView(backButton);
		//Title label
		TextView saveLabel = new TextView(this);
		saveLabel.setText("Preview & Share");
		// The setTextAppearance(int) overload exists only from API 23; older versions need the
		// Context overload.
		if (Build.VERSION.SDK_INT < 23) {
			saveLabel.setTextAppearance(this, android.R.style.TextAppearance_Large);
		} else {
			saveLabel.setTextAppearance(android.R.style.TextAppearance_Large);
		}
		saveLabel.setTextColor(Color.parseColor("#4d4d4d"));
		FrameLayout.LayoutParams saveLabelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveLabelParams.gravity = Gravity.CENTER;
		saveLabel.setLayoutParams(saveLabelParams);
		headerLayout.addView(saveLabel);
		
		saveLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//SHARE CONTAINER
		int shareHeight = (int) (0.08*screenHeight + screenWidth);
		FrameLayout shareLayout = BitmapUtil.createFrameLayout(this,	0, shareHeight, screenWidth, (int)(0.12*screenHeight));
		shareLayout.setBackgroundColor(Color.parseColor("#e9f3f4"));
		rootLayout.addView(shareLayout);
		
		//Share Button
		ImageView shareButton = BitmapUtil.createImageView(this, 0, 0, (int)(0.1*screenHeight), (int)(0.1*screenHeight));
		shareButton.setImageResource(R.drawable.icon_share_change);
		MediaUtils.setLabel(shareButton, "Share");

		shareLayout.addView(shareButton);
		
		//Share
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("video/*");
				String shareBody = "Here is the share content body";
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				// The video goes out as a file Uri built from videoPath, and the chooser asks the
				// user for the receiving app each time.
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File((videoPath))));
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});
	}
	
	public void setupVideoPlayer(){
		// IMAGE LAYOUT
		int height = (int) (0.08*screenHeight);
		// The video region is a square one screen width on each side, placed just under the
		// header.
		videoLayout = MediaUtils.createTopFrameLayout(	this, 0, height, screenWidth, screenWidth);
		rootLayout.addView(videoLayout);
		// Video View to play preview
		videoView = MediaUtils.createCenteredVideoView(	this, 0, 0,	screenWidth, screenWidth);
		videoLayout.addView(videoView);

		// The controller is built once and bound to the VideoView, so its play and seek controls
		// drive this player.
		if (mediaController == null) {
			mediaController = new MediaController(
					this) {};
			mediaController.setAnchorView(videoView);
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
		}
		
		//Check if file doesn't exist
        if (!MediaUtils.fileExists(videoPath)) {
        	// With no file the screen closes after a toast; returning here skips setting the path
        	// and the prepared listener.
        	Toast.makeText(this, "Video can't load", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once prepared, the clip loops and the controls appear, and the stored position
				// is applied before choosing between playing and staying paused.
				mp.setLooping(true);
				mediaController.show();
				mediaController.setEnabled(true);
				videoView.seekTo(seekPosition);
	        
				if (seekPosition == 0) {
					videoView.start();
				} else {

					videoView.pause();
					mp.pause();
				}
			}
		});
	}

	@Override
	public void onError(Ad ad, AdError error) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
	
	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}
}
