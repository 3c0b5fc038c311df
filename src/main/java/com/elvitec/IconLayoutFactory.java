/*
 * Computes where an icon sits inside a square of baseSize pixels and returns the FrameLayout
 * params in a PlacedView, together with their width, height and left and top margins. For numbers
 * 10 and above, both methods read a border-theme file named icon_bother<number>_tst that holds
 * colon-separated ratios of baseSize. buildIconParams gives every number below 10 the full square
 * at the top-left corner. buildIconLayout uses fixed ratios for numbers 1 to 10, and its rule for
 * 10 replaces any file result.
 */
package com.elvitec;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.elvitec.bitmaputil.MediaUtils;

public class IconLayoutFactory {

	public static PlacedView buildIconParams(Context context, int iconNumber, int baseSize, int size) {
		// Fallback when the file is missing or unreadable: a baseSize square with no gravity or
		// margins set.
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(baseSize, baseSize);
		if (iconNumber >= 10) {
			String iconSizeData = MediaUtils.readFile(context, AppPaths.getBorderThemeFile("icon_bother" + iconNumber + "_tst"));
			if (iconSizeData != null) {
				// Fields are width:height:left:top ratios, so "0.5:0.6:0.1:0.2" with baseSize 400
				// gives a 200x240 icon at left 40, top 80. A short or non-numeric string throws
				// before the params are replaced, and the catch keeps the fallback.
				String[] sizes = iconSizeData.split(":");
				try {
					float relativeWidth = Float.parseFloat(sizes[0]);
					float relativeHeight = Float.parseFloat(sizes[1]);
					float leftRatio = Float.parseFloat(sizes[2]);
					float topRatio = Float.parseFloat(sizes[3]);
					iconParams = new FrameLayout.LayoutParams((int) (baseSize * relativeWidth), (int) (baseSize * relativeHeight));
					try {
						iconParams.gravity = Gravity.TOP | Gravity.LEFT;
						iconParams.leftMargin = (int) (baseSize * leftRatio);
						iconParams.topMargin = (int) (baseSize * topRatio);
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
			}
		} else {
			// Covers every number below 10, including 0 and negatives.
			iconParams = new FrameLayout.LayoutParams(baseSize, baseSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = 0;
			iconParams.topMargin = 0;
		}
		return new PlacedView(iconParams, iconParams.width, iconParams.height, iconParams.leftMargin, iconParams.topMargin);
	}
	
	public static PlacedView buildIconLayout(Context context, int iconNumber, int baseSize, int size) {
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(baseSize, baseSize);
		// Same file lookup as buildIconParams. Numbers above 10 keep its result, but 10 itself is
		// overwritten below.
		if (iconNumber >= 10) {
			String iconSizeData = MediaUtils.readFile(context, AppPaths.getBorderThemeFile("icon_bother" + iconNumber + "_tst"));
			if (iconSizeData != null) {
				String[] sizes = iconSizeData.split(":");
				try {
					float relativeWidth = Float.parseFloat(sizes[0]);
					float relativeHeight = Float.parseFloat(sizes[1]);
					float leftRatio = Float.parseFloat(sizes[2]);
					float topRatio = Float.parseFloat(sizes[3]);
					iconParams = new FrameLayout.LayoutParams((int) (baseSize * relativeWidth), (int) (baseSize * relativeHeight));
					try {
						iconParams.gravity = Gravity.TOP | Gravity.LEFT;
						iconParams.leftMargin = (int) (baseSize * leftRatio);
						iconParams.topMargin = (int) (baseSize * topRatio);
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
			}
		}
		// Each check tests a different value, so at most one runs. A number of 0 or less matches
		// none and keeps the baseSize square with no gravity.
		if (iconNumber == 10) {
			int iconSize = (int) (baseSize * 0.7);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.14F);
			iconParams.topMargin = (int) (baseSize * 0.24F);
		}
		if (iconNumber == 9) {
			int iconSize = (int) (baseSize * 0.65);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.20F);
			iconParams.topMargin = (int) (baseSize * 0.10);
		}
		if (iconNumber == 8) {
			int iconSize = (int) (baseSize * 0.73);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.12F);
			iconParams.topMargin = (int) (baseSize * 0.13F);
		}
		if (iconNumber == 7) {
			int iconSize = (int) (baseSize * 0.73);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.10);
			iconParams.topMargin = (int) (baseSize * 0.12);
		}
		if (iconNumber == 6) {
			int iconSize = (int) (baseSize * 0.60);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.25F);
			iconParams.topMargin = (int) (baseSize * 0.12F);
		}
		if (iconNumber == 5) {
			// With baseSize 200 this gives a 150 px square at left 30, top 22; the casts truncate
			// toward zero.
			int iconSize = (int) (baseSize * 0.75);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.15);
			iconParams.topMargin = (int) (baseSize * 0.11);
		}
		if (iconNumber == 4) {
			int iconSize = (int) (baseSize * 0.735);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.2F);
			iconParams.topMargin = (int) (baseSize * 0.04F);
		}
		if (iconNumber == 3) {
			int iconSize = (int) (baseSize * 0.83);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.35F);
			iconParams.topMargin = (int) (baseSize * 0.08F);
		}
		if (iconNumber == 2) {
			int iconSize = (int) (baseSize * 0.8);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.leftMargin = (int) (baseSize * 0.25F);
			iconParams.topMargin = (int) (baseSize * 0.10F);
		}
		if (iconNumber == 1) {
			int iconSize = (int) (baseSize * 0.6);
			iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconParams.gravity = Gravity.TOP | Gravity.LEFT;
			iconParams.topMargin = (int) (baseSize * 0.12F);
			iconParams.leftMargin = (int) (baseSize * 0.27F);
		}
		return new PlacedView(iconParams, iconParams.width, iconParams.height, iconParams.leftMargin, iconParams.topMargin);
	}

}
