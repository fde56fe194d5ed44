/*
 * Shows the list of Buildings passed in the "data" extra and marks the row at "select_pos" with a
 * visible indicator. page_flag 0, 1 or 2 picks the header title. Tapping a row returns its
 * position as "select_pos" with RESULT_OK and closes the screen.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘表
 */
public class BuildingList extends BaseActivity implements AdapterView.OnItemClickListener {
	private int pageFlag;
	private int selectPos;
	private List<Buildings> buildings;
	private ListView listView;
	private BindingListAdapter<Buildings> adapter;


	/**
	 * 初始化UI
	 */
	private void setupViews() {
		TextView title = (TextView) findViewById(R.id.head_title);
		String titleStr = "";
		switch (pageFlag) {
		case 0:
			titleStr = "";
			title.setText(titleStr);
			break;
		case 1:
			titleStr = "";
			title.setText(titleStr);
			break;
		case 2:
			titleStr = "";
			title.setText(titleStr);
			break;
		}
		// Only positions above 0 get setSelect(true); the visible marker in bindView depends on
		// selectPos, not on this flag.
		if(selectPos>0)buildings.get(selectPos).setSelect(true);
		ImageView im = (ImageView) findViewById(R.id.head_back);
		im.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.building_list);
		adapter = (BindingListAdapter<Buildings>) new BindingListAdapter<Buildings>(this, buildings, R.layout.list_item_buildings) {

			@Override
			public void bindView(CommonViewHolder holder, Buildings item, int position) {
				holder.setText2(R.id.item_buildings_name, item.getName());
				CommonUtils.debugLog(item.isSelect() + "");
				// Only the row whose position equals selectPos shows the marker, so refreshing
				// after selectPos changes moves the marker.
				holder.findView(R.id.item_buildings_select).setVisibility(selectPos == position ? View.VISIBLE : View.GONE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_list);
		pageFlag = getIntent().getIntExtra("page_flag", 0);
		selectPos=getIntent().getIntExtra("select_pos", 0);
		// Expects the caller to put a serializable ArrayList of Buildings under "data";
		// getExtras() returns null if the intent has no extras.
		buildings = (ArrayList<Buildings>) getIntent().getExtras().get("data");
		setupViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPos=position;
		// The refresh moves the marker to the tapped row, although finish() follows straight
		// after.
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("select_pos",selectPos);
		setResult(RESULT_OK,intent);
		finish();
	}

}
