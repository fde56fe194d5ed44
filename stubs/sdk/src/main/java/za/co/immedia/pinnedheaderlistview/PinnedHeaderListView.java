// Stand-in for PinnedHeaderListView: a ListView over a SectionedBaseAdapter that keeps the header of
// the section at the top drawn pinned above the rows, pushed up by the next header, and turns row
// clicks into (section, position) clicks.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/**
 * The pinned header is worked out again on every draw in dispatchDraw; the library class instead
 * works it out while listening to scrolling, as its own OnScrollListener.
 */
public class PinnedHeaderListView extends ListView {

	private View pinnedHeader;

	/**
	 * Only the constructor used when inflating from XML is here; the library class also has
	 * constructors taking just a Context, or a Context, attributes and a default style.
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = sectioned(getAdapter());
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
			return;
		}
		pinnedHeader = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), pinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);
		int offset = 0;
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				offset = Math.min(0, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	static SectionedBaseAdapter sectioned(Adapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = sectioned(adapterView.getAdapter());
			if (adapterView instanceof ListView) {
				rawPosition -= ((ListView) adapterView).getHeaderViewsCount();
			}
			if (adapter == null || rawPosition < 0 || rawPosition >= adapter.getCount()) {
				return;
			}
			int section = adapter.getSectionForPosition(rawPosition);
			if (adapter.isSectionHeader(rawPosition)) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(rawPosition), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
