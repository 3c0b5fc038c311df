/*
 * Supplies square grid cells for a list of picked images, each loading its image path through
 * Glide, centre-cropped, with a placeholder until it arrives. Cells are recycled through a
 * ViewHolder kept in the view tag. The square frame takes its side from size on every bind, so a
 * setSize call takes effect as cells are redrawn. release drops the list and context and belongs
 * after the grid stops using the adapter.
 */
package com.elvitec.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvitec.R;
import com.elvitec.imagepicker.models.ImageItem;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter {
	Context context;
	ArrayList<ImageItem> images;
	protected LayoutInflater inflater;
	int size;

	public ImageSelectAdapter(Context context, ArrayList<ImageItem> images, int size) {
		this.size = size;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public ImageItem getImage(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return getImage(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.grid_view_item_image_select, null);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.image_view_image_select);
			holder.layout = convertView.findViewById(R.id.layoutItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind so recycled cells pick up a size changed through setSize; size 300
		// gives a 300 by 300 frame.
		holder.layout.getLayoutParams().width = this.size;
		holder.layout.getLayoutParams().height = this.size;
		// No bounds check here, unlike AlbumSelectAdapter, so position must be below getCount.
		Glide.with(context).load(this.images.get(position).path).placeholder(R.drawable.image_placeholder).centerCrop().into(holder.image);
		return convertView;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void release() {

		images = null;
		context = null;
	}

	private static class ViewHolder {
		public ImageView image;
		public FrameLayout layout;
	}

}
