/*
 * Shows the services of one life-service category, which arrives as a ListSelect in the
 * "currentSelect" extra. onCreate reads that extra, builds the views, shows a loading dialog and
 * sends request "N0052" with flag 0 and the category id as "sortId". volleyResult parses the reply
 * into the header object detail and the shared services list, then bindHeader and bindList put
 * both on screen. Tapping the header opens MobileActivity with the header's detail URL, and
 * tapping a row opens LifeServiceItemActivity with that row's LifeService. listSelect has to be
 * set before initView, which reads its name for the title.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.LifeService;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeServiceListActivity extends BaseActivity {
    /**
     * Category chosen by the caller. initView reads its name for the title and onCreate reads its
     * id for the request, so a missing extra fails on the first of these.
     */
    private ListSelect listSelect;
    private BindingListAdapter<LifeService> adapter;
    /**
     * Backing list of the adapter. The same instance is cleared and refilled on each reply, so the
     * adapter sees new rows through notifyDataSetChanged without being rebuilt.
     */
    private List<LifeService> services;

    private ListView listView;
    private ScrollView scrollView;
    private ImageView headImage;
    private TextView timeText, noticText;
    private LinearLayout topLayout;

    /**
     * Header data taken from the first element of the reply. It stays null until a successful
     * reply, and the header click does nothing while it is null.
     */
    private ListSelect detail;

    /**
     * Exceptions are swallowed here so that a header problem cannot stop bindList, which
     * volleyResult calls right after this.
     */
    private void bindHeader() {
        if (detail == null) {
            return;
        }
        try {
            ImageLoader.getInstance().displayImage(detail.getHeadImg(), headImage, ImageOptions.createOptions(false));
            timeText.setText(detail.getServiceTime());
            noticText.setText(detail.getNotic());
        } catch (Exception ex) {
        }
    }

    private void bindList() {
        if (adapter == null) {
            // The adapter is built only once and holds services by reference. Later calls only
            // notify it.
            adapter = new BindingListAdapter<LifeService>(this, services, R.layout.listitem_lifeserviceitem) {
                @Override
                public void bindView(CommonViewHolder holder, LifeService item, int position) {
                    ImageView itemImage = (ImageView) holder.findView(R.id.lifeservicelist_item_headimg);
                    ImageLoader.getInstance().displayImage(item.getThumbPic(), itemImage, ImageOptions.createOptions(false));
                    TextView itemTitle = (TextView) holder.findView(R.id.lifeservicelist_item_title);
                    itemTitle.setText(item.getTitle());
                    TextView itemInfo = (TextView) holder.findView(R.id.lifeservicelist_item_intro);
                    itemInfo.setText("服务说明 : " + item.getExplain());
                    TextView itemPrice = (TextView) holder.findView(R.id.lifeservicelist_item_price);
                    // The price line is "￥", then the price, then "元/", then the unit, all
                    // concatenated into one string.
                    itemPrice.setText("￥" + item.getPrice() + "元/" + item.getUnit());
                }
            };
            listView.setAdapter(adapter);

            // Posted so that it runs after the layout pass started by setAdapter. It puts the
            // scroll view back at the top on the first fill.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(int layoutResID) {
        super.initView(layoutResID);
        setHeadBack(true);
        setHeadTitle(listSelect.getName());
        // Created here so that the list exists before any reply arrives.
        services = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lifeservicelist_list);
        listView.setOnItemClickListener(itemClickListener);

        scrollView = (ScrollView) findViewById(R.id.lifeservicelist_content);
        headImage = (ImageView) findViewById(R.id.lifeservicelist_headimg);
        timeText = (TextView) findViewById(R.id.lifeservicelist_time);
        noticText = (TextView) findViewById(R.id.lifeservicelist_notic);
        topLayout = (LinearLayout) findViewById(R.id.lifeservicelist_top);
        // Header taps reach onClick through this activity as the listener.
        topLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.lifeservicelist_top:
                // Before the first successful reply there is no URL to open.
                if (detail == null) {
                    break;
                }
                // 跳转到详情
                Intent intent = new Intent(LifeServiceListActivity.this, MobileActivity.class);
                intent.putExtra("url", detail.getDetailUrl());
                // The empty title is replaced by the page title once MobileActivity has loaded the
                // page.
                intent.putExtra("title", "");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, which dereferences listSelect.
        listSelect = (ListSelect) getIntent().getSerializableExtra("currentSelect");
        initView(R.layout.activity_lifeservicelist);

        // The dialog is dismissed at the start of volleyResult.
        LoadingDialog.show(this, "");
        // Flag 0 sends the reply to case 0x0 in volleyResult.
        requestVolley("N0052", 0, new String[][]{ {"sortId", "" + listSelect.getId()} }, false);
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        // The dialog is dismissed before the state check, so it also closes on failure.
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, result);
        // Any state other than 1 shows an action dialog and stops without touching the list.
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        CommonUtils.debugLog(result.getStr_result());
        try {
            switch (result.getFlag()) {
                case 0x0: {
                    JSONObject res = new JSONObject(result.getStr_result());
                    String msg = res.getString("msg");
                    // Any msg other than "ok" is shown as a toast and the current rows stay.
                    if (msg.equals("ok")) {
                        JSONArray array = new JSONArray(res.getString("data"));
                        // The list is cleared rather than appended to, so a repeated reply
                        // replaces the rows.
                        if (services == null) {
                            services = new ArrayList<>();
                        } else {
                            services.clear();
                        }

                        // detail is reset even when the array is empty. In that case the header is
                        // bound from a fresh ListSelect and the list stays empty.
                        detail = new ListSelect();
                        // Only the first element of "data" is used. Its fields fill the header and
                        // its "items" array gives the rows.
                        if (array.length() > 0) {
                            int i = 0;
                            JSONObject itemObj = array.getJSONObject(i);
                            detail = new ListSelect();
                            detail.setId(itemObj.getInt("id"));
                            // Text fields pass through decodeUrl, while image and URL fields are
                            // stored as received.
                            detail.setName(CommonUtils.decodeUrl(itemObj.getString("name")));
                            detail.setHeadImg(itemObj.getString("headImg"));
                            detail.setServiceTime(CommonUtils.decodeUrl(itemObj.getString("servicetime")));
                            detail.setNotic(CommonUtils.decodeUrl(itemObj.getString("intro")));
                            detail.setDetailUrl(itemObj.getString("detail_url"));

                            JSONArray dataArray = new JSONArray(itemObj.getString("items"));
                            for (i = 0; i < dataArray.length(); i++) {
                                LifeService item = new LifeService();
                                JSONObject obj = dataArray.getJSONObject(i);
                                item.setId(obj.getInt("id"));
                                item.setTitle(CommonUtils.decodeUrl(obj.getString("title")));
                                item.setThumbPic(obj.getString("thumbpic"));
                                item.setBasePic(obj.getString("pic"));
                                // Every key is read with a getter that throws when the key is
                                // missing. A missing key jumps to the catch below, which shows
                                // "数据异常" and skips binding.
                                item.setPrice(obj.getDouble("price"));
                                item.setUnit(CommonUtils.decodeUrl(obj.getString("unit")));
                                item.setExplain(CommonUtils.decodeUrl(obj.getString("explain")));
                                item.setProcess(CommonUtils.decodeUrl(obj.getString("process")));
                                item.setPromise(CommonUtils.decodeUrl(obj.getString("promise")));
                                services.add(item);
                            }
                        }

                        bindHeader();
                        bindList();
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this, "数据异常");
        }
    }

    /**
     * position is used directly as an index into services. This matches the rows because the
     * adapter wraps the same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(LifeServiceListActivity.this, LifeServiceItemActivity.class);
            Bundle bundle = new Bundle();
            // The LifeService is put into the bundle with putSerializable, which needs the cast to
            // Serializable.
            bundle.putSerializable("lifeservice", (Serializable) services.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
}
