/*
 * Shows the goods that match a keyword passed in the intent. onCreate reads pageFlag into
 * searchType before initView, because initView picks the new-goods or second-hand adapter and the
 * request code from it. The list is bound to the shared goods list first and filled later:
 * volleyResult parses each row with ShopOldActivity.parseGoods, reading the second-hand fields
 * only when searchType is not 0, then replaces the list contents in place and notifies the
 * adapter.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索结果(searchType 0 新品 / 1 二手)
 */
public class SearchResultActivity extends BaseActivity {

	int searchType;
	List<DetailInfo> goods = new ArrayList<DetailInfo>();
	private BaseListAdapter<DetailInfo> goodsAdapter;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		String key = getIntent().getStringExtra("searchKey");
		setHeadBack(key);
		ListView goodsView = (ListView) findViewById(R.id.searchresult_list);
		goodsView.setEmptyView(findViewById(R.id.searchresult_empty));
		if (searchType == 0) {
			goodsAdapter = new SearchResultNewAdapter(this, this, goods, R.layout.item_shopnew_detail);
		} else {
			goodsAdapter = new SearchResultOldAdapter(this, this, goods, R.layout.item_shopold_detail);
		}
		goodsView.setAdapter(goodsAdapter);
		goodsView.setOnItemClickListener(new SearchResultItemClickListener(this));

		LoadingDialog.show(this, "");
		// The request type passed is searchType itself, and the keyword is the only parameter; the
		// loading dialog opened above is closed in volleyResult.
		requestVolley(searchType == 0 ? "303" : "308", searchType, new String[][] { { "keyword", key } }, false, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchType = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_searchresult);
	}

	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, response);
		if (result.getCode() == 1) {
			try {
				JSONArray array = new JSONArray(result.getData());
				// Rows go into a temporary list first, so a JSON error partway through leaves the
				// shown list unchanged.
				List<DetailInfo> parsed = new ArrayList<DetailInfo>();
				for (int i = 0; i < array.length(); i++) {
					parsed.add(ShopOldActivity.parseGoods(array.getJSONObject(i), searchType != 0));
				}
				goods.clear();
				goods.addAll(parsed);
				goodsAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
