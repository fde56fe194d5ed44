/*
 * Binds DetailInfo goods to grid cells in ShopOldActivity. For each cell it sizes the thumbnail
 * from the screen width and loads the first tag as an image with Universal Image Loader, falling
 * back to a bundled default. It then fills the title, subtitle/phone and price text and sets two
 * badge icons.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.ViewHolder;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.managepro.util.ImageOptions;

import java.util.List;

/**
 * 闲置商品列表适配器
 */
class ShopOldGoodsGridAdapter extends BaseListAdapter<DetailInfo>{

	final ShopOldActivity activity;
	ShopOldGoodsGridAdapter(ShopOldActivity activity, Context context,
			List<DetailInfo> items, int layoutId) {
		super(context, items, layoutId);
		this.activity=activity;
	}
	
	@Override
	public void convert(ViewHolder holder, DetailInfo item, int position) {
		ImageView pic = (ImageView) holder.getView(R.id.item_shopold_pic);	//缩略图
		RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) pic.getLayoutParams();
		// Three thumbnails per row: screen width minus 10dp, divided by 3. For example, 1080px at
		// density 3 gives (1080−30)/3 = 350px. The existing LayoutParams object is changed in
		// place.
		slp.width = (activity.BaseUi.screen.width - DensityUtil.dipToPx(activity, 10)) / 3;
		// Height is two thirds of the width using integer division, e.g. 350*2/3 = 233.
		slp.height = slp.width * 2 / 3;
		if(item.getTags().size()>0){
			ImageLoader.getInstance().displayImage((String) item.getTags().get(0), pic, ImageOptions.createOptions(false));
		}else{
			ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.default_goods, pic);
		}
		
		TextView title = (TextView) holder.getView(R.id.item_shopold_title);	//标题
		title.setText(item.getTitle());
		TextView detail = (TextView) holder.getView(R.id.item_shopold_detail);	//副标题
		// The subtitle and phone are joined with a "/".
		detail.setText(item.getSubtitle()+"/"+item.getPhone());
		TextView price = (TextView) holder.getView(R.id.item_shopold_price);	//价格
		// The price view shows getRegion, turned into text by concatenation.
		price.setText(item.getRegion()+"");
		
		ImageView flag1 = (ImageView) holder.getView(R.id.item_shopold_flag1);	//标识
		// Each badge is set to VISIBLE or GONE every time, because a cell may be reused. flag1
		// shows when count > 0 and flag2 when level > 0.
		if(item.getCount()>0){
			flag1.setVisibility(View.VISIBLE);
		}else{
			flag1.setVisibility(View.GONE);
		}
		ImageView flag2 = (ImageView) holder.getView(R.id.item_shopold_flag2);	//标识
		if(item.getLevel()>0){
			flag2.setVisibility(View.VISIBLE);
		}else{
			flag2.setVisibility(View.GONE);
		}
	}
}
