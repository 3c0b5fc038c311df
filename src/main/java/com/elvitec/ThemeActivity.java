/*
 * Shows a grid of theme items under a fixed white header. onCreate measures the screen and sizes
 * the grid, header and loading overlay as fractions of it. It then attaches an adapter over the
 * products list and starts ThemeGridTask with that list, the grid and the loading layout. The grid
 * starts hidden behind a spinning loading icon. Back returns RESULT_OK with an empty intent.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.elvitec.adapter.FrameItem;
import com.elvitec.adapter.ItemAdapter;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ThemeActivity extends Activity {
	// Screen info
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Backing list shared by productAdapter and ThemeGridTask.
	 */
	ArrayList<FrameItem> products = new ArrayList<FrameItem>();
	GridView gridView;
	FrameLayout loadingLayout;
    AdView bannerAd;
	/**
	 * Public and static, so other classes can reach the adapter of the most recently created
	 * instance.
	 */
	public static ItemAdapter productAdapter;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hide title and set fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);

		// Get screen info
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		gridView = findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		
		FrameLayout.LayoutParams gridViewParams = new FrameLayout.LayoutParams(screenWidth, (int) (0.94*screenHeight));
		// The grid sits under the 6% header and fills the other 94% of the height, e.g. a 115 px
		// offset and 1804 px height on a 1920 px tall screen.
		gridViewParams.topMargin = (int) (0.06*screenHeight);
		gridViewParams.leftMargin = 0;
		gridView.setLayoutParams(gridViewParams);
		gridView.setVerticalSpacing((int) (0.01*screenHeight));
		gridView.setHorizontalSpacing((int) (0.01*screenHeight));
		
		//ROOT LAYOUT
		FrameLayout rootLayout = findViewById(R.id.frameRoot);
	    rootLayout.getLayoutParams().height = screenHeight;
	    rootLayout.getLayoutParams().width = screenWidth;
		
	    //Header background
	    FrameLayout headerBg = new FrameLayout(this);
		FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int)(0.06*screenHeight));
		headerLayoutParams.topMargin = (int) (0.0*screenHeight);
		headerLayoutParams.leftMargin = 0;
		headerBg.setLayoutParams(headerLayoutParams);
		headerBg.setBackgroundColor(Color.parseColor("#ffffff"));
		rootLayout.addView(headerBg);
		
		//Title Caption Layout Params
		FrameLayout.LayoutParams headerCaptionParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerCaptionParams.gravity = Gravity.CENTER;
		//Title
				TextView titleTV = new TextView(this);
				titleTV.setText("Theme Studio");
				titleTV.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				titleTV.setLayoutParams(headerCaptionParams);
				titleTV.setTextColor(Color.BLACK);
				headerBg.addView(titleTV);
		// The grid starts hidden, and the loading layout reuses the grid's layout params object,
		// so it covers exactly the grid's area.
		gridView.setVisibility(View.INVISIBLE);
        
        loadingLayout = findViewById(R.id.frame_loading);
        loadingLayout.setLayoutParams(gridViewParams);
        
        ImageView loadingIcon = findViewById(R.id.load_icon);
        ViewGroup.LayoutParams iconParams = loadingIcon.getLayoutParams();
        iconParams.width = (int)(0.3*screenWidth);
        iconParams.height = (int)(0.3*screenWidth);
        // Two full turns about the icon's centre every 4 seconds, repeated without end; the icon
        // is a square 30% of the screen width on each side.
        RotateAnimation anim = new RotateAnimation(0.0f, 360*2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(4000);
        anim.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(anim);
	
	
		// Each cell is 36% of the screen width wide and 1.3 times that tall, e.g. 388 by 505 px on
		// a 1080 px wide screen.
		productAdapter = new ItemAdapter(ThemeActivity.this, products, (int)(0.36*screenWidth), (int)(0.36*screenWidth*1.3));
        gridView.setAdapter(productAdapter);
        
        // Started last, after the adapter is attached and the loading view is configured.
        new ThemeGridTask(this, products, gridView, loadingLayout, true).execute();
	}
	
	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK with an intent carrying no extras, then closes.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}
}
