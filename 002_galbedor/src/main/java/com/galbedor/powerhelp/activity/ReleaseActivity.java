/*
 * Lists eight release actions and opens the matching screen for the tapped row. ITEMS and TARGETS
 * are parallel arrays indexed by row position. Each target gets a pageFlag derived from that
 * position.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;

/**
 * 发布信息：发布新品/二手/库存/求购，查看我的发布
 */
public class ReleaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String[] ITEMS = { "发布新品信息", "发布二手信息", "发布库存信息", "发布求购信息",
			"我的新品发布", "我的二手发布", "我的库存发布", "我的求购" };
	/**
	 * Must keep the same length and order as ITEMS; a row without a target throws when clicked.
	 */
	private static final Class<?>[] TARGETS = { ReleaseEditActivity.class, ReleaseEditActivity.class,
			ReleaseEditActivity.class, ReleaseBuyEditActivity.class, ReleaseListActivity.class,
			ReleaseListActivity.class, ReleaseListActivity.class, ReleaseRequireListActivity.class };

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("发布信息");
		ListView list = (ListView) findViewById(R.id.release_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TARGETS[position]);
		// Position modulo 4 plus 1 gives types 1 to 4, so row 1 (new second-hand) and row 5 (my
		// second-hand) both get pageFlag 2.
		intent.putExtra("pageFlag", position % 4 + 1);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_release);
	}
}
