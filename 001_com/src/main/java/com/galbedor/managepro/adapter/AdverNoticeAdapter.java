/*
 * Supplies item views for a JDAdverView. createView inflates adver_item, and bindView writes a
 * notice title into it and makes the row open MobileActivity on that notice's detail page. The
 * constructor rejects a null or empty list, so every built adapter has at least one notice.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AdverNotice;
import com.galbedor.managepro.view.JDAdverView;

import java.util.List;

public class AdverNoticeAdapter {
	private Context context;
	private List<AdverNotice> notices;

	/**
	 * 构造函数
	 * @param notices  集合不能为空
	 */
	public AdverNoticeAdapter(List<AdverNotice> notices, Context context) {
		this.context = context;
		this.notices = notices;
		// The fields are assigned before the check, but a null or empty list still makes
		// construction fail with a RuntimeException.
		if (notices == null || notices.isEmpty()) {
			throw new RuntimeException("nothing to show");
		}
	}

	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	public View createView(JDAdverView jdAdverView) {
		// The layout is inflated with the JDAdverView's context rather than the stored one, and no
		// parent is passed.
		View view = LayoutInflater.from(jdAdverView.getContext()).inflate(R.layout.adver_item, null);
		return view;
	}

	public AdverNotice getItem(int position) {
		return notices.get(position);
	}

	/**
	 * 绑定视图
	 */
	public void bindView(View itemView, final AdverNotice notice) {
		TextView tv = (TextView) itemView.findViewById(R.id.title);
		tv.setText(notice.getTitle());
		// 绑定点击事件
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is BaseUrls.baseUrl followed by "/newsDetail.aspx?id=" and the notice
				// id. An id of 12 gives baseUrl + "/newsDetail.aspx?id=12", passed under the "url"
				// extra. The listener is replaced on each bind, so a reused view opens the notice
				// it now shows.
				Intent intent = new Intent(context, MobileActivity.class);
				intent.putExtra("url", BaseUrls.baseUrl + "/newsDetail.aspx?id=" + notice.getId());
				context.startActivity(intent);
			}
		});
	}

}
