/*
 * Sectioned goods list of the shop: one section per ShopSort, headed by the category name, whose
 * rows are the goods of the same index in goodsGroups. Each row shows picture, name, sold count and
 * price; its cart icon hands the row's goods to the OnCartAddListener.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.data.ShopSort;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ShopGoodsAdapter extends SectionedBaseAdapter {

	/**
	 * 加入购物车点击
	 */
	public interface OnCartAddListener {
		void onCartAdd(Goods g);
	}

	private Context context;

	private LayoutInflater inflater;

	private List<ShopSort> sorts;

	/**
	 * One inner list per entry of sorts, at the same index.
	 */
	private List<List<Goods>> goodsGroups;

	private OnCartAddListener cartAddListener;

	public ShopGoodsAdapter(Context context, List<ShopSort> sorts, List<List<Goods>> goodsGroups,
			OnCartAddListener cartAddListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sorts = sorts;
		this.goodsGroups = goodsGroups;
		this.cartAddListener = cartAddListener;
	}

	@Override
	public Object getItem(int section, int position) {
		return goodsGroups.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return goodsGroups.get(section).get(position).getId();
	}

	@Override
	public int getSectionCount() {
		return goodsGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		return goodsGroups.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent,
				R.layout.list_item_menu, position);
		final Goods goods = goodsGroups.get(section).get(position);

		TextView titleView = holder.findView(R.id.textview_title);
		ImageView iconView = holder.findView(R.id.imgview_icon);
		TextView soldView = holder.findView(R.id.textview_buynum);
		TextView priceView = holder.findView(R.id.textview_price);
		ImageButton cartAddButton = holder.findView(R.id.listitem_menu_cartadd);

		// The picture takes a third of the screen width less 20dp, at a 3:2 ratio.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		params.width = (CommonUtils.getScreenWidth(context) - CommonUtils.dp2px(context, 20)) / 3;
		params.height = params.width * 2 / 3;

		titleView.setText(goods.getName() + "");
		soldView.setText("已售 " + goods.getSoldNum() + " " + (goods.getDw() == null || goods.getDw().equals("null") ? "" : goods.getDw()));
		priceView.setText("￥" + goods.getPrice());
		ImageLoader.getInstance().displayImage(goods.getPic() + "", iconView,
				ImageOptions.createOptionsWithResId(false, R.drawable.shop_load));

		cartAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartAddListener != null) {
					cartAddListener.onCartAdd(goods);
				}
			}
		});
		return holder.getConvertView();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_popup_shopsort, parent, false);
		}
		((TextView) convertView.findViewById(R.id.popup_shopsort_title)).setText("" + sorts.get(section).getName());
		return convertView;
	}
}
