/*
 * Search entry screen for new (pageFlag 0) or second-hand (1) goods, with a history list kept in
 * preferences. pageFlag is read in onCreate before initView, so the history key, and with it the
 * history that loads, follows the page kind. Each search moves its keyword to the top of the
 * history, writes the whole list back and opens SearchResultActivity with the same pageFlag.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索商品(pageFlag 0 新品 / 1 二手)，保存搜索历史
 */
public class ShopSearchActivity extends BaseActivity {

	int pageFlag;
	List<String> historyList = new ArrayList<String>();
	private EditText keyEdit;
	private BaseListAdapter<String> historyAdapter;

	private String historyKey() {
		// One history per page kind, e.g. search_history_1 for second-hand.
		return "search_history_" + pageFlag;
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("搜索");
		keyEdit = (EditText) findViewById(R.id.shopsearch_key);
		setListener(findViewById(R.id.shopsearch_btn));
		String saved = PrefsUtil.getString(this, historyKey());
		// Keywords are stored joined by newlines; nothing is loaded when the stored string has
		// length 0.
		if (saved.length() > 0) {
			historyList.addAll(Arrays.asList(saved.split("\n")));
		}
		ListView historyView = (ListView) findViewById(R.id.shopsearch_history);
		historyAdapter = new SearchHistoryAdapter(this, this, historyList, R.layout.item_shopsearch);
		historyView.setAdapter(historyAdapter);
		historyView.setOnItemClickListener(new SearchHistoryClickListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.shopsearch_btn) {
			String key = keyEdit.getText().toString().trim();
			if (key.length() == 0) {
				ToastUtil.show(this, "请输入搜索关键字");
				return;
			}
			// Removing before inserting keeps each keyword only once: searching "pump" again moves
			// it from its old slot to index 0.
			historyList.remove(key);
			historyList.add(0, key);
			PrefsUtil.putString(this, historyKey(), TextUtils.join("\n", historyList));
			historyAdapter.notifyDataSetChanged();
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("pageFlag", pageFlag);
			intent.putExtra("searchKey", key);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_shopsearch);
	}
}
