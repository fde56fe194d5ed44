// Stand-in for PinnedHeaderListView's SectionedBaseAdapter: a ListView adapter of sections, each
// shown as one header row followed by its item rows.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// This is fixed at one header type and one item type; the library's adapter adds up item
		// and header type counts that subclasses can override.
		return 2;
	}

	/** The section a list row belongs to (a row past the end counts to the last section). */
	public int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			int end = start + getCountForSection(section) + 1;
			if (position < end) {
				return section;
			}
			start = end;
		}
		return Math.max(sections - 1, 0);
	}

	/** The item index within its section of a list row; -1 for a header row. */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + getCountForSection(section) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}
}
