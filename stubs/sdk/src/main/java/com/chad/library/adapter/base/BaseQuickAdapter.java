// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (2.9 API): a RecyclerView adapter
// that inflates one row layout per item and binds it in convert, shows an empty view while there is
// no data, reports item clicks, and has a load-more footer that asks for the next page when it
// comes into view (states: loading, failed - tap to retry, no more data).
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	private static final int LOADING_VIEW = 0x00000222;
	private static final int EMPTY_VIEW = 0x00000555;

	private static final int STATUS_DEFAULT = 1;
	private static final int STATUS_LOADING = 2;
	private static final int STATUS_FAIL = 3;
	private static final int STATUS_END = 4;

	protected int mLayoutResId;
	protected List<T> mData;

	private OnItemClickListener onItemClickListener;
	private RequestLoadMoreListener loadMoreListener;
	private RecyclerView recyclerView;
	private int loadMoreStatus = STATUS_DEFAULT;
	private boolean loading;
	private FrameLayout emptyLayout;

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		this.mLayoutResId = layoutResId;
	}

	protected abstract void convert(K helper, T item);

	public void setNewData(List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		loading = false;
		loadMoreStatus = STATUS_DEFAULT;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
		this.loadMoreListener = listener;
		this.recyclerView = recyclerView;
		loadMoreStatus = STATUS_DEFAULT;
	}

	public void loadMoreComplete() {
		setLoadMoreStatus(STATUS_DEFAULT);
	}

	public void loadMoreEnd() {
		setLoadMoreStatus(STATUS_END);
	}

	public void loadMoreFail() {
		setLoadMoreStatus(STATUS_FAIL);
	}

	private void setLoadMoreStatus(int status) {
		loading = false;
		loadMoreStatus = status;
		if (getLoadMoreViewCount() > 0) {
			notifyItemChanged(mData.size());
		}
	}

	public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
		emptyLayout = new FrameLayout(view.getContext());
		emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyLayout.addView(view);
		notifyDataSetChanged();
	}

	private int getEmptyViewCount() {
		return emptyLayout != null && mData.isEmpty() ? 1 : 0;
	}

	private int getLoadMoreViewCount() {
		return loadMoreListener != null && !mData.isEmpty() ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		if (getEmptyViewCount() == 1) {
			return 1;
		}
		return mData.size() + getLoadMoreViewCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (getEmptyViewCount() == 1) {
			return EMPTY_VIEW;
		}
		return position < mData.size() ? 0 : LOADING_VIEW;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == EMPTY_VIEW) {
			if (emptyLayout.getParent() != null) {
				((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
			}
			return (K) new BaseViewHolder(emptyLayout);
		}
		if (viewType == LOADING_VIEW) {
			// The footer is a plain TextView with fixed texts, unlike the library, whose footer
			// layout comes from its LoadMoreView and can be replaced with setLoadMoreView.
			TextView footer = new TextView(parent.getContext());
			footer.setGravity(Gravity.CENTER);
			int pad = (int) (15 * parent.getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadMoreStatus == STATUS_FAIL) {
						loadMoreStatus = STATUS_DEFAULT;
						notifyItemChanged(mData.size());
					}
				}
			});
			return (K) new BaseViewHolder(footer);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
		// This is always a plain BaseViewHolder cast to K, unlike the library, which creates the K
		// subclass itself, so a subclass's own fields and methods are not there.
		final K holder = (K) new BaseViewHolder(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getLayoutPosition();
				if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		int viewType = holder.getItemViewType();
		if (viewType == LOADING_VIEW) {
			autoLoadMore();
			TextView footer = (TextView) holder.itemView;
			footer.setText(loadMoreStatus == STATUS_FAIL ? "加载失败，请点我重试"
					: loadMoreStatus == STATUS_END ? "没有更多数据" : "正在加载中...");
		} else if (viewType != EMPTY_VIEW) {
			convert(holder, mData.get(position));
		}
	}

	private void autoLoadMore() {
		if (loadMoreStatus != STATUS_DEFAULT || loading) {
			return;
		}
		loadMoreStatus = STATUS_LOADING;
		loading = true;
		Runnable request = new Runnable() {
			@Override
			public void run() {
				loadMoreListener.onLoadMoreRequested();
			}
		};
		if (recyclerView != null) {
			recyclerView.post(request);
		} else {
			request.run();
		}
	}
}
