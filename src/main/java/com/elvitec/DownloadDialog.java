/*
 * Builds a white, title-less dialog of the given pixel size, with the progress view centred inside
 * it and a Cancel text near the bottom that dismisses it. The text view is also stored in the
 * static cancelText, so code outside this method can reach the text of the latest dialog.
 */
package com.elvitec;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.view.DownloadProgressView;

// the download's dialog: its progress and a text that cancels it, or closes it once the download is done
public class DownloadDialog {

    /**
     * Holds only the text of the most recently created dialog; each createDialog call overwrites
     * it.
     */
    public static TextView cancelText;

    public static Dialog createDialog(Context context, DownloadProgressView progressView, int width, int height) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(width, height);
        // For a 900 by 600 dialog, the progress view is 810 by 300 and centred.
        layout.addView(MediaUtils.place(progressView, Gravity.CENTER, 0, 0, width * 9 / 10, height / 2));
        // With bottom gravity, the y of height / 10 becomes a bottom margin, for example 60 px in
        // a 600-high dialog.
        cancelText = MediaUtils.place(new TextView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height / 10, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cancelText.setText("Cancel");
        cancelText.setTextColor(Color.parseColor("#069bad"));
        cancelText.setTextSize(20);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only dismisses the dialog; it does not touch the progress view.
                dialog.dismiss();
            }
        });
        layout.addView(cancelText);
        return dialog;
    }
}
