/*
 * List adapter over maps for two row styles that share list_item_notic. Type 0 notices show a
 * title, a read or new icon and a more arrow. Type 1 phone entries show a title, a service icon
 * and the "tel1" number, and hide the call icon and button layout. Holders stored in row tags
 * spare repeated lookups.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;

import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> items;

	private LayoutInflater inflater;

	/**
	 * 列表类型，1电话列表，0公告
	 */
	private int type;

	public NoticeAdapter(Context context, List<Map<String, Object>> items,
			int type) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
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
	public View getView(int position, View view, ViewGroup parent) {
		NoticeViewHolder holder;
		// Each map must hold a non-null "title". Type 0 maps also need "isRead", and type 1 maps
		// need "tel1", because toString is called on each of these values.
		Map<String, Object> item = items.get(position);

		// The type is fixed per adapter, so visibility changes made on a reused row always suit
		// the next row of the same kind.
		if (type == 1 || type == 0) {
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_notic, null);

				holder = new NoticeViewHolder();
				holder.titleView = (TextView) view
						.findViewById(R.id.item_notic_title);
				holder.iconView = (ImageView) view
						.findViewById(R.id.item_notic_icon);
				holder.callView = (ImageView) view
						.findViewById(R.id.item_notic_call);
				holder.phoneView = (TextView) view
						.findViewById(R.id.item_notic_phonenumber);
				holder.buttonLayout = (RelativeLayout) view
						.findViewById(R.id.item_notic_layout_btn);
				view.setTag(holder);
			} else {
				holder = (NoticeViewHolder) view.getTag();
			}

			holder.titleView.setText(item.get("title").toString());
			// 公告
			if (type == 0) {
				// Boolean.parseBoolean reads the "isRead" string. "true" in any letter case shows
				// notic_icon; anything else, such as "false" or "yes", shows notic_new.
				holder.iconView
						.setImageResource(Boolean.parseBoolean(item.get(
								"isRead").toString()) ? R.drawable.notic_icon
								: R.drawable.notic_new);
				holder.callView.setImageResource(R.drawable.notic_more);
				// The phone number view is hidden for notices, leaving the title and the more
				// arrow.
				holder.phoneView.setVisibility(View.GONE);
			} else {
				// The service icon is decoded from resources again on every bind.
				holder.iconView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.service_icon));
				holder.callView.setVisibility(View.GONE);
				holder.phoneView.setText(item.get("tel1").toString());
				holder.buttonLayout.setVisibility(View.GONE);
			}
		}

		return view;
	}

	protected class NoticeViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public ImageView callView;
		public TextView phoneView;
		public RelativeLayout buttonLayout;
	}
}
