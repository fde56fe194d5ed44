// Stand-in for the easemob helpdesk demo's MessageAdapter: the chat screen's list of the conversation's messages.
// No chat server answers this stand-in: the conversation is the messages added to it, one text row each.
package com.easemob.helpdeskdemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MessageAdapter extends ArrayAdapter<CharSequence> {

	private final ListView listView;

	public MessageAdapter(Context context, ListView listView) {
		super(context, android.R.layout.simple_list_item_1);
		this.listView = listView;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void refreshSelectLast() {
		notifyDataSetChanged();
		listView.setSelection(getCount() - 1);
	}
}
