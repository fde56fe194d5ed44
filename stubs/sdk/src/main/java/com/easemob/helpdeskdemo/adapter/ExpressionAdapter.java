// Stand-in for the easemob helpdesk demo's ExpressionAdapter: the emoji panel's adapter over emoji file names.
// The real one shows each emoji's picture; a plain jar has no pictures, so this one shows the names as text.
package com.easemob.helpdeskdemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
