package com.galbedor.powerhelp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.powerhelp.model.SimpleInfo;
import com.galbedor.powerhelp.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发布图片格: the add cell (count 0), a picked local file (count 1) or a picture already on the
 * server (count 2)
 */
public class ReleasePicAdapter extends BaseAdapter {

	private final Context context;
	private List<SimpleInfo> items;

	public ReleasePicAdapter(Context context, List<SimpleInfo> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<SimpleInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 80)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		SimpleInfo item = items.get(position);
		switch (item.getCount()) {
		case 0:
			// A recycled view may still have a load pending for an earlier picture; cancelling it
			// stops that image from replacing the add icon.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(android.R.drawable.ic_input_add);
			break;
		case 1:
			ImageLoader.getInstance().displayImage("file://" + item.getName(), imageView,
					ImageOptions.createOptions(false));
			break;
		default:
			ImageLoader.getInstance().displayImage(item.getName(), imageView,
					ImageOptions.createOptions(false));
			break;
		}
		return imageView;
	}
}
