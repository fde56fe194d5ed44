/*
 * Supplies carousel pages to a pager. Each page is a center-cropped ImageView, and views that the
 * RecyclingPagerAdapter base passes back as convertView are reused. Each Carousels entry's image
 * field holds a type and an address separated by a comma. Only entries of type "0" load that
 * address through ImageLoader and report clicks to the IndexScrollCallBack with the page position.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.callback.IndexScrollCallBack;
import com.galbedor.managepro.data.Carousels;
import com.galbedor.managepro.util.ImageOptions;

import java.util.List;

/**
 * 轮播图的适配器
 */
public class IndexPageAdapter extends RecyclingPagerAdapter {

	private Context context;
	private IndexScrollCallBack scrollCallback;

	private DisplayImageOptions imageOptions;

	private List<Carousels> carousels;

	/**
	 * 构造函数
	 */
	public IndexPageAdapter(Context context, List<Carousels> carousels,
			IndexScrollCallBack scrollCallback) {
		this.carousels = carousels;
		this.context = context;
		// The options show the fail_load drawable when a load fails.
		this.imageOptions = ImageOptions.createOptionsWithResId(false,
				R.drawable.fail_load);
		this.scrollCallback = scrollCallback;
	}

	@Override
	public int getCount() {
		return carousels.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ImageHolder holder=null;
		if (view == null) {
			// A new view gets a holder stored in its tag, so a reused view finds its ImageView
			// without another cast or lookup.
			holder = new ImageHolder();
			view = new ImageView(context);
			holder.imageView = (ImageView) view;
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		/**
		 * 格式: 类型,图片网址
		 */
		String[] items = carousels.get(position).getImgurl().split(",");
		// 类型为0时加载图片网址并响应点击
		if (items[0].equals("0")) {
			// The placeholder is set before loading starts, so a reused view never keeps showing
			// the previous page's picture while the new one arrives. For example, "0,a.jpg" splits
			// into type "0" and address "a.jpg".
			holder.imageView.setImageResource(R.drawable.fail_load);
			ImageLoader.getInstance().displayImage(items[1], holder.imageView, imageOptions);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (scrollCallback != null) {
						// The listener captures this page's final position, so the callback gets
						// the index of the page that was tapped.
						scrollCallback.onScrollClick(position);
					}
				}
			});
		} else {
			// Any type other than "0", for example "1,a.jpg", shows only the placeholder and loads
			// nothing.
			holder.imageView.setImageResource(R.drawable.fail_load);
			holder.imageView.setOnClickListener(null);
		}

		return view;
	}

	static class ImageHolder {
		ImageView imageView;
	}
}
