/*
 * Fills a closed polygon through the given points with one color over a transparent view. The path
 * is built once in the constructor, so later changes to the points list are not drawn.
 */
package com.elvitec.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.List;

public class PathClipView extends FrameLayout {

	List<Point> points;
	int color;
	Path path;
	Paint paint;
	int offset=0;

	public PathClipView(Context context, List<Point> points,int color) {
		super(context);
		setBackgroundColor(0x0);
		this.points = points;
		this.color = color;
		paint = new Paint();
		path = new Path();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// The first point starts the path, so an empty list throws here; close() joins the last
		// point back to the first.
		path.moveTo(points.get(0).x, points.get(0).y);
		for(int i=1; i<points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		path.close();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null) {
			return;
		}
		paint.setColor(color);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.drawPath(path, paint);
		canvas.clipPath(path);
		canvas.restore();
	}
}
