/*
 * Row holder of BindingListAdapter: inflates the row layout once, keeps itself as the convert
 * view's tag and caches the child views found by id, so a reused row skips findViewById.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	private final View convertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}

	/**
	 * Reuses the holder kept on convertView, or inflates a new row when there is none.
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public void setText2(int viewId, CharSequence text) {
		TextView textView = findView(viewId);
		textView.setText(text);
	}
}
