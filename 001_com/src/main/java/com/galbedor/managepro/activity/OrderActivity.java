/*
 * Shows the user's orders on three ViewPager pages, each backed by an order list, a list adapter
 * and a page view kept at the same index in three parallel lists. Swiping, tapping a tab or
 * returning from another screen calls loadOrders, which sends request O0001 using the page index
 * as the request flag. volleyResult routes flags 0 to 2 back into parseOrders, which refills that
 * page's list in place and notifies its adapter. Row buttons record selectedPage and selectedOrder
 * before sending a cancel request (flag 5) or a confirm-receipt request (flag 6), so the result
 * handler can update that exact row without reloading.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.OrderPageAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Orders;
import com.galbedor.managepro.data.RecvAddress;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.JsonUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单列表
 *
 */
public class OrderActivity extends BaseActivity {

    /**
     * 页面类型
     */
    private int pageFlag;
    private ViewPager viewPager;
    private OrderPageAdapter pageAdapter;
    /**
     * Index of the page now shown; onPageSelected also uses it as the start point of the pointer
     * animation.
     */
    private int currentPage;
    private TextView tabAll,tabPending,tabDone,pointerView;

    /**
     * 跟随orderLists 作为orderLists中每个items数据的适配器
     */
    private List<BaseAdapter> listAdapters;
    /**
     * 存储三个ViewPager页面中每页的listview中各自所对应数据的数组
     */
    private List<List<Orders>> orderLists;
    /**
     * 存储三个子界面的list，每个不同的子界面中有不同的布局
     */
    private List<View> pageViews;

    /**
     * Row position and page index saved when a row button is tapped; volleyResult reads them for
     * flags 5 and 6, so they must be set before those requests are sent.
     */
    private int selectedOrder = -1;
    private int selectedPage = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Pointer step is one third of the screen width less 20dp. For example, at 1080px wide
            // and density 3: (1080 - 60) / 3 = 340. Moving from page 0 to page 2 then slides the
            // pointer from 0 to 680px.
            int shwz=(BaseUi.screenSize.width-CommonUtils.dp2px(OrderActivity.this,20))/3;
            TranslateAnimation translateAnimation=new TranslateAnimation(currentPage*shwz,shwz*position,0f,0f);
            // An animation does not move the view's layout, so fill-after is what keeps the
            // pointer at its new tab once the slide ends.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(300);
            pointerView.startAnimation(translateAnimation);
            currentPage = position;
            tabAll.setSelected(position == 0);
            tabPending.setSelected(position == 1);
            tabDone.setSelected(position == 2);
            // Every page change refetches from the server, whether it came from a swipe or from
            // selectTab.
            loadOrders( position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 初始化页数分页的点击事件监听
     */
    private void initPages() {
        // Builds the three pages in index order and adds each page's order list before
        // bindPageList runs, because the new adapter is given orderLists.get(i) by reference.
        pageViews = new ArrayList<>();
        orderLists = new ArrayList<>();
        listAdapters = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0; i < 3 ; i++) {
            View pageView = layoutInflater.inflate(R.layout.item_orderpage, null);
            pageViews.add(pageView);
            List<Orders> list_orders = new ArrayList<>();
            orderLists.add(list_orders);
            // listAdapters.size() equals i here, so bindPageList takes its create branch for each
            // page.
            bindPageList(i,pageView);
        }
    }

