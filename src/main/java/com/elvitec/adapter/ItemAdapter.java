/*
 * Builds one grid cell for each FrameItem: a thumbnail loaded from a remote URL, covered by a
 * clickable overlay of full cell size. Tapping the overlay opens a download dialog and starts a
 * RemovingDownloadTask for the item's file. At the same time it writes two side files for the
 * frame: a text file with its size and offset values, and a PNG captured from the thumbnail view.
 * If the dialog is dismissed before the task has finished, the download is cancelled and all three
 * paths are passed to MediaUtils.deleteRecursively. Otherwise the adapter is refreshed.
 */
package com.elvitec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvitec.AppPaths;
import com.elvitec.DownloadDialog;
import com.elvitec.ImageLoaderHolder;
import com.elvitec.MenuActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.view.DownloadProgressView;

import java.io.File;
import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

    /**
     * Static, and replaced by each constructor call, so every instance uses the inflater from the
     * adapter built most recently.
     */
    private static LayoutInflater inflater = null;
    /**
     * Cell size in pixels: the cell and the overlay use both values, while the thumbnail is sized
     * from width alone.
     */
    int width, height;
    private Context context;
    private ArrayList<FrameItem> items;

    public ItemAdapter(Context context, ArrayList<FrameItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the FrameItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is not used.
        View vi = inflater.inflate(R.layout.item_frame1, null);

        final FrameLayout layout_item = vi.findViewById(R.id.layout_item);
        layout_item.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams layoutParams = layout_item.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;


        final ImageView imageView = new ImageView(context);
        // The thumbnail is a square of 85% of the cell width, pulled up and left by negative
        // margins. For example, width 200 gives a 170x170 image with a left margin of -10 and a
        // top margin of -20.
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams((int) (width * 0.85), (int) (width * 0.85));
        imageLayoutParams.leftMargin = -(int) (width * 0.05);
        imageLayoutParams.topMargin = -(int) (width * 0.1);
        imageLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setBackgroundColor(Color.RED);
        layout_item.addView(imageView);

        // Added after the thumbnail, so it is drawn on top and receives the taps.
        final ImageView overlayView = new ImageView(context);

        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(width, height);
        overlayView.setLayoutParams(overlayParams);

        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayView.setBackgroundResource(R.drawable.item_background1);
        layout_item.addView(overlayView);

        String imageUrl = AppPaths.getHoardingVinUrl(items.get(position).thumbName);
        ImageLoaderHolder.getImageLoader(context).displayImage(imageUrl, imageView, width);

        // tapping the item starts its download
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadProgressView progressView = new DownloadProgressView(context);
                // The dialog is 90% of the screen width with a 4.5:3 ratio; for example,
                // screenWidth 1080 gives 972 by 648.
                Dialog dialog = DownloadDialog.createDialog(context, progressView,
                        (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));

                dialog.show();
                progressView.setProgress(0);
                String url = AppPaths.getHoardingVinFileUrl(items.get(position).fileName);
                // The overlay is passed as the task's view, and items and position let the task
                // drop this entry from the list once the download completes.
                RemovingDownloadTask removeTask = new RemovingDownloadTask(context, items, position, overlayView, dialog, progressView, url, items.get(position).fileName);
                removeTask.execute();

                // write the frame's settings file
                String windowFileName = items.get(position).thumbName.replace(".png", "_tst");
                // Built as width:height:left:top, for example "300:200:10:20". The file name above
                // turns "frame.png" into "frame_tst", while a thumbName without ".png" is kept
                // unchanged.
                String windowRatios = items.get(position).width + ":" + items.get(position).height + ":" + items.get(position).left + ":" + items.get(position).top;
                File file = new File(AppPaths.getBorderThemeFile(windowFileName));
                // Any older settings file at that path is passed to deleteRecursively before the
                // new text is written.
                MediaUtils.deleteRecursively(file);
                MediaUtils.writeFile(context, AppPaths.getBorderThemeFile(windowFileName), windowRatios);
                // generate png file
                Bitmap captureBitmap = MediaUtils.captureView(imageView);
                // Saved under the item's thumbName in the border theme directory, from whatever
                // the thumbnail ImageView shows at tap time, while the download runs in parallel.
                MediaUtils.saveBitmap(captureBitmap, AppPaths.getBorderThemeDir(), items.get(position).thumbName);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // isFinished is true after success and after an error, so only a dismiss
                        // while the download is still running takes this cancel branch.
                        if (!removeTask.isFinished()) {
                            removeTask.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            // Removes the downloaded file, the captured PNG and the settings file
                            // written above, all under the border theme folder.
                            File file = new File(AppPaths.getBorderThemeFile(items.get(position).fileName));
                            MediaUtils.deleteRecursively(file);
                            File fileDir = new File(AppPaths.getBorderThemeFile(items.get(position).thumbName));
                            MediaUtils.deleteRecursively(fileDir);
                            MediaUtils.deleteRecursively(new File(AppPaths.getBorderThemeFile(windowFileName)));

                        } else {
                            // A dismiss after the task has ended redraws the grid.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        return vi;
    }
}
