/*
 * Builds one grid cell per FrameItem: a thumbnail centred in a frame sized from the width and
 * height given to the constructor. The thumbnail comes from bundled assets, else from the border
 * theme directory, else from a remote URL through Glide, checked in that order; only the remote
 * case adds a download badge. Tapping a thumbnail whose frame file is on the device opens
 * MainMagazineActivity with an id parsed from the file name. Otherwise, if the badge is attached,
 * it writes a ratio file, saves the shown thumbnail and runs a DialogDownloadTask behind a dialog
 * whose dismissal cleans up or refreshes the grid.
 */
package com.elvitec.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvitec.AppPaths;
import com.elvitec.DownloadDialog;
import com.elvitec.ImageLoaderHolder;
import com.elvitec.MenuActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.view.DownloadProgressView;
import com.elvitec.collagephoto.MainMagazineActivity;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "ViewHolder"})
public class FrameAdapter extends BaseAdapter {

    private Context context;
    // Static, so every adapter instance shares it and each constructor call replaces it.
    private static LayoutInflater inflater;
    // The same list is handed to each DialogDownloadTask, so rows and tasks read the same
    // FrameItems.
    ArrayList<FrameItem> items;
    int itemWidth;
    int itemHeight;

    public FrameAdapter(Context context, ArrayList<FrameItem> items, int layoutWidth, int layoutHeight) {

        this.context = context;
        itemWidth = layoutWidth;
        itemHeight = layoutHeight;
        this.items = items;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the FrameItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("RtlHardcoded")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView, so each bind creates new
        // views and new listeners.
        View itemView = inflater.inflate(R.layout.item_list_frame, null);

        FrameLayout layoutRoot;
        int _itemWidth = itemWidth;
        // Cells are 10% taller than the given height, e.g. 200 becomes 220.
        int _itemHeight = (int) (itemHeight * 1.1);

        layoutRoot = itemView.findViewById(R.id.layoutRoot);

        layoutRoot.getLayoutParams().width = _itemWidth;
        layoutRoot.getLayoutParams().height = _itemHeight;
        final ImageView thumbnail = new ImageView(context);
        // this row's download badge, shown only when its frame is neither bundled nor on the device
        final ImageView downloadButton = new ImageView(context);

        // Both sides come from the width, so the thumbnail is a square, e.g. width 300 gives 270
        // by 270.
        int imgWidth = (int) (_itemWidth * 0.9);
        int imgHeight = (int) (_itemWidth * 0.9);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(imgWidth, imgHeight);

        params1.gravity = Gravity.CENTER;
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setLayoutParams(params1);
        layoutRoot.addView(thumbnail);

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame file is already on the device, so the tap opens the editor instead of
                // downloading.
                if (MediaUtils.fileExists(AppPaths.getBorderThemeDir() + "/" + items.get(position).fileName)) {

                    String name = items.get(position).fileName;
                    // Drops the first six characters and the last four: a name made of six prefix
                    // characters, then 12, then a four-character extension gives id 12. A
                    // non-numeric middle throws NumberFormatException.
                    int id = Integer.parseInt(name.substring(6, name.length() - 4));

                    Intent intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", id);
                    context.startActivity(intent);
                } else if (downloadButton.getParent() != null) {
                    final DownloadProgressView downloadProgressView = new DownloadProgressView(context);
                    // The dialog is 90% of screen width wide and two thirds of that high, e.g.
                    // screen width 1080 gives 972 by 648.
                    final Dialog dialog = DownloadDialog.createDialog(context, downloadProgressView, (int) (MenuActivity.screenWidth * 0.9), (int) ((MenuActivity.screenWidth * 0.9 * 3.0) / 4.5));
                    dialog.show();
                    downloadProgressView.setProgress(0.0F);
                    // Derives the ratio file's name from the thumbnail name by replacing ".png"
                    // with "_tst".
                    final String windowFileName = items.get(position).thumbName.replace(".png", "_tst");
                    // Stores the item's window geometry as width:height:left:top, joined by
                    // colons.
                    String windowRatios = items.get(position).width + ":" + items.get(position).height + ":" + items.get(position).left + ":" + items.get(position).top;
                    // Deletes any earlier ratio file so the write below starts from nothing.
                    MediaUtils.deleteRecursively(new File(AppPaths.getBorderThemeFile(windowFileName)));
                    MediaUtils.writeFile(context, AppPaths.getBorderThemeFile(windowFileName), windowRatios);
                    final String path = AppPaths.getHoardingVinFileUrl(items.get(position).fileName);
                    final DialogDownloadTask task = new DialogDownloadTask(context, items, position, downloadButton, dialog, downloadProgressView, path, items.get(position).fileName);
                    task.execute();

                    // Saves the thumbnail's current image, cropped to a square, under thumbName in
                    // the theme directory so later binds can load it locally.
                    MediaUtils.saveBitmap(MediaUtils.cropToSquare(thumbnail), AppPaths.getBorderThemeDir(), items.get(position).thumbName);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Dismissed before the task finished: cancel it and delete the frame,
                            // the ratio file and the thumbnail written by this flow, so no partial
                            // files remain.
                            if (!task.isFinished()) {
                                task.cancelDownload();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                                MediaUtils.deleteRecursively(new File(AppPaths.getBorderThemeFile(items.get(position).fileName)));
                                MediaUtils.deleteRecursively(new File(AppPaths.getBorderThemeFile(windowFileName)));
                                MediaUtils.deleteRecursively(new File(AppPaths.getBorderThemeFile(items.get(position).thumbName)));
                            } else {
                                // After a finished download, rebuilding the rows sends this cell
                                // through the local-file branch, and the badge is no longer added.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        // Bundled frames live under the "bother/" asset folder; thumbnails are requested at half
        // the item width.
        if (MediaUtils.assetExists(context, "bother/" + items.get(position).fileName)) {
            ImageLoaderHolder.getImageLoader(context).loadImage("bother/" + items.get(position).thumbName, thumbnail, itemWidth / 2);
        } else if (MediaUtils.fileExists(AppPaths.getBorderThemeFile(items.get(position).fileName))) {
            ImageLoaderHolder.getImageLoader(context).loadImage(AppPaths.getBorderThemeFile(items.get(position).thumbName), thumbnail, itemWidth / 2);
        } else {
            Glide.with(context).load(AppPaths.getHoardingVinUrl(items.get(position).thumbName))
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder2)
                    .crossFade()
                    .into(thumbnail);

            // The badge is a square one eighth of the item width, placed one eighth down and one
            // thirteenth in, e.g. width 260 gives a 32 px badge at top 32, left 20.
            int width = itemWidth / 8;
            int height = itemWidth / 8;

            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(width, height);
            layoutParams1.topMargin = itemWidth / 8;
            layoutParams1.leftMargin = itemWidth / 13;

            downloadButton.setLayoutParams(layoutParams1);

            // Gravity is set on the params object already attached to the badge, so it still takes
            // effect at layout.
            layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
            downloadButton.setBackgroundResource(R.drawable.icon_download_2);

            layoutRoot.addView(downloadButton);
            // Swallows taps on the badge so they don't reach the thumbnail below.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        return itemView;
    }
}