    /**
     * 切换订单列表的网络请求
     * @param position
     */
    private void selectTab(int position) {
        // ViewPager calls onPageSelected only when the item actually changes, and that callback
        // does the reload. Tapping the tab already shown therefore only resets the tab highlights.
        viewPager.setCurrentItem(position,true);
        tabAll.setSelected(false);
        tabPending.setSelected(false);
        tabDone.setSelected(false);
        switch (position) {
            case 0:
                tabAll.setSelected(true);
                break;
            case 1:
                tabPending.setSelected(true);
                break;
            case 2:
                tabDone.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 生成三个活动列表的每项数据的适配器
     * 在index位置指定的 自定义适配器
     */
    private void bindPageList(final int index,View view) {
        ListView listView;
        //estimate  if the list adapter has been set
        if (listAdapters.size() > index) {
            //listAdapters自动适配orderList对应index线性列表的数据
            listAdapters.get(index).notifyDataSetChanged();
        }else {
            // The adapter holds the same list object as orderLists.get(index), so clearing and
            // refilling that list in place is what makes notifyDataSetChanged show new data.
            BaseAdapter adapter = new BindingListAdapter<Orders>(this, orderLists.get(index),
                    R.layout.list_item_ordernew) {
                @Override
                public void bindView(CommonViewHolder viewHolder, final Orders order, final int position) {

                    TextView state = (TextView) viewHolder.findView(R.id.item_ordernew_state);
                    TextView code = (TextView) viewHolder.findView(R.id.item_ordernew_title);
                    ListViewOnScroll list_detail = (ListViewOnScroll) viewHolder.findView(R.id.item_ordernew_detail);
                    TextView total = (TextView) viewHolder.findView(R.id.item_ordernew_total);
                    Button btn1 = (Button) viewHolder.findView(R.id.item_ordernew_btn1);     //取消
                    btn1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // position and index are captured when the row is bound, and they
                            // later identify the row to remove or update once the server replies.
                            selectedOrder = position;
                            selectedPage = index;
                            onOrderAction(order, 0);
                        }
                    });
                    Button btn2 = (Button) viewHolder.findView(R.id.item_ordernew_btn2);
                    btn2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectedOrder = position;
                            selectedPage = index;
                            onOrderAction(order, 1);
                        }
                    });
                    //按钮的各种形态
                    String statetxt = "";
                    // Order states 0 to 3 decide the status text and which action buttons show:
                    // pay/cancel for 0, none for 1 and 3, confirm receipt for 2.
                    switch (order.getOrderstate()) {
                        case 0://待支付
                            statetxt = "等待买家付款";
                            btn1.setVisibility(View.VISIBLE);
                            btn2.setVisibility(View.VISIBLE);
                            btn1.setText("取消订单");
                            btn2.setText("立即付款");
                            break;
                        case 1://待发货
                            statetxt = "待发货";
                            btn1.setVisibility(View.GONE);
                            btn2.setVisibility(View.GONE);
                            break;
                        case 2://已发货
                            statetxt = "已发货";
                            btn1.setVisibility(View.GONE);
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setText("确认收货");
                            break;
                        case 3://交易完毕
                            statetxt = "交易完毕";
                            btn1.setVisibility(View.GONE);
                            btn2.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    state.setText(statetxt);
                    code.setText("订单号: " + order.getCode());
                    total.setText("￥ " + order.getTotalMoney());
                    // Each bind gives the nested item list a fresh adapter over this order's cart
                    // lines.
                    showOrderItems(order.getDetail(), list_detail);
                    //屏蔽部分模块点击事件,点击整个Item模块跳转到订单详情
                    list_detail.setFocusable(false);
                    list_detail.setClickable(false);
                    list_detail.setEnabled(false);

                }
            };
            listView = (ListView) view.findViewById(R.id.item_orderpage_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OrderItemClickListener(index));
            listAdapters.add(adapter);
        }
    }

    /**
     * 对三个网络请求返回的数据进行分析,每一页对应生成一个订单的orderlist线性列表
     * @param index
     * @param json
     * @throws JSONException
     */
    private void parseOrders(int index, String json)throws JSONException {
        // The list is cleared in place rather than replaced, because the page adapter keeps a
        // reference to this exact list. If parsing below throws, the page is left empty and
        // volleyResult shows the error view.
        if (orderLists.get(index) != null) {
            orderLists.get(index).clear();
        }
        JSONArray jsonArray = new JSONArray(json);
        List<Orders> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Orders orders = new Orders();
            orders.setId(jsonArray.getJSONObject(i).getInt("id"));
            orders.setCode(jsonArray.getJSONObject(i).getString("code"));
            orders.setOrdertime(jsonArray.getJSONObject(i).getString("ordertime"));
            orders.setOrderstate(jsonArray.getJSONObject(i).getInt("orderstate"));
            orders.setMoneyName(jsonArray.getJSONObject(i).getString("moneyName"));
            // The detail field is read as a string and parsed again, which works whether the
            // server sends a nested array or array text.
            String orderDetail = jsonArray.getJSONObject(i).getString("orderDetail");
            JSONArray orderDetailArray = new JSONArray(orderDetail);
            List<Cart> carts = new ArrayList<>();
            for (int j = 0; j < orderDetailArray.length(); j++) {
                Cart cart = new Cart();
                cart.setName(orderDetailArray.getJSONObject(j).getString("name"));
                cart.setSpecname(orderDetailArray.getJSONObject(j).getString("specname"));
                cart.setPrice(orderDetailArray.getJSONObject(j).getDouble("price"));
                cart.setNum(orderDetailArray.getJSONObject(j).getInt("num"));
                cart.setPic(orderDetailArray.getJSONObject(j).getString("pic"));
                cart.setOrderNote(JsonUtil.safeGetString(orderDetailArray.getJSONObject(j),"ordernote"));
                // Integer.parseInt throws NumberFormatException on non-numeric text. volleyResult
                // catches any Exception, so a bad value turns into the page error view.
                cart.setYytimeid(Integer.parseInt(JsonUtil.safeGetString(orderDetailArray.getJSONObject(j),"yytimeid")));
                // The time text is read only when the time id is positive, and showOrderItems uses
                // the same test to decide whether to show it.
                if (cart.getYytimeid() > 0) {
                    cart.setYyTime(JsonUtil.safeGetString(orderDetailArray.getJSONObject(j),"yytime"));
                }
                carts.add(cart);
            }
            orders.setTotalCount(jsonArray.getJSONObject(i).getInt("orderCount"));
            orders.setTotalMoney(jsonArray.getJSONObject(i).getDouble("totalmoney"));
            orders.setRecvId(jsonArray.getJSONObject(i).getInt("recvId"));
            orders.setRecvName(jsonArray.getJSONObject(i).getString("recvname"));
            orders.setRecvTel(jsonArray.getJSONObject(i).getString("recvtel"));
            orders.setRecvAreaName(jsonArray.getJSONObject(i).getString("recvareaname"));
            orders.setRecvLouName(jsonArray.getJSONObject(i).getString("recvlouname"));
            orders.setRecvPart(jsonArray.getJSONObject(i).getString("recvpart"));
            orders.setRecvDoor(jsonArray.getJSONObject(i).getString("recvdoor"));
            orders.setDetail(carts);
            list.add(orders);
        }
        orderLists.get(index).addAll(list);
        // The adapter already exists at this point, so this call only notifies it.
        bindPageList(index,pageViews.get(index));
    }

    /**
     * action 0 comes from the first row button and action 1 from the second. What each one does
     * further depends on the order state.
     */
    private void onOrderAction(final Orders order, int action) {
        switch (action) {
            case 0:
                // Cancel is offered only for orders still awaiting payment (state 0); in other
                // states the first button is hidden anyway.
                if (order.getOrderstate() == 0) {//待支付订单可取消
                    ConfirmDialog.show(this, "是否取消该订单,取消后的订单无法恢复,请慎重操作",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ConfirmDialog.dismiss();
                                    // Only the dialog_notic_1 button goes ahead; any other dialog
                                    // button just closes the dialog.
                                    switch (v.getId()) {
                                        case R.id.dialog_notic_1:
                                            LoadingDialog.show(OrderActivity.this, "正在取消订单,请稍等");
                                            // Flag 5 routes the reply to the branch that removes
                                            // the saved row.
                                            requestVolley("N0056", 5, new String[][]{{"code", order.getCode()}}, false);

                                            break;
                                    }
                                }
                            });
                }
                break;
            case 1:
                switch (order.getOrderstate()) {
                    case 0:
                        //立即付款
                        Intent intent = null;
                        // Payment goes straight to PayAppActivity only when the order's address id
                        // is non-zero and is found in AppValue.list_recvAddress. Otherwise the
                        // order-confirm screen opens so an address can be chosen first.
                        if (order.getRecvId() != 0) {
                            boolean isNext = false;

                            for (RecvAddress address : AppValue.list_recvAddress) {
                                if (address.getId() == order.getRecvId()) {
                                    isNext = true;
                                    break;
                                }
                            }
                            if (isNext) {
                                intent = new Intent(this, PayAppActivity.class);
                                intent.putExtra("ordercode", order.getCode());
                                intent.putExtra("pageFlag", CommonUtils.getTypeCode(order.getCode()));
                            } else {
                                intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                                intent.putExtra("ordercode", order.getCode());
                            }
                        } else {
                            intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                            intent.putExtra("ordercode", order.getCode());
                        }
                        startActivity(intent);
                        // Marks the list stale so onResume reloads the current page after the
                        // payment screen returns.
                        needsRefresh = true;
                        break;
                    case 2:
                        ConfirmDialog.show(this, "确认收货后,即视为该订单交易完毕,请谨慎操作",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ConfirmDialog.dismiss();
                                        switch (v.getId()) {
                                            case R.id.dialog_notic_1:
                                                LoadingDialog.show(OrderActivity.this, "正在确认收货,请稍等");
                                                // Flag 6 routes the reply to the branch that marks
                                                // the saved row as state 3.
                                                requestVolley("N0057", 6, new String[][]{{"code", order.getCode()}}, false);
                                                break;
                                        }
                                    }
                                });
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showOrderItems(List<Cart> items, ListViewOnScroll list) {
        BaseAdapter adapter = new BindingListAdapter<Cart>(this, items, R.layout.list_item_ordernew_items) {

            @Override
            public void bindView(CommonViewHolder viewHolder, Cart data, int position) {
                ImageView img = (ImageView) viewHolder.findView(R.id.item_ordernew_items_img);
                TextView title = (TextView) viewHolder.findView(R.id.item_ordernew_items_title);
                TextView spename = (TextView) viewHolder.findView(R.id.item_ordernew_items_specname);
                TextView subtota = (TextView) viewHolder.findView(R.id.item_ordernew_items_subtotal);
                TextView num = (TextView) viewHolder.findView(R.id.item_ordernew_items_num);
                TextView ordernote = (TextView) viewHolder.findView(R.id.item_ordernew_items_ordernote);
                TextView yytime = (TextView) viewHolder.findView(R.id.item_ordernew_items_yytime);

                ImageLoader.getInstance().displayImage(data.getPic(), img, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
                title.setText(data.getName());
                // getSpecname and getOrderNote must not be null here; an empty value hides the
                // matching line.
                if (data.getSpecname().length() == 0) {
                    spename.setVisibility(View.GONE);
                } else {
                    spename.setVisibility(View.VISIBLE);
                    spename.setText("规格:" + data.getSpecname());
                }
                num.setText("X" + data.getNum());
                // The subtotal is price times quantity via BigDecimalUtil, so price 12.5 with num
                // 2 displays the product 25.
                subtota.setText("￥" + BigDecimalUtil.multiplyPrecise(data.getPrice(), data.getNum()));

                if (data.getOrderNote().length() > 0) {
                    ordernote.setVisibility(View.VISIBLE);
                    ordernote.setText(data.getOrderNote());
                } else {
                    ordernote.setVisibility(View.GONE);
                }

                if (data.getYytimeid() > 0) {
                    yytime.setVisibility(View.VISIBLE);
                    yytime.setText(data.getYyTime());
                } else {
                    yytime.setVisibility(View.GONE);
                }

            }
        };
        list.setAdapter(adapter);
    }

    /**
     * The page index becomes both the state filter and the request flag. Page 1 sends orderstate
     * 1, page 2 sends 2, and page 0 or any other value sends 0. The reply then comes back to
     * volleyResult under the same page number.
     */
    private void loadOrders(int page) {
        LoadingDialog.show(this, "加载中");

        int orderstate = 0;

        switch (page) {
            case 1:
                orderstate = 1;
                break;
            case 2:
                orderstate = 2;
                break;
            default:
                break;
        }
        requestVolley("O0001", page, new String[][]{{"orderstate", orderstate + ""}}, false);
    }

    private void showPageError(final int index) {
        LinearLayout error = (LinearLayout) pageViews.get(index).findViewById(R.id.item_orderpage_error);
        ListView list = (ListView) pageViews.get(index).findViewById(R.id.item_orderpage_list);
        Button reload = (Button) pageViews.get(index).findViewById(R.id.error_reload);
        list.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        // The reload button retries only this page's request.
        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadOrders(index);
            }
        });
    }

    private void hidePageError(int index) {
        LinearLayout error = (LinearLayout) pageViews.get(index).findViewById(R.id.item_orderpage_error);
        ListView list = (ListView) pageViews.get(index).findViewById(R.id.item_orderpage_list);
        list.setVisibility(View.VISIBLE);
        // The error view is made INVISIBLE rather than GONE, so it still takes up layout space
        // behind the list.
        error.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化各个view对象和变量
     */
    @Override
    public void initView(int contentResId) {
        super.initView(contentResId);
        setHeadBack(true);
        setHeadTitle("订单列表");
        pointerView=(TextView)findViewById(R.id.order_txt_pointer);
        tabAll = (TextView) findViewById(R.id.order_menu1);
        tabAll.setSelected(true);
        tabAll.setOnClickListener(this);
        tabPending = (TextView) findViewById(R.id.order_menu2);
        tabPending.setOnClickListener(this);
        tabDone = (TextView) findViewById(R.id.order_menu3);
        tabDone.setOnClickListener(this);
        int shwz=(BaseUi.screenSize.width-CommonUtils.dp2px(this,20))/3;
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)pointerView.getLayoutParams();
        // Sizes the pointer to one tab width, the same value onPageSelected uses as its animation
        // step.
        layoutParams.width=shwz;
        // Pages must exist before OrderPageAdapter is created, because it receives pageViews.
        initPages();
        viewPager = (ViewPager) findViewById(R.id.order_page);
        pageAdapter = new OrderPageAdapter(this, pageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Maps each tab to its page. Clicks on other views return early, after super has already
        // handled them.
        int position;
        switch (v.getId()) {
            case R.id.order_menu1:
                position=0;
                break;
            case R.id.order_menu2:
                position=1;
                break;
            case R.id.order_menu3:
                position=2;
                break;
            default:
                return;
        }
        selectTab(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageFlag = getIntent().getIntExtra("pageFlag", 0);
        initView(R.layout.activity_ordernew);
        // onPageSelected does not fire for the initial page, so page 0 is loaded explicitly here.
        loadOrders(currentPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private boolean needsRefresh = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before reloading so each trip away from this screen causes only one
        // refresh.
        if (needsRefresh) {
            needsRefresh = false;
            loadOrders(currentPage);
        }
    }

    @Override
    protected void volleyResult(ResultBean obj) {
        super.volleyResult(obj);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, obj);
        if (parser.getState() != 1) {
            // Only page-load flags 0 to 2 have a page whose error view can be shown; action
            // failures only get the dialog.
            if (obj.getFlag() < 3) {
                showPageError(obj.getFlag());
            }
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        switch (obj.getFlag()) {
            case 0:
            case 1:
            case 2:
                CommonUtils.debugLog(obj.getStr_result());
                try {
                    // The order array is read from the response's data field. Any parse failure
                    // falls to the catch block and shows that page's error view.
                    parseOrders(obj.getFlag(), parser.getJson().getString("data"));
                    hidePageError(obj.getFlag());
                } catch (Exception e) {
                    e.printStackTrace();
                    showPageError(obj.getFlag());
                }
                break;
            case 4:
                // Flag 4 reloads the page currently shown.
                LoadingDialog.show(this, "加载中");
                loadOrders(currentPage);
                break;
            case 5:
                try {
                    // Removes the cancelled row at the saved position. If that fails, for example
                    // because the list changed since the tap, the whole page is refetched instead.
                    orderLists.get(selectedPage).remove(selectedOrder);
                    bindPageList(selectedPage,pageViews.get(selectedPage));
                } catch (Exception e) {
                    e.printStackTrace();
                    loadOrders(selectedPage);
                }
                break;
            case 6:
                // Sets the confirmed order to state 3 locally instead of refetching, which hides
                // both of its buttons when the row is rebound.
                orderLists.get(selectedPage).get(selectedOrder).setOrderstate(3);
                bindPageList(selectedPage,pageViews.get(selectedPage));
                break;
        }
    }

    /**
     * Each page's ListView gets its own listener holding that page index, so the row position is
     * looked up in the right order list.
     */
    private class OrderItemClickListener implements AdapterView.OnItemClickListener {
        int index;

        public OrderItemClickListener(int idx) {
            index = idx;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Orders orders = orderLists.get(index).get(position);
            Intent intent = new Intent(OrderActivity.this, ShopOrderConfirmAcitivity.class);
            intent.putExtra("ordercode", orders.getCode());
            startActivity(intent);
            // Opening the order screen marks the list stale so it reloads on return.
            needsRefresh = true;
        }
    }
}
