/*
 * Drives a fixed three-page pager for the function menu. Every page inflates page_menu as a
 * GridViewOnScroll and fills it through a SimpleAdapter with the same six icon-and-label entries.
 * A page is added to the container when instantiated and removed when destroyed. The page view
 * itself is the key object that isViewFromObject compares.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.galbedor.managepro.R;
import com.galbedor.managepro.view.GridViewOnScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能菜单区域的适配器
 */
public class MenuPageAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private Context context;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The count is always three pages and does not depend on any data.
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		context = container.getContext();
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.page_menu, null);
		// The page is inserted at child index 0. The pager matches pages by identity in
		// isViewFromObject, not by child order.
		container.addView(view, 0);

		// Each map is one grid cell. "icon" holds a drawable resource id and "detail" the label.
		// The order of the from-keys below pairs them with grid_manage_icon and grid_manage_detail
		// respectively.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("icon", R.drawable.type_1);
		map1.put("detail", "公告");
		items.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("icon", R.drawable.type_2);
		map2.put("detail", "订餐");
		items.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("icon", R.drawable.type_3);
		map3.put("detail", "缴费");
		items.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("icon", R.drawable.type_4);
		map4.put("detail", "报修");
		items.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("icon", R.drawable.type_5);
		map5.put("detail", "会员专享");
		items.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("icon", R.drawable.type_6);
		map6.put("detail", "服务热线");
		items.add(map6);

		// SimpleAdapter shows the Integer icon value as an image resource and the String detail
		// value as text.
		SimpleAdapter adapter = new SimpleAdapter(context, items,
				R.layout.grid_manage, new String[] { "icon", "detail" },
				new int[] { R.id.grid_manage_icon, R.id.grid_manage_detail });

		((GridViewOnScroll) view).setAdapter(adapter);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
