/*
 * Lists video files, each row with a Glide thumbnail, the file name, and share and delete buttons
 * sized as fractions of MyVideoActivity.screenWidth. Both buttons use shared touch listeners that
 * find the row position from the ListView when the finger lifts. Share sends the file as a stream
 * through a chooser. Delete opens a custom dialog whose OK area deletes the file and calls
 * activity.refreshVideos, while its Cancel area only closes the dialog. Positions index straight
 * into the files list, so the list must match what the ListView shows.
 */
package com.elvitec.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.MyVideoActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class MyVideoAdapter extends BaseAdapter {
    private final ArrayList<File> files;
    AssetManager assets;
    boolean selectionMode;
    private LayoutInflater inflater;
    private MyVideoActivity activity;
    /**
     * Scratch field shared by all rows and reset on each getView call; it only means something
     * during that call.
     */
    ViewHolder holder = null;
    /**
     * Shared by all delete buttons: the press shows a highlight, and the release restores the icon
     * and asks to confirm deletion of the row under the button.
     */
    private View.OnTouchListener deleteListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setBackgroundResource(R.drawable.icon_delete);
                    View parentView = (View) view.getParent();
                    ListView downloadedListView = ((ListView) parentView.getParent());
                    // The position comes from the view hierarchy at release, so recycled rows
                    // still map to the right file.
                    int position = downloadedListView.getPositionForView(parentView);
                    showDeleteDialog(position);
                    break;
            }
            return true;
        }
    };
    /**
     * Shared by all share buttons; swaps to the pressed icon on down and back on up before
     * sharing.
     */
    private View.OnTouchListener shareListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.drawable.icon_share_cirle_press);
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundResource(R.drawable.icon_share_cirle);
                    View parentView = (View) view.getParent();
                    ListView downloadedListView = ((ListView) parentView.getParent());
                    int position = downloadedListView.getPositionForView(parentView);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                    // Sends the video as a file URI built from its path.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(files.get(position).getPath())));
                    activity.startActivity(Intent.createChooser(share, "Share via"));
                    break;
            }
            // Consumes every event, so no other touch or click handling on the buttons runs.
            return true;
        }
    };

    public MyVideoAdapter(MyVideoActivity activity, ArrayList<File> files, boolean isSelected) {
        this.activity = activity;
        this.selectionMode = isSelected;
        this.files = files;
        this.assets = this.activity.getAssets();
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports item id 0.
        return 0L;
    }

    @SuppressLint("InflateParams")
    public View getView(int index, View convertView, ViewGroup parent) {
        View view;
        holder = null;

        if (convertView == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.my_item_list, parent, false);
            holder = new ViewHolder();
            holder.thumbnail =  view.findViewById(R.id.grid_image);
            holder.title = view.findViewById(R.id.grid_text);

            holder.deleteButton = view.findViewById(R.id.icon_delete);
            MediaUtils.setLabel(holder.deleteButton, "Delete");
            holder.shareButton = view.findViewById(R.id.icon_share);
            MediaUtils.setLabel(holder.shareButton, "Share");

            // Title takes 41% of screen width, e.g. 442 px on a 1080 px screen.
            holder.title.getLayoutParams().width = (int)(0.41 * MyVideoActivity.screenWidth);

            // Thumbnail is 15% of screen width square, e.g. 162 px at 1080.
            holder.thumbnail.getLayoutParams().width = (int) ( 0.15 * MyVideoActivity.screenWidth );
            holder.thumbnail.getLayoutParams().height = (int) ( 0.15 * MyVideoActivity.screenWidth );

            // Delete button is 5% of screen width square, e.g. 54 px at 1080.
            holder.deleteButton.getLayoutParams().width = (int) ( 0.05 * MyVideoActivity.screenWidth );
            holder.deleteButton.getLayoutParams().height = (int) ( 0.05 * MyVideoActivity.screenWidth );

            holder.deleteButton.getLayoutParams().width = (int) ( 0.05 * MyVideoActivity.screenWidth );
            holder.deleteButton.getLayoutParams().height = (int) ( 0.05 * MyVideoActivity.screenWidth );

            holder.title.setText(this.files.get(index).getName());
            // Title text is fixed at 15 dip, independent of screen width.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            view.setTag(holder);

            // Glide loads the thumbnail straight from the local file URI.
            Glide.with(activity)
                    .load(Uri.fromFile(new File(files.get(index).getPath())))
                    .into(holder.thumbnail);

            // Listeners are attached only to new rows; recycled rows keep them, which works
            // because they look up the position at touch time.
            holder.shareButton.setOnTouchListener(shareListener);
            holder.deleteButton.setOnTouchListener(deleteListener);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();

            // A recycled row still shows the previous file, so rebind it.
            holder.title.setText(this.files.get(index).getName());
            // Loads into the same ImageView so a recycled row shows the new file's image.
            Glide.with(activity)
                    .load(Uri.fromFile(new File(files.get(index).getPath())))
                    .into(holder.thumbnail);
        }

        return view;
    }

    /**
     * Builds a delete confirmation dialog in code for the file at the given position. It is 90% of
     * screen width wide and a third of that high, e.g. 972 by 324 px at 1080, with a grey header
     * strip, a centred prompt and two bottom half-width touch areas for Cancel and OK.
     */
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        int width = (int)(0.9 * MyVideoActivity.screenWidth);
        int height = (int)(0.9 * MyVideoActivity.screenWidth / 3.0);

        dialog.getWindow().setLayout(width, height);
        // Same value as height; the bottom areas and icons are sized from it.
        int height0 = (int)(0.9 * MyVideoActivity.screenWidth / 3.0);

        FrameLayout layout = dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(width, height);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));

        final FrameLayout layout0 = new FrameLayout(this.activity);
        // Header strip is 20% of the dialog height, e.g. 64 px of 324.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int)(0.2 * height));
        params.gravity = Gravity.TOP;
        layout0.setLayoutParams(params);
        layout0.setBackgroundColor(Color.parseColor("#ece8ed"));
        layout.addView(layout0);

        TextView title = new TextView(this.activity);
        // The prompt is centred vertically in the whole dialog, not in the header strip, with a
        // left margin of 5% of the width.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
        params1.leftMargin = (int)(width * 0.05);
        title.setLayoutParams(params1);

        title.setText("Delete selected video?");
        title.setTextColor(Color.parseColor("#484747"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layout.addView(title);

        final FrameLayout layout1 = new FrameLayout(this.activity);
        // Each bottom area is half the dialog wide and 20% of its height high; icons inside are
        // 18% of the height, e.g. 58 px at 324.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width / 2, (int)(0.2 * height0));
        params2.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layout1.setLayoutParams(params2);
        layout.addView(layout1);

        ImageView button1 = MediaUtils.createImageView(this.activity, 0, 0, (int)(height0 * 0.18), (int)(height0 * 0.18));
        button1.setBackgroundResource(R.drawable.icon_cancel);
        MediaUtils.setLabel(button1, "Cancel");
        layout1.addView(button1);
        // The whole half-width area reacts, not just the icon; lifting the finger always
        // dismisses.
        layout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layout1.setBackgroundColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_UP:
                        layout1.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;
                }
                return true;
            }
        });

        final FrameLayout layout2 = new FrameLayout(this.activity);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(width / 2, (int) (0.2 * height0));
        params3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout2.setLayoutParams(params3);
        layout.addView(layout2);

        ImageView button2 = MediaUtils.createImageView(this.activity, 0, 0, (int) (height0 * 0.18), (int) (height0 * 0.18));
        button2.setBackgroundResource(R.drawable.icon_ok);
        MediaUtils.setLabel(button2, "OK");
        layout2.addView(button2);
        // The OK area reacts like Cancel, but deletes the file as well.
        layout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layout2.setBackgroundColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_UP:
                        layout2.setBackgroundColor(Color.parseColor("#ffffff"));
                        // The dialog closes first; then the file at the position captured when the
                        // dialog opened is deleted, and the activity rebuilds its list.
                        dialog.dismiss();

                        MediaUtils.deleteRecursively(new File(files.get(position).getPath()));
                        activity.refreshVideos();
                        break;
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    protected class ViewHolder {
        public ImageView thumbnail, deleteButton, shareButton;
        public TextView title;
    }
}
