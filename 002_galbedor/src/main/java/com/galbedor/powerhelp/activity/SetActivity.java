/*
 * Personal-centre menu: a plain list of ITEMS in which each row opens the activity at the same
 * index in TARGETS, and the last row logs out. Logging out clears the cached login state, turns
 * auto-login off in preferences, calls the application's logout and closes the screen.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbedor.powerhelp.MyApplication;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;

/**
 * 个人中心
 */
public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String[] ITEMS = { "二手交易订单", "维修订单", "用电业务咨询订单", "收货地址", "系统公告", "关于我们", "退出登录" };
	/**
	 * TARGETS has one entry fewer than ITEMS; onItemClick treats any position past its end, here
	 * only 退出登录 at index 6, as log-out, so both arrays must keep the same order.
	 */
	private static final Class<?>[] TARGETS = { OrderOldActivity.class, OrderActivity.class, OrderActivity.class,
			AddressManageActivity.class, NoticActivity.class, AboutActivity.class };

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("个人中心");
		ListView list = (ListView) findViewById(R.id.set_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < TARGETS.length) {
			// TARGETS[position] chooses the screen and the pageFlag extra chooses its mode; rows 1
			// and 2 open the same OrderActivity and are told apart only by that extra.
			Intent intent = new Intent(this, TARGETS[position]);
			// 订单页 1 维修 / 3 用电业务咨询；地址管理 0 编辑模式
			intent.putExtra("pageFlag", position == 1 ? 1 : position == 2 ? 3 : 0);
			startActivity(intent);
		} else {
			DataCache.loggedIn = false;
			DataCache.currentUser = null;
			PrefsUtil.putBoolean(this, DataCache.autoLoginKey, false);
			MyApplication.getInstance().logout(null);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_set);
	}
}
