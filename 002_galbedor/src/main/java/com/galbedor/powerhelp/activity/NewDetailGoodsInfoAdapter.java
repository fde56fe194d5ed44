/*
 * Shows goods-info rows for ShopNewDetailActivity. Each item is a "title|detail" string split into
 * a title view and a detail view.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

class NewDetailGoodsInfoAdapter extends BaseListAdapter<String>{

	final ShopNewDetailActivity activity;
	
	NewDetailGoodsInfoAdapter(ShopNewDetailActivity activity, Context context,
			List<String> items, int layoutId) {
		super(context, items, layoutId);
		this.activity=activity;
	}
	
	@Override
	public void convert(ViewHolder holder, String item, int position) {
		TextView title=(TextView) holder.getView(R.id.item_shopdetail_goodsinfo_title);
		TextView detail=(TextView) holder.getView(R.id.item_shopdetail_goodsinfo_detail);
		// split takes a regular expression, so the pipe is escaped; for example "Color|Red" gives
		// ["Color","Red"]. Anything after a second pipe is ignored. An item with no pipe, or with
		// nothing after it, yields fewer than two parts and the views are not set.
		String[] arr=item.split("\\|");
		if(arr.length>1){
			title.setText(arr[0]);
			detail.setText(arr[1]);
		}
	}
}
