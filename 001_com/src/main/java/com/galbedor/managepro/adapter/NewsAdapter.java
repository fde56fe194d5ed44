/*
 * Binds News items into list rows through BaseQuickAdapter. convert casts each raw item to News,
 * and bindNewsItem fills the picture, date, title, intro and new-marker views of the row layout.
 */
package com.galbedor.managepro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.data.News;
import com.galbedor.managepro.util.ImageOptions;

import java.util.List;

/**
 * 信息列表的适配器
 */
public class NewsAdapter extends BaseQuickAdapter {

	/**
	 * The list is a raw type, so any element compiles. convert assumes every element is a News,
	 * and any other element fails the cast when its row is bound.
	 */
	public NewsAdapter(int layoutResId, List data) {
		super(layoutResId, data);
	}

	protected void bindNewsItem(BaseViewHolder helper, News item) {
		ImageView imageView = helper.getView(R.id.item_news_img);
		TextView textIntro = helper.getView(R.id.item_news_intro);
		TextView textTitle = helper.getView(R.id.item_news_title);
		TextView time = helper.getView(R.id.item_news_time);
		ImageView newFlag = helper.getView(R.id.item_news_newFlag);
		ImageLoader.getInstance().displayImage(item.getPic(), imageView,
				ImageOptions.createOptions(false));
		time.setText(item.getDate());
		textTitle.setText(item.getTitle());
		textIntro.setText(item.getIntro());
		// Not-new items use GONE rather than leaving the flag untouched, so a reused row does not
		// keep the marker from its earlier item and takes no space.
		if (item.isNew()) {
			newFlag.setVisibility(View.VISIBLE);
		} else {
			newFlag.setVisibility(View.GONE);
		}

	}

	@Override
	protected void convert(BaseViewHolder helper, Object item) {

		bindNewsItem(helper, (News) item);
	}



}
