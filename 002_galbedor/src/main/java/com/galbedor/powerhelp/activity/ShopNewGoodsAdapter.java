/*
 * Fills each goods row in ShopNewActivity's list from a DetailInfo. The picture is sized to a
 * third of the usable width and loaded from the first tag, or the default goods drawable when
 * there are none. The row then shows title, subtitle/phone and region, plus two flags shown only
 * for a positive count or level.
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

class ShopNewGoodsAdapter extends BaseListAdapter<DetailInfo> {
	final ShopNewActivity activity;

	ShopNewGoodsAdapter(ShopNewActivity activity, Context context, List list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, DetailInfo model, int position) {
		ImageView img = (ImageView) holder.getView(R.id.item_shopnew_pic);
		RelativeLayout.LayoutParams iImage = (RelativeLayout.LayoutParams) img.getLayoutParams();
		iImage.width = (activity.BaseUi.screen.width - DensityUtil.dp2px(
				activity, 10)) / 3;
		iImage.height = iImage.width * 2 / 3;

		if(model.getTags().size() > 0)
			ImageLoader.getInstance().displayImage(model.getTags().get(0), img, ImageOptions.createOptions(false));
		else
			ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.default_goods, img);

		TextView title = (TextView) holder.getView(R.id.item_shopnew_title);
		title.setText(model.getTitle());

		TextView detail = (TextView) holder.getView(R.id.item_shopnew_detail);
		// Subtitle and phone are joined with a slash, and a null part prints as "null".
		detail.setText(model.getSubtitle()+"/"+model.getPhone());

		TextView price = (TextView) holder.getView(R.id.item_shopnew_price);
		price.setText(model.getRegion());
		ImageView flag1 = (ImageView) holder.getView(R.id.item_shopnew_flag1);
		// Each flag's visibility is set in both branches, so the row never keeps a value from an
		// earlier model.
		if(model.getCount() > 0){
			flag1.setVisibility(View.VISIBLE);
		}else {
			flag1.setVisibility(View.GONE);
		}
		ImageView flag2 = (ImageView) holder.getView(R.id.item_shopnew_flag2);
		if(model.getLevel() > 0){
			flag2.setVisibility(View.VISIBLE);
		}else {
			flag2.setVisibility(View.GONE);
		}
	}

}
