package com.elvitec.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RectangleLayouts {
	
	/**
	 * This is read once when the class loads. rectangleCorners refreshes it on each call.
	 */
	private static int defaultSize = MainMagazineActivity.frameWidth; 
	
	/**
	 * Returns the four corners of a width x height rectangle as the only
	 * entry of the list; the corner list stays empty when amount is below 1.
	 */
	public static List<List<Point>> rectangleCorners(int amount,int width, int height) {
		List<Point> rect = new ArrayList<Point>();
		defaultSize = MainMagazineActivity.frameWidth;
		if(amount >= 1) {
			rect.add(new Point(0,0));
			rect.add(new Point(width,0));
			rect.add(new Point(width,height));
			rect.add(new Point(0,height));
		}
		List<List<Point>> ret = new ArrayList<List<Point>>();
		ret.add(rect);
		return ret;
	}
	
}
