/*
 * Pools detached page views by view type, each keyed by adapter position, for
 * RecyclingPagerAdapter. setViewTypeCount must run first to create one SparseArray per type.
 * addScrapView stores a destroyed view, and getScrapView hands one back, preferring the same
 * position. scrapActiveViews moves active views into the pools and then trims each pool.
 */
package com.galbedor.managepro.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * 视图的重利用对象
 */
@SuppressLint("NewApi")
public class ViewRecycler {

	/**
	 * activeViews and activeViewTypes are parallel arrays: activeViewTypes[i] is the type of
	 * activeViews[i], and -1 marks an empty slot. Both start empty.
	 */
	private View[] activeViews = new View[0];

	private int[] activeViewTypes = new int[0];

	/**
	 * Same object as scrapViews[0], used directly when there is only one view type.
	 */
	private SparseArray<View> currentScrap;

	private SparseArray<View>[] scrapViews;

	private int viewTypeCount;

	/**
	 * 从回收池中取出一个View，优先取相同位置的
	 */
	static View retrieveFromScrap(SparseArray<View> scrap, int position) {
		// With keys {2, 5}, position 5 returns and removes the view at 5. Position 7 finds no
		// match and takes the entry at the last index, 5, since SparseArray keeps its keys in
		// ascending order.
		int size = scrap.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final int key = scrap.keyAt(i);
				View view = scrap.get(key);
				if (key == position) {
					scrap.remove(key);
					return view;
				}

			}
			View result = scrap.valueAt(size - 1);
			scrap.remove(scrap.keyAt(size - 1));
			return result;
		}
		return null;
	}

	/**
	 * 裁剪回收池中多余的View
	 */
	private void trimScrap() {
		final int activeCount = activeViews.length;
		final int typeCount = viewTypeCount;
		final SparseArray<View>[] scrap = scrapViews;
		for (int i = 0; i < typeCount; i++) {
			final SparseArray<View> scrapPile = scrap[i];
			int size = scrapPile.size();
			// Each pile keeps at most as many views as there are active slots. With 5 scrapped and
			// 2 active, 3 are removed from the highest keys down, at indices 4, 3 and 2.
			final int extras = size - activeCount;
			size--;
			for (int j = 0; j < extras; j++) {
				scrapPile.remove(scrapPile.keyAt(size--));
			}
		}
	}

	/**
	 * 方法查看是否应该回收
	 */
	protected boolean shouldRecycle(int viewType) {
		// Negative types such as -1 are never recycled.
		return viewType >= 0;
	}

	/**
	 * 回收一个View
	 *
	 * @param scrap
	 *            需要被回收的View
	 * @param position
	 *            这个View在Adapter中的位置
	 * @param viewTypeCount
	 *            Adapter中的View类型
	 */
	void addScrapView(View scrap, int position, int viewTypeCount) {
		// The third parameter is the view type. With a single type configured, the view always
		// goes to currentScrap. A view already stored at the same position is replaced.
		SparseArray<View> scrapPile = this.viewTypeCount == 1 ? currentScrap
				: scrapViews[viewTypeCount];
		scrapPile.put(position, scrap);
		// setAccessibilityDelegate exists from API 14, so older devices skip it; the class-level
		// NewApi suppression covers this call.
		if (Build.VERSION.SDK_INT >= 14) {
			scrap.setAccessibilityDelegate(null);
		}
	}

	/**
	 * 获取一个可复用的View
	 */
	View getScrapView(int position, int viewTypeCount) {
		if (this.viewTypeCount == 1) {
			return retrieveFromScrap(currentScrap, position);
		} else if (viewTypeCount >= 0 && viewTypeCount < scrapViews.length) {
			return retrieveFromScrap(scrapViews[viewTypeCount], position);

		} else {
			return null;

		}
	}

	/**
	 * 将活动的View移入回收池
	 */
	void scrapActiveViews() {
		final View[] activeViews = this.activeViews;
		final int[] activeViewTypes = this.activeViewTypes;
		final boolean multipleScraps = viewTypeCount > 1;
		SparseArray<View> scrapPile = currentScrap;
		// Each occupied slot is emptied and marked -1 before its view goes into the pile for its
		// type.
		for (int i = activeViews.length - 1; i >= 0; --i) {
			final View victim = activeViews[i];
			if (victim != null) {
				int whichScrap = activeViewTypes[i];
				activeViews[i] = null;
				activeViewTypes[i] = -1;
				if (shouldRecycle(whichScrap)) {
					if (multipleScraps) {
						// With several types the pile is chosen per view; with one type it stays
						// currentScrap.
						scrapPile = scrapViews[whichScrap];
					}
					scrapPile.put(i, victim);
					if (Build.VERSION.SDK_INT >= 14) {
						victim.setAccessibilityDelegate(null);
					}
				}
			}
		}
		// Trimming follows, so no pile ends larger than the active slot count.
		trimScrap();
	}

	/**
	 * 为这个adapter设置view类型的个数
	 *
	 * @param viewTypeCount
	 *            多长的view类型
	 */
	public void setViewTypeCount(int viewTypeCount) {
		// At least one type is required, since scrapViews[0] becomes currentScrap.
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException(
					"Can't have a viewTypeCount < 1");
		}
		@SuppressWarnings("unchecked")
		SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
		this.viewTypeCount = viewTypeCount;
		// New piles replace the old ones, so any views held before are dropped.
		currentScrap = scrapViews[0];
		this.scrapViews = scrapViews;
	}

}
