// Stand-in for the easemob helpdesk demo's MessageAdapter: the chat screen's list of the conversation's messages.
// No chat server answers this stand-in: the conversation is the messages sent in this run of the app, one text row
// each, held here so that the chat lists them again when it is opened again.
package com.easemob.helpdeskdemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<CharSequence> {

	private static final List<CharSequence> CONVERSATION = new ArrayList<CharSequence>();

	private final ListView listView;

	public MessageAdapter(Context context, ListView listView) {
		super(context, android.R.layout.simple_list_item_1, CONVERSATION);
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
