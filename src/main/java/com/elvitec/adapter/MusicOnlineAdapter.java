/*
 * Lists sound names, each row with a thumbnail, a title and a download button that shrinks to zero
 * size once the sound file exists locally. Pressing the button highlights it; releasing it finds
 * the row position through the ListView, builds the sound URL and starts an AdapterDownloadTask,
 * giving it a ProgressDialog. If that dialog is dismissed before the task finishes, the task is
 * cancelled. Row sizes come from ListMusicActivity.screenWidth, so that value must be set before
 * rows are built.
 */
package com.elvitec.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.AppPaths;
import com.elvitec.ListMusicActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<String> names;
    boolean selectable;
    AssetManager assets;
    private LayoutInflater inflater;
    /**
     * One listener serves every row, so it works out the row at release time instead of capturing
     * a position that recycled rows would make stale.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    // Restores the download icon after the press highlight.
                    view.setBackgroundResource(R.drawable.icon_download_online);
                    View parentView = (View) view.getParent();
                    // Assumes the button's parent is a direct child of the ListView; any other
                    // nesting breaks this cast.
                    ListView downloadedListView = ((ListView) parentView.getParent());
                    int position = downloadedListView.getPositionForView(parentView);
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    // Only spaces are encoded, e.g. "my song" becomes "my%20song" in the URL.
                    String downloadUrl = AppPaths.getSoundUrl(names.get(position)).replace(" ", "%20");
                    final AdapterDownloadTask task = new AdapterDownloadTask(context, MusicOnlineAdapter.this, progressDialog, downloadUrl, names.get(position));
                    task.execute();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (!task.isFinished()) {
                                task.cancel();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
            // Consumes every touch event, so other touch or click handling on the button never
            // sees it.
            return true;
        }
    };

    public MusicOnlineAdapter(Context context, ArrayList<String> names, boolean isSelectable) {
        this.context = context;
        this.selectable = isSelectable;
        this.names = names;
        this.assets = this.context.getAssets();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.names.size();
    }

    @Override
    public Object getItem(int position) {
        return this.names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports item id 0.
        return 0L;
    }

    @SuppressLint("InflateParams")
    public View getView(int index, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // Inflates against the parent without attaching, so the layout's own sizing applies
            // before the sizes below override it.
            view = LayoutInflater.from(context).inflate(R.layout.music_online_item_list, parent, false);
            holder = new ViewHolder();
            holder.thumbnail =  view.findViewById(R.id.grid_image);
            holder.downloadButton = view.findViewById(R.id.download_online_btn);
            MediaUtils.setLabel(holder.downloadButton, "Download");
            holder.title = view.findViewById(R.id.grid_text);

            // The thumbnail is 10% of screen width square, e.g. 108 px on a 1080 px screen.
            holder.thumbnail.getLayoutParams().width = (int) ( 0.1 * ListMusicActivity.screenWidth );
            holder.thumbnail.getLayoutParams().height = (int) ( 0.1 * ListMusicActivity.screenWidth );

            // This 7% size is always replaced below, by zero or by 10%.
            holder.downloadButton.getLayoutParams().width = (int) ( 0.07 * ListMusicActivity.screenWidth );
            holder.downloadButton.getLayoutParams().height = (int) ( 0.07 * ListMusicActivity.screenWidth );

            holder.title.setText(this.names.get(index));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();

            // Recycled rows only get their title and thumbnail size reset; the button size is set
            // below for both paths.
            holder.thumbnail.getLayoutParams().width = (int) ( 0.1 * ListMusicActivity.screenWidth );
            holder.thumbnail.getLayoutParams().height = (int) ( 0.1 * ListMusicActivity.screenWidth );

            holder.title.setText(this.names.get(index));
        }

        // A downloaded sound keeps its button in the layout but at 0 by 0, so it takes no space
        // and cannot be touched.
        if(MediaUtils.fileExists(AppPaths.getMusicFile(this.names.get(index)))) {
            holder.downloadButton.getLayoutParams().width = 0;
            holder.downloadButton.getLayoutParams().height = 0;
        } else {
            holder.downloadButton.getLayoutParams().width = (int) ( 0.1 * ListMusicActivity.screenWidth );
            holder.downloadButton.getLayoutParams().height = (int) ( 0.1 * ListMusicActivity.screenWidth );

            // The listener is attached only when the file is missing; a recycled row keeps
            // whatever listener it already had.
            holder.downloadButton.setOnTouchListener(touchListener);
        }

        return view;
    }

    protected class ViewHolder {
        public ImageView thumbnail, downloadButton;
        public TextView title;
    }
}
