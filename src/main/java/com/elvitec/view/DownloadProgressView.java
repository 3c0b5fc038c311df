/*
 * Draws a bar a tenth of the view's height, centred vertically, filled in proportion to progress
 * out of 100, with the whole-number percentage above it. setProgress stores the value and redraws.
 */
package com.elvitec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

// a bar that fills with the download's percentage
public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public DownloadProgressView(Context context) {
        super(context);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / 10f, top = (getHeight() - h) / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, top, getWidth(), top + h, paint);
        paint.setColor(Color.parseColor("#069bad"));
        canvas.drawRect(0, top, getWidth() * progress / 100, top + h, paint);
        paint.setTextSize(h * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // For a 100 px tall view the bar spans y 45 to 55, the text is 20 px and its baseline sits
        // at y 35.
        canvas.drawText((int) progress + "%", getWidth() / 2f, top - h, paint);
    }
}
