/*
 * List adapter for feedback documents. Each row shows a DocuBean's name, its reply state, its
 * content and a new marker. Rows are reused by storing a holder in the view's tag. setDocs swaps
 * the backing list but does not notify, so callers must call notifyDataSetChanged themselves to
 * redraw.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.data.DocuBean;
import com.galbedor.managepro.util.CommonUtils;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	private List<DocuBean> docs;

	private Context context;

	private LayoutInflater inflater;

	private int mode;

	public FeedbackAdapter(Context context, List<DocuBean> docs, int mode) {
		this.docs = docs;
		this.context = context;
		this.mode = mode;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only the reference is replaced; the list redraws only after notifyDataSetChanged.
	 */
	public void setDocs(List<DocuBean> docs) {
		this.docs = docs;
	}

	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Object getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		FeedbackViewHolder viewHolder = null;
		DocuBean document = docs.get(position);
		if (conView == null) {
			// The row is inflated without a parent and then given its holder, so later binds skip
			// the findViewById lookups.
			conView = inflater.inflate(R.layout.list_item_feedback, null);
			viewHolder = new FeedbackViewHolder();
			viewHolder.titleView = (TextView) conView
					.findViewById(R.id.item_feedback_title);
			viewHolder.stateView = (TextView) conView
					.findViewById(R.id.item_feedback_state);
			viewHolder.contentView = (TextView) conView
					.findViewById(R.id.item_feedback_content);
			viewHolder.newFlag = (ImageView) conView
					.findViewById(R.id.item_document_new);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (FeedbackViewHolder) conView.getTag();
		}

		viewHolder.titleView.setText(document.getName());
		// A document with isRe true shows "已回复" (replied); otherwise it shows "未回复" (not replied).
		viewHolder.stateView.setText(document.isRe() ? "已回复" : "未回复");
		// The content is prefixed with "内容: ", so content "abc" shows as "内容: abc".
		viewHolder.contentView.setText("内容: " + document.getContent());
		CommonUtils.debugLog("是否是新的显示:" + document.isNew());
		// GONE rather than INVISIBLE, so the marker takes no space and a reused row drops the flag
		// from its earlier document.
		viewHolder.newFlag
				.setVisibility(document.isNew() ? View.VISIBLE : View.GONE);
		return conView;
	}

	class FeedbackViewHolder {
		public TextView titleView;
		public TextView stateView;
		public TextView contentView;
		public ImageView newFlag;
	}

}
