/*
 * Fills each notice row from a ContactInfo: the name goes to the title, the phone to the content
 * line and the email to the time line. The NoticActivity reference is stored, but convert never
 * reads it.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ContactInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

class NoticAdapter extends BaseListAdapter<ContactInfo> {
	
	final NoticActivity activity;

	NoticAdapter(NoticActivity noticActivity, Context context, List list, int resource) {
		super(context, list, resource);
		activity = noticActivity;
	}

	@Override
	public void convert(ViewHolder holder, ContactInfo item, int i) {
		TextView title = (TextView) holder.getView(R.id.item_notic_title);
		TextView content = (TextView) holder.getView(R.id.item_notic_content);
		TextView time = (TextView) holder.getView(R.id.item_notic_time);

		title.setText(item.getName());
		time.setText(item.getEmail());
		content.setText(item.getPhone());
	}
}
