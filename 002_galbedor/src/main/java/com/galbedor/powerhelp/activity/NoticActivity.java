/*
 * Shows a notice list of five rows, all backed by one placeholder ContactInfo, through a
 * NoticAdapter that is created once and notified on later updates.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticActivity extends BaseActivity {

	private BaseListAdapter<ContactInfo> adapter;
	private ListView noticeList;
	private List<ContactInfo> notices;

	private void updateAdapter() {
		if (adapter == null) {
			// The first call creates and binds the adapter, and later calls only notify it.
			adapter = new NoticAdapter(this, this, notices, R.layout.item_list_notic);
			noticeList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("");
		notices = new ArrayList<ContactInfo>();
		ContactInfo n = new ContactInfo();
		n.setId(0);
		n.setEmail("");
		n.setName("");
		n.setPhone("");
		// The same instance is added five times, so all five rows share one object and any change
		// to it shows in every row.
		notices.add(n);
		notices.add(n);
		notices.add(n);
		notices.add(n);
		notices.add(n);
		noticeList = (ListView) findViewById(R.id.notic_list);
		updateAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_notic);
	}
}
