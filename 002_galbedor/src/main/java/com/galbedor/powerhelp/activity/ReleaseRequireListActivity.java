/*
 * Reuses ReleaseListActivity's tabbed pager for the user's purchase requests by overriding its
 * hooks. It changes the layout and title, uses CommentInfo lists and adapters, sends request 720
 * filtered only by state and parses its own fields. The parent builds pages in tab order, so
 * requireLists indexes match tabs as releaseLists do.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.model.CommentInfo;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的求购，按状态分页签
 */
public class ReleaseRequireListActivity extends ReleaseListActivity {

	/**
	 * Initialised with the object, before onCreate calls createAdapter, so it exists when the
	 * parent builds its pages.
	 */
	List<List<CommentInfo>> requireLists = new ArrayList<List<CommentInfo>>();

	@Override
	int layoutRes() {
		return R.layout.activity_releaserequirelist;
	}

	@Override
	String title() {
		return "我的求购";
	}

	@Override
	BaseAdapter createAdapter(int tab) {
		List<CommentInfo> list = new ArrayList<CommentInfo>();
		requireLists.add(list);
		return new ReleaseRequireListAdapter(this, this, list, R.layout.item_releaselist);
	}

	@Override
	AdapterView.OnItemClickListener itemListener(int tab) {
		return new ReleaseRequireItemClickListener(this, tab);
	}

	@Override
	View.OnClickListener tabListener(int tab) {
		return new ReleaseRequireTabClickListener(this, tab);
	}

	@Override
	ViewPager.OnPageChangeListener pageListener() {
		return new ReleaseRequireListTabListener(this);
	}

	@Override
	void requestTab(int tab) {
		// No release type is sent, unlike the parent; the tab index is still the request code.
		requestVolley("720", tab, new String[][] { { "state", tab + "" } }, false, true);
	}

	@Override
	void fillTab(int tab, JSONArray array) throws JSONException {
		List<CommentInfo> list = requireLists.get(tab);
		list.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			CommentInfo require = new CommentInfo();
			// Upload time is kept as the title and state as likes, and the detail screen reads the
			// title back as its date.
			require.setId(obj.getInt(""));
			require.setContent(ToastUtil.clean(obj.getString("content")));
			require.setTitle(obj.getString("uptime"));
			require.setLikes(obj.getInt("state"));
			// No sorting follows, so rows keep the server's order.
			list.add(require);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result reloads the shown tab, whatever the request code.
		if (resultCode == RESULT_OK) {
			selectTab(currentTab);
		}
	}

}
