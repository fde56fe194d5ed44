/*
 * Serves two fragment tabs for news, each a NewsFragment whose type equals its position, titled as
 * notices and latest news. instantiateItem records the tag the FragmentManager assigned to each
 * fragment by position. getFragmentByPosition relies on that tag to look up the live fragment
 * later.
 */
package com.galbedor.managepro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galbedor.managepro.fragment.NewsFragment;

/**
 * 信息的fragmentPageAdapter
 */
public class NewsPageAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager = null;

	/**
	 * Maps position to fragment tag and is filled only by instantiateItem. A position that was
	 * never instantiated has no entry.
	 */
	protected SparseArray<String> tags = new SparseArray<String>();

	/**
	 * 构造方法
	 */
	public NewsPageAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		int type = -1;
		// The position becomes the fragment type: 0 gives type 0 and 1 gives type 1. Any other
		// position returns null; getCount of 2 keeps the pager within 0..1.
		switch (position) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 1;
			break;

		default:
			return null;
		}
		fragment = NewsFragment.newInstance(type);// 设置类型
		return fragment;
	}

	/**
	 * 找到对应的fragment
	 */
	public Fragment getFragmentByPosition(int index) {
		// The lookup uses the tag recorded for that index. For an index never instantiated,
		// tags.get yields null.
		return fragmentManager.findFragmentByTag(tags.get(index));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Unknown positions get an empty title instead of null.
		String title = "";
		switch (position) {
		case 0:
			title = "小区公告";
			break;
		case 1:
			title = "最新新闻";
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super
				.instantiateItem(container, position);
		// The tag is read from the fragment that super returned, whether it was reused from the
		// FragmentManager or newly built through getItem.
		String tag = fragment.getTag();
		tags.put(position, tag);
		return fragment;
	}

}
