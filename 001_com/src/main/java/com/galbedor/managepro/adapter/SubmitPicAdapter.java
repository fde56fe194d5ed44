/*
 * Grid of the pictures picked for a submission. Each cell is a square picture loaded from the
 * local file named by the UploadFile; the entry marked defau is the trailing add tile and shows
 * the add icon instead. setFiles swaps the backing list, so callers notify afterwards.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galbedor.managepro.data.UploadFile;
import com.galbedor.managepro.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitPicAdapter extends BaseAdapter {

	private Context context;

	private List<UploadFile> files;

	public SubmitPicAdapter(Context context, List<UploadFile> files) {
		this.context = context;
		this.files = files;
	}

	public void setFiles(List<UploadFile> files) {
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
		}
		// Cells are square: as tall as the grid's column is wide.
		int side = ((GridView) parent).getColumnWidth();
		imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));

		UploadFile file = files.get(position);
		if (file.isDefau()) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(android.R.drawable.ic_input_add);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage("file://" + file.getName(), imageView,
					ImageOptions.createOptions(false));
		}
		return imageView;
	}
}
