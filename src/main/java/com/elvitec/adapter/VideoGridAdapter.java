/*
 * Feeds a grid with one white cell of width by height for each FrameItem in the shared list, each
 * cell holding a width-sized square thumbnail fetched through the image loader. Tapping a
 * thumbnail builds a DownloadDialog around a new progress view and hands the list, the position,
 * the image view and the dialog to PackageDownloadTask, together with that item's package URL and
 * name.
 */
package com.elvitec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvitec.AppPaths;
import com.elvitec.DownloadDialog;
import com.elvitec.ImageLoaderHolder;
import com.elvitec.MenuActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.view.DownloadProgressView;

import java.util.ArrayList;

// the server's theme packages; tapping one downloads and unpacks it
public class VideoGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FrameItem> items;
    /**
     * Cell size in pixels, chosen by the caller.
     */
    int width, height;

    public VideoGridAdapter(Context context, ArrayList<FrameItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FrameItem; callers that need the item go through
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the image view below is never added twice to the
        // same layout.
        View vi = LayoutInflater.from(context).inflate(R.layout.item_frame1, null);
        FrameLayout layoutItem = vi.findViewById(R.id.layout_item);
        layoutItem.setBackgroundColor(Color.WHITE);
        layoutItem.getLayoutParams().width = width;
        layoutItem.getLayoutParams().height = height;
        // Square with the cell's width, so a cell taller than it is wide leaves white bands above
        // and below.
        final ImageView imageView = MediaUtils.createCenteredImageView(context, 0, 0, width, width);
        layoutItem.addView(imageView);
        final FrameItem item = items.get(position);
        // The thumbnail URL is built from both fileName and thumbName; width is passed to the
        // loader with the view.
        ImageLoaderHolder.getImageLoader(context).displayImage(AppPaths.getCreativeMusicUrl(item.fileName, item.thumbName), imageView, width);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadProgressView progressView = new DownloadProgressView(context);
                // Width is 90% of the screen and height two thirds of that: a 1080-wide screen
                // gives 972 by 648.
                Dialog dialog = DownloadDialog.createDialog(context, progressView,
                        (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));
                new PackageDownloadTask(context, items, position, imageView, dialog, progressView,
                        AppPaths.getCreativeMusicIpUrl(item.fileName), item.fileName).execute();
            }
        });
        return vi;
    }
}
