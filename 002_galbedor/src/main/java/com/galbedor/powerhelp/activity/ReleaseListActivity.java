/*
 * Shows the user's own releases of one type (pageFlag 1 to 3) in a ViewPager, one list page per
 * child of the tabs layout. Each tab has its own list in releaseLists and adapter in adapters,
 * both indexed by tab. The tab index is also the request code of request 707, which tells
 * volleyResult which page to fill. Subclasses change the layout, title, adapters, listeners,
 * request and parsing through the package-private hooks, which initView calls in tab order.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galbedor.powerhelp.R;
import com.galbedor.managepro.adapter.OrderPageAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.UserInfo;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布(pageFlag 1 新品 / 2 二手 / 3 库存)，按发布状态分页签
 */
public class ReleaseListActivity extends BaseActivity {

	/**
	 * Release type from the intent; it also indexes the title array, so it must be 0 to 3.
	 */
	int pageFlag;
	/**
	 * Tab reloaded by onResume after a detail screen; this class only reads it.
	 */
	int currentTab;
	View tabIndicator;
	/**
	 * When true, the next onResume clears it and reloads currentTab once.
	 */
	boolean openedDetail;
	/**
	 * One list per tab, added by createAdapter in tab order, so the index equals the tab.
	 */
	List<List<UserInfo>> releaseLists = new ArrayList<List<UserInfo>>();

	private ViewPager pager;
	private LinearLayout tabs;
	private List<View> pages = new ArrayList<View>();
	private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

	/**
	 * 解析一条发布信息(与 708 相同的字段)
	 */
	static UserInfo parseRelease(JSONObject temp, boolean old) throws JSONException {
		// Fields are stored in UserInfo properties by position rather than by name, e.g. brand in
		// email and price in city, so readers must use the matching getters.
		UserInfo release = new UserInfo();
		// A missing key throws JSONException, which fails the whole tab in volleyResult.
		release.setUserId(temp.getInt(""));
		release.setLevel(temp.getInt("sortid"));
		release.setName(ToastUtil.clean(temp.getString("sortname")));
		release.setPhone(ToastUtil.clean(temp.getString("name")));
		release.setEmail(ToastUtil.clean(temp.getString("brand")));
		release.setAddress(ToastUtil.clean(temp.getString("spec")));
		release.setAvatar(ToastUtil.clean(temp.getString("production")));
		release.setCity(ToastUtil.clean(temp.getString("price")));
		release.setNickname(ToastUtil.clean(temp.getString("pics")));
		release.setGender(ToastUtil.clean(temp.getString("intro")));
		release.setAge(temp.getInt("checkstate"));
		release.setSignature(ToastUtil.clean(temp.getString("checkresult")));
		release.setScore(temp.getInt("checkid"));
		release.setBio(temp.getString("checktime"));
		release.setAvatarUrl(temp.getString("enddate"));
		release.setTitle(ToastUtil.clean(temp.getString("uptime")));
		release.setPoints(temp.getInt("releasestate"));
		release.setToken(ToastUtil.clean(temp.getString("areas")));
		release.setRegion(ToastUtil.clean(temp.getString("location")));
		// Only second-hand releases read these two keys, so other types may omit them without
		// throwing.
		if (old) {
			release.setJob(ToastUtil.clean(temp.getString("oldnotic")));
			release.setRank(temp.getInt("certifystate"));
		}
		release.setWebsite(ToastUtil.clean(temp.getString("linker")));
		release.setCompany(ToastUtil.clean(temp.getString("linktel")));
		release.setBirthday(ToastUtil.clean(temp.getString("linkaddress")));
		return release;
	}

	int layoutRes() {
		return R.layout.activity_releaselist;
	}

	String title() {
		// Index 0 is an empty title; a pageFlag above 3 throws ArrayIndexOutOfBoundsException
		// here.
		return new String[] { "", "我的新品发布", "我的二手发布", "我的库存发布" }[pageFlag];
	}

