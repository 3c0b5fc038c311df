/*
 * Full-screen view of theme video items in a grid under a dark title bar, with a banner ad at the
 * bottom. The grid starts hidden behind a spinning loading image. A ThemeAniGridTask is started
 * with the same items list, grid and loading frame that the adapter uses. screenWidth,
 * screenHeight and themeAdapter are static so other classes can reach them, and each onCreate
 * overwrites them.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvitec.adapter.FrameItem;
import com.elvitec.adapter.VideoGridAdapter;

import java.util.ArrayList;

public class ThemeAniActivity extends Activity {
	GridView gridView;
	public static int screenWidth, screenHeight;
	public static VideoGridAdapter themeAdapter;
	ArrayList<FrameItem> items = new ArrayList<>();
	FrameLayout loadingFrame;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		gridView = findViewById(R.id.grid);
		// The grid fills 90% of the height below a 6% header, so a 1080x1920 screen gives a
		// 1080x1728 grid starting at y 115.
		FrameLayout.LayoutParams lstGridParams = new FrameLayout.LayoutParams(screenWidth, (int) (0.9 * screenHeight));
		lstGridParams.topMargin = (int) (0.06 * screenHeight);
		lstGridParams.leftMargin = 0;
		gridView.setLayoutParams(lstGridParams);
		gridView.setVerticalSpacing((int) (0.01 * screenHeight));
		gridView.setHorizontalSpacing((int) (0.01 * screenHeight));
		FrameLayout rootLayout = findViewById(R.id.frameRoot);
		rootLayout.getLayoutParams().height = screenHeight;
		rootLayout.getLayoutParams().width = screenWidth;
		FrameLayout headerFrame = new FrameLayout(this);
		FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(screenWidth, (int) (0.06 * screenHeight));
		headerParams.topMargin = (int) (0.0 * screenHeight);
		headerParams.leftMargin = 0;
		headerFrame.setLayoutParams(headerParams);
		headerFrame.setBackgroundColor(Color.parseColor("#282828"));
		rootLayout.addView(headerFrame);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		TextView titleView = new TextView(this);
		titleView.setText("Theme Studio");
		titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		titleView.setLayoutParams(params);
		titleView.setTextColor(Color.WHITE);
		headerFrame.addView(titleView);
		gridView.setVisibility(View.INVISIBLE);
		loadingFrame = findViewById(R.id.frame_loading);
		// The loading frame takes the grid's own params object, so it gets the same size and
		// margins.
		loadingFrame.setLayoutParams(lstGridParams);
		ImageView loadingImage = findViewById(R.id.load_icon);
		loadingImage.getLayoutParams().width = (int) (0.3 * screenWidth);
		loadingImage.getLayoutParams().height = (int) (0.3 * screenWidth);
		// Turns 720 degrees about its centre every 4000 ms and repeats forever.
		RotateAnimation anim = new RotateAnimation(0.0f, 180.0f * 4, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(2000 * 2);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.setAnimation(anim);
		// Cells are 0.36 of the screen width and 1.3 times as tall, both truncated: a 1080 px
		// screen gives 388x505.
		themeAdapter = new VideoGridAdapter(this, items, (int) (0.36 * screenWidth), (int) (0.36 * screenWidth * 1.3));
		gridView.setAdapter(themeAdapter);
		// Started after the adapter is attached, so the task works on the list the grid already
		// shows.
		new ThemeAniGridTask(this, items, gridView, loadingFrame, true).execute();
		// A 50 dp Audience Network banner using AppConfig.adPlacementId, anchored to the bottom of
		// the root layout.
		adView = new AdView(this, AppConfig.adPlacementId, AdSize.BANNER_HEIGHT_50);
		FrameLayout.LayoutParams adViewParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		adViewParam.gravity = Gravity.BOTTOM;
		adView.setLayoutParams(adViewParam);
		rootLayout.addView(adView);
		adView.loadAd();
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		// Replaces the default back behaviour, which would report RESULT_CANCELED.
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Destroys the ad view before teardown so it releases its resources.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
}
