/*
 * Builds a full-screen list of photo frames: a black title bar, a two-column grid and a bottom
 * banner ad, all placed in the root layout by pixel fractions of the display. One frames list
 * feeds the grid's adapter. It is filled first with ten bundled frames, then with downloaded
 * frames from the border theme directory, and is then handed to a RunSimpleModTask. The static
 * adapter stays reachable from other code until this screen is destroyed.
 */
package com.elvitec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvitec.adapter.FrameAdapter;
import com.elvitec.adapter.FrameItem;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

public class ListFrameActivity extends Activity {

	GridView gridView;

	/**
	 * The adapter and RunSimpleModTask receive this same list, so items added here show up in the
	 * grid after notifyDataSetChanged.
	 */
	ArrayList<FrameItem> frames = new ArrayList<FrameItem>();

	AdView adView;

	int screenWidth, screenHeight;

	FrameLayout rootLayout;

	/**
	 * Static, so it can outlive this activity; onDestroy clears it only when it still belongs to
	 * this screen's grid.
	 */
	public static FrameAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.list_frame_layout);

		rootLayout = findViewById(R.id.layoutRoot);

		rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

		Display display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();

		screenHeight = display.getHeight();

		FrameLayout topLayout = MediaUtils.createTopFrameLayout(this, 0, 0,
				screenWidth, (int) (screenHeight * 0.07));
		topLayout.setBackgroundColor(Color.parseColor("#000000"));

		TextView txtTop = MediaUtils.createCenteredTextView(this, 0, 0,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		txtTop.setTextColor(Color.WHITE);
		txtTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		txtTop.setText("Photo Frames");
		topLayout.addView(txtTop);

		rootLayout.addView(topLayout);

		gridView = new GridView(this);

		// The grid starts under the 7% title bar and takes 88% of the height, leaving the rest for
		// the ad. On a 1920-pixel-tall screen: margin 134, height (int) 1689.6 = 1689, and 97
		// pixels remain below.
		FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight
						- screenHeight * 0.12));
		gridParams.gravity = Gravity.TOP;
		gridParams.topMargin = (int) (screenHeight * 0.07);
		gridView.setLayoutParams(gridParams);

		gridView.setNumColumns(2);

		rootLayout.addView(gridView);

		adView = new AdView(this, AppConfig.adPlacementId,
				AdSize.BANNER_HEIGHT_50);

		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adParams.gravity = Gravity.BOTTOM;

		adView.setLayoutParams(adParams);

		rootLayout.addView(adView);

		adView.loadAd();

		// Both size arguments are half the screen width, for example 540 and 540 on a
		// 1080-pixel-wide display.
		adapter = new FrameAdapter(this, frames, screenWidth / 2,
				screenWidth / 2);

		gridView.setAdapter(adapter);

		// The adapter is set before loading, so the notifyDataSetChanged calls in
		// loadDownloadedFrames reach it. Bundled frames are listed ahead of downloaded ones.
		loadFrames();

		loadDownloadedFrames();

		new RunSimpleModTask(this, frames).execute(new String[0]);
	}

	public void loadFrames() {
		// Adds bother1.png through bother10.png, each paired with its icon_ name.
		for(int i = 1; i <= 10; i++){
			frames.add(new FrameItem("bother" + i +".png", "icon_bother" + i +".png", 0, 0, 0, 0));
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (gridView.getAdapter() == adapter) adapter = null; // a newer Photo Frames screen may own it already
		super.onDestroy();
	}

	public void loadDownloadedFrames() {
		String strDir = AppPaths.getBorderThemeDir();

		File themeDir = new File(strDir);

		// Creates the directory if it is absent. listFiles can still return null, which the check
		// below handles.
		themeDir.mkdir();

		File[] themeFiles = themeDir.listFiles();

		int maxWidth = screenWidth;

		// Icons are decoded at 20% of the width capped at 1080, so at most 216 pixels.
		if (maxWidth > 1080)
			maxWidth = 1080;

		if (themeFiles != null && themeFiles.length > 0) {
			for (int i = 0; i < themeFiles.length; i++) {
				String strFrameName = themeFiles[i].getName();

				// Skips icon files and any name containing "icon".
				if (strFrameName.contains("icon"))
					continue;

				if (MediaUtils.assetExists(this, "bother/" + strFrameName))
					continue; // a bundled frame, listed by loadFrames

				// Keeps only names containing ".png" or ".jpg".
				if (!strFrameName.contains(".png") && !strFrameName.contains(".jpg")) {
					continue;
				}
				{
					// Frames whose icon cannot be loaded are removed together with their icons
					File iconFile = new File(AppPaths.getBorderThemeFile("icon_" + strFrameName));
					Bitmap icon = BitmapUtil.loadScaledBitmap(iconFile, (int)(maxWidth * 0.2));

					if (icon != null) {
						frames.add(new FrameItem(themeFiles[i].getName(),
								"icon_" + themeFiles[i].getName(), 0, 0, 0, 0));
						adapter.notifyDataSetChanged();
					} else {
						// Strips the extension for the "_tst" icon name, so "rose.png" also
						// removes icon_rose_tst.
						String strPlainName = themeFiles[i].getName()
								.replace(".png", "").replace(".jpg", "");
						MediaUtils
								.deleteRecursively(new File(themeFiles[i]
										.getPath()));
						MediaUtils.deleteRecursively(new File(AppPaths
								.getBorderThemeFile("icon_"
										+ strFrameName)));
						MediaUtils.deleteRecursively(new File(AppPaths
								.getBorderThemeFile("icon_"
										+ strPlainName + "_tst")));
					}
				}
			}
		}
	}
}
