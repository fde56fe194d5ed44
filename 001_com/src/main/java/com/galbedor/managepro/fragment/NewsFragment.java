/*
 * Shows a paged list of news for one type, passed in through newInstance's arguments, in a
 * RecyclerView with load-more. Loading starts the first time the fragment becomes visible:
 * loadPage sends the request, onVolleyResult checks the response, and parseNews reads page,
 * pageCount and items, appends them and refreshes the adapter. currentPage and pageCount from the
 * last response decide whether another page is requested or load-more is ended. Type-1
 * notifications replace readIds, and every item whose id is in that list has its new flag set to
 * true.
 */
package com.galbedor.managepro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.NewsDetailActivity;
import com.galbedor.managepro.adapter.NewsAdapter;
import com.galbedor.managepro.base.BaseFragment;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.News;
import com.galbedor.managepro.data.NotifyEntity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import android.support.v7.widget.DividerItemDecoration;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新闻页面
 */
public class NewsFragment extends BaseFragment {
    public int newsType = 0;
    public View rootView = null;
    private boolean initialized = false;//是否初始化

    RecyclerView recyclerView = null;
    List<News> newsList = null;
    NewsAdapter newsAdapter = null;

    /**
     * -1 means no page has loaded yet; setUserVisibleHint uses this to start loading only once.
     */
    private int currentPage = -1;
    private int pageCount = -1;

    /**
     * Ids whose items get setNew(true), both in parseNews and in markNewFlags.
     */
    List<Integer> readIds = new ArrayList<>();

    public static NewsFragment newInstance(int type) {
        NewsFragment fragment = new NewsFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            newsType = getArguments().getInt("type");
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and detached from any old parent, so the list and adapter
        // survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_newspage, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initialized keeps initList from running again, so newsList and the adapter are created
        // only once per fragment instance.
        if (!initialized) {
            initialized = true;
            initList();
        }
        return rootView;
    }

    private void initList() {
        newsList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.item_newspage_list);
        refreshAdapter();
    }

    // pageFlag 为 0 时加载第一页，否则加载下一页
    private void loadPage(int pageFlag) {
        // Flag 0 always asks for page 1; any other flag asks for the page after the last one
        // loaded.
        int next = (0 == pageFlag) ? 1 : currentPage + 1;
        // With currentPage 3 and pageCount 3, next is 4, so load-more is ended without a request;
        // a first-page load is never blocked this way.
        if (pageFlag != 0 && next > pageCount) {
            newsAdapter.loadMoreEnd();
            return;
        }
        // Pages are requested with an s of 10, and both first and later pages use result flag 0,
        // so onVolleyResult handles them the same way.
        requestVolley("N0025", 0, new String[][]{{"type", "" + newsType}, {"p", "" + next}, {"s", "10"}}, false);
    }

    private void refreshAdapter() {
        // The adapter, its listeners and the layout manager are set up once; later calls only hand
        // the same newsList back to the adapter.
        if (null == newsAdapter) {
            newsAdapter = new NewsAdapter(R.layout.list_item_news, newsList);
            newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    // The detail URL is apiBaseUrl plus the detail page path and the clicked
                    // item's id.
                    intent.putExtra("url", BaseUrls.apiBaseUrl + "/newsDetail.aspx?id=" + newsList.get(position).getId());
                    startActivity(intent);
                }
            });
            // 设置加载更多
            newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadPage(1);
                }
            }, recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            // The empty view is set after the adapter, attached to the RecyclerView's parent, and
            // shown while newsList has no items.
            recyclerView.setAdapter(newsAdapter);

            // 空数据
            newsAdapter.setEmptyView(R.layout.layout_empty, (ViewGroup) recyclerView.getParent());
        } else {
            newsAdapter.setNewData(newsList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible with nothing loaded does it schedule
        // page 1; later visibility changes do nothing.
        if (isVisibleToUser && currentPage == -1) {
            // A new Handler posts to the calling thread's looper, so loadPage runs there after 200
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(0);
                }
            }, 200);
        }
    }

    public void markNewFlags() {
        for (News news : newsList) {
            // The flag is set to true or false on every loaded item, so ids dropped from readIds
            // lose their new mark.
            news.setNew(readIds.contains(news.getId()));
        }
        refreshAdapter();
    }

    @Override
    public void onNotify(NotifyEntity notifyEntity) {
        super.onNotify(notifyEntity);

        // Only type-1 notifications are handled; the list built from their content replaces
        // readIds, and markNewFlags reapplies it to items already loaded.
        if (notifyEntity.getType() != 1) {
            return;
        }
        Gson gson = new Gson();
        readIds = gson.fromJson(notifyEntity.getContent(), new com.google.gson.reflect.TypeToken<List<Integer>>() {
        }.getType());
        markNewFlags();
    }

    /**
     * 解析新闻列表
     */
    private void parseNews(int flag, JSONObject resultParser) throws JSONException {
        String data = resultParser.getString("data");
        // page and pageCount are stored before the items are read, so a failure in the items below
        // still leaves them updated.
        currentPage = resultParser.getInt("page");
        pageCount = resultParser.getInt("pageCount");

        // Page 1 replaces the list and any later page is appended, so a reload from the top does
        // not duplicate items.
        if (1 == currentPage) {
            newsList.clear();
        }
        JSONArray arrays = new JSONArray(data);
        JSONObject item;
        News news;
        List<News> array = new ArrayList<>();
        for (int i = 0; i < arrays.length(); i++) {
            item = arrays.getJSONObject(i);
            news = new News();
            news.setId(Integer.parseInt(item.getString("id")));
            news.setTitle(item.getString("title"));
            news.setIntro(item.getString("intro"));
            news.setDate(item.getString("addtime"));
            news.setPic(item.getString("pic"));

            // 设置新闻是否为新消息
            if (readIds.contains(news.getId())) {
                news.setNew(true);
            } else {
                news.setNew(false);
            }

            array.add(news);
        }
        // Items are collected in a separate list first, so a malformed entry throws before
        // anything from this page is added.
        newsList.addAll(array);

        refreshAdapter();
    }

    @Override
    protected void onVolleyResult(ResultBean mResultBean) {
        super.onVolleyResult(mResultBean);
        LoadingDialog.dismiss();
        ResponseParser resultParser = new ResponseParser();
        resultParser.handleResult(getContext(), mResultBean);
        // Any state other than 1 shows the parser's action dialog and returns before the list or
        // load-more state changes.
        if (resultParser.getState() != 1) {
            IntentNavigator.showActionDialog(getContext(), resultParser);
            return;
        }

        switch (mResultBean.getFlag()) {
            case 0:
            case 1:
                try {
                    parseNews(mResultBean.getFlag(), resultParser.getJson());
                    // Load-more ends once the last page is reached, for example page 3 of 3;
                    // otherwise the adapter may request the next page. A parse error reports
                    // load-more as failed.
                    if (currentPage >= pageCount) {
                        newsAdapter.loadMoreEnd();
                    } else {
                        newsAdapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newsAdapter.loadMoreFail();
                }
                break;
        }
    }


}