	BaseAdapter createAdapter(int tab) {
		// The same list goes into releaseLists and into the adapter, so fillTab changes what the
		// adapter shows.
		List<UserInfo> list = new ArrayList<UserInfo>();
		releaseLists.add(list);
		return new ReleaseListAdapter(this, this, list, R.layout.item_releaselist);
	}

	AdapterView.OnItemClickListener itemListener(int tab) {
		return new ReleaseListItemClickListener(this, tab);
	}

	View.OnClickListener tabListener(int tab) {
		return new ReleaseListTabClickListener(this, tab);
	}

	ViewPager.OnPageChangeListener pageListener() {
		return new ReleaseListTabListener(this);
	}

	void requestTab(int tab) {
		// The tab index doubles as the request code and as the state filter.
		requestVolley("707", tab, new String[][] { { "releasetype", pageFlag + "" }, { "state", tab + "" } }, false, true);
	}

	void fillTab(int tab, JSONArray array) throws JSONException {
		List<UserInfo> list = releaseLists.get(tab);
		// Cleared first so a refresh replaces the rows instead of appending them.
		list.clear();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseRelease(array.getJSONObject(i), pageFlag == 2));
		}
		// Rows are then reordered by ReleaseStateComparator.
		Collections.sort(list, new ReleaseStateComparator(this));
	}

	/**
	 * 切换到页签并刷新它的列表
	 */
	public void selectTab(int tab) {
		// On another page this only starts the scroll and returns without loading; the load
		// happens when selectTab runs with the pager already on this tab.
		if (pager.getCurrentItem() != tab) {
			pager.setCurrentItem(tab, true);
			return;
		}
		// Marks only the chosen tab view as selected.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == tab);
		}
		// The loading dialog is dismissed again in volleyResult.
		LoadingDialog.show(this, "");
		requestTab(tab);
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack(title());
		tabs = (LinearLayout) findViewById(R.id.releaselist_tabs);
		tabIndicator = findViewById(R.id.releaselist_indicator);
		// The indicator width is the screen width minus 20dp split evenly, e.g. (1080 − 60) / 4 =
		// 255 px at 3x density with 4 tabs.
		tabIndicator.getLayoutParams().width = (BaseUi.screen.width - DensityUtil.dp2px(this, 20)) / tabs.getChildCount();
		// The number of tab views in the layout sets the number of pages, lists and adapters.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(tabListener(i));
			View page = getLayoutInflater().inflate(R.layout.item_orderpage, null);
			ListView list = (ListView) page.findViewById(R.id.item_orderpage_list);
			BaseAdapter adapter = createAdapter(i);
			adapters.add(adapter);
			list.setAdapter(adapter);
			list.setOnItemClickListener(itemListener(i));
			// The error view's reload button uses the same listener as the tab, so it reloads that
			// tab.
			page.findViewById(R.id.error_reload).setOnClickListener(tabListener(i));
			pages.add(page);
		}
		pager = (ViewPager) findViewById(R.id.releaselist_page);
		pager.setAdapter(new OrderPageAdapter(this, pages));
		pager.setOnPageChangeListener(pageListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView because title() reads it.
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(layoutRes());
		// The pager starts on page 0, so this loads the first tab at once.
		selectTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情返回后刷新当前页签
		if (openedDetail) {
			openedDetail = false;
			selectTab(currentTab);
		}
	}

	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, response);
		// The request code is the tab index passed by requestTab.
		int tab = response.getRequestCode();
		boolean ok = result.getStatus() == 1;
		if (ok) {
			try {
				fillTab(tab, new JSONArray(result.getData()));
				adapters.get(tab).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		// Only one of the list and the error view is visible for the tab.
		pages.get(tab).findViewById(R.id.item_orderpage_list).setVisibility(ok ? View.VISIBLE : View.GONE);
		pages.get(tab).findViewById(R.id.item_orderpage_error).setVisibility(ok ? View.GONE : View.VISIBLE);
	}

}
