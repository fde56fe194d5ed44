/*
 * Pager adapter that builds a fresh ImageView for each page and removes it on destroy, so page
 * views are not reused. Each ShareInfo image string is cut after its first comma and the rest is
 * loaded through ImageLoader. In mode 0 the context must be a HomeActivity, because clicks cast it
 * to call onBannerItemClick with the page position.
 */
package com.galbedor.powerhelp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.model.ShareInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片轮播适配器: one picture page per item ("type,url" in getImage()); mode 0 is the home banner,
 * whose pages open HomeActivity.onBannerItemClick, mode 1 the goods pictures
 */
public class AutoScrollAdapter extends PagerAdapter {

	private final Context context;
	private final List<ShareInfo> items;
	private final int mode;

	public AutoScrollAdapter(Context context, List<ShareInfo> items, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageViews returned by instantiateItem, so an identity check matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String image = items.get(position).getImage();
		// Example: "0,a.jpg" loads "a.jpg"; with no comma, indexOf gives -1 and the whole string
		// is used.
		ImageLoader.getInstance().displayImage(image.substring(image.indexOf(',') + 1), imageView,
				ImageOptions.createOptions(false));
		if (mode == 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) context).onBannerItemClick(position);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
