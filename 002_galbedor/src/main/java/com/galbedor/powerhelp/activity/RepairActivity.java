/*
 * Shows a grid of three repair categories whose taps go to RepairItemClickListener. A header menu
 * button offers a repair orders entry handled by RepairMenuListener.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修服务：选择类别进入客服
 */
public class RepairActivity extends BaseActivity {

	private BaseListAdapter<Integer> functionAdapter;

	@Override
	public void hxUIRefresh(int num) {
		super.hxUIRefresh(num);
		// Redraws the grid after the base class handles the refresh for the given number.
		functionAdapter.notifyDataSetChanged();
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("维修");
		setHeadRImgBtn(R.drawable.head_right_3);
		// The icon order sets grid positions 0 to 2, the positions the item listener receives.
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.repair_kind_1);
		icons.add(R.drawable.repair_kind_2);
		icons.add(R.drawable.repair_kind_3);
		GridView grid = (GridView) findViewById(R.id.repair_grid);
		functionAdapter = new RepairFunctionAdapter(this, this, icons, R.layout.item_home_function);
		grid.setAdapter(functionAdapter);
		grid.setOnItemClickListener(new RepairItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.head_ibtn_right) {
			// A single-entry menu, so RepairMenuListener sees only index 0.
			ShowTopMenu(new String[] { "维修订单" }, new RepairMenuListener(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_repair);
	}
}
