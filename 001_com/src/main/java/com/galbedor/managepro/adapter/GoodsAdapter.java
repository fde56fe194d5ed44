/*
 * Goods list adapter that also handles item clicks. getView sizes each row's image from the screen
 * width and fills in sold count, unit and price. For modes 0 and 1 it also sets the name and loads
 * the picture. onItemClick opens ShopDetailActivity with the clicked Goods attached, except when
 * the mode is 0.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.ShopDetailActivity;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;

import java.util.List;

public class GoodsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Package-private, so the inner GoodsClickListener reads it through GoodsAdapter.this.goods.
	 */
	List<Goods> goods;

	private Context context;

	/**
	 * 类型，非0时点击条目跳转到商家详情
	 */
	private int mode;

	private LayoutInflater inflater;

	public GoodsAdapter(Context context, List<Goods> goods, int mode) {
		this.context = context;
		this.goods = goods;
		this.mode = mode;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GoodsViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.list_item_menu, null);
			holder = new GoodsViewHolder();
			holder.titleView = (TextView) view
					.findViewById(R.id.textview_title);
			holder.imageView = (ImageView) view
					.findViewById(R.id.imgview_icon);
			holder.soldView = (TextView) view
					.findViewById(R.id.textview_buynum);
			holder.priceView = (TextView) view
					.findViewById(R.id.textview_price);
			holder.numView = (TextView) view.findViewById(R.id.textview_num);
			holder.buyButton = (ImageButton) view.findViewById(R.id.listitem_menu_cartadd);

			view.setTag(holder);
		} else {
			holder = (GoodsViewHolder) view.getTag();
		}

		Goods item = goods.get(position);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();

		// The width comes from the application's current top activity, which must be a
		// BaseActivity for the cast. The result is that screen width minus 20dp converted to
		// pixels.
		int screenWidth = ((BaseActivity) MyApplication.getInstance()
				.topActivity()).BaseUi.screenSize.width
				- CommonUtils.dp2px(context, 20);

		// For a 1080 px screen where dp2px gives 60, the width is 1020 and slide is 340. The image
		// is then 340 wide and 340*2/3 = 226 tall in integer division.
		int slide = (screenWidth) / 3;
		params.width = slide;
		params.height = slide * 2 / 3;

		// For a sold count of 5 and unit "件", this shows "已售 5 件". The price gets a "￥" prefix.
		holder.soldView.setText("已售 " + item.getSoldNum() + " " + item.getDw());
		holder.priceView.setText("￥" + item.getPrice());
		holder.buyButton.setOnClickListener(new GoodsClickListener(position,
				mode));
		if (mode == 0) {
			holder.titleView.setText(item.getName());
			ImageLoader.getInstance().displayImage(item.getPic() + "",
					holder.imageView,
					ImageOptions.createOptions(true));
		} else if (mode == 1) {

			// Mode 1 wraps the name in String.valueOf, so a null name shows as "null". Appending
			// "" to the picture likewise turns a null address into "null".
			holder.titleView.setText(String.valueOf(item
					.getName()));
			ImageLoader.getInstance().displayImage(item.getPic() + "",
					holder.imageView,
					ImageOptions.createOptions(true));
		}
		return view;
	}

	private class GoodsClickListener implements View.OnClickListener {

		/**
		 * 商品
		 */
		private Goods goods;

		/**
		 * 商品位置
		 */
		private int goodsPosition;

		/**
		 * 适配器类型
		 */
		private int type;

		/**
		 * 购物车
		 */
		private Cart cart = null;

		/**
		 * 构造函数
		 */
		public GoodsClickListener(final int position, final int type) {
			// The Goods is fetched when the listener is built, so it refers to the item bound at
			// that moment.
			this.goodsPosition = position;
			this.type = type;
			this.goods = GoodsAdapter.this.goods.get(position);
		}

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			}
		}
	}

	class GoodsViewHolder {
		public TextView titleView;
		public ImageView imageView;
		public TextView soldView;
		public TextView priceView;
		public ImageButton buyButton;
		public TextView numView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is printed to standard output.
		System.out.println("位置:" + position);
		// Mode 0 lists ignore item clicks.
		if (mode == 0) {
			return;
		}
		// 跳转到商家详情页面
		Intent intent = new Intent(context, ShopDetailActivity.class);
		Bundle bundle = new Bundle();
		// The clicked Goods is serialized into the bundle under the key "data".
		bundle.putSerializable("data", goods.get(position));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
