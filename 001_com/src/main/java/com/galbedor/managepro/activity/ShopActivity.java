/*
 * Shows a two-pane shop screen with categories on the left, goods grouped by category in a
 * pinned-header list on the right, and a bottom bar that summarises the cart. On create it
 * requests categories, and once they arrive it requests goods, which parseGoods splits into one
 * group per category; scroll messages and click handlers keep the two lists in step. Adding goods
 * opens a spec popup that writes into the shared cart map AppValue.map_shopcart, keyed by spec id.
 * The cart popup, the bottom bar and order submission all read that same map. Orders below
 * minMoney are refused, and a successful submit clears the cart and opens the order confirmation
 * screen.
 */
package com.galbedor.managepro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.ShopGoodsAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.data.GoodsSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.ShopSort;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

@SuppressLint("NewApi")
public class ShopActivity extends BaseActivity {
    //基本View操作
    private TextView titleView;
    private ImageButton backButton;

    /**
     * Categories from the flag-1 reply. Their order fixes both the rows of the left list and the
     * section order of goodsGroups.
     */
    private List<ShopSort> sortList;
    private ListView leftSortList;
    private BindingListAdapter<ShopSort> sortAdapter;

    /**
     * One inner list per entry of sortList, at the same index; rebuilt by parseGoods.
     */
    private List<List<Goods>> goodsGroups;
    private ShopGoodsAdapter goodsAdapter;
    private ListView rightContentList;

    private TextView bottomLabel;
    private RelativeLayout cartLayout;
    private TextView cartNumView;
    private TextView cartTotalView;
    private Button confirmButton;
    private TextView confirmTitle;

    private ImageButton rightHeadButton;

    private List<Goods> allGoods;
    /**
     * Minimum order amount. It is 20 until onCreate replaces it with AppValue.shopMinMoney. Below
     * it the confirm buttons are hidden and the minimum title is shown instead.
     */
    private double minMoney = 20;
    /**
     * Section currently highlighted in the left list. Both scroll messages and left-list taps
     * update it, so the highlight is repainted only when the section actually changes.
     */
    private int currentSortIndex=0;

    /**
     * False until the first onScroll callback, which is swallowed; every later callback posts
     * message 1.
     */
    private boolean scrollReady = false;

    /**
     * popup
     **/
    //展示购物车
    private PopupWindow buyConfirmPopup;
    /**
     * Snapshot of the cart map values backing the cart popup list; CartItemClickListener indexes
     * into it by row position.
     */
    private List<Cart> cartList;
    private BindingListAdapter<Cart> cartAdapter;
    //规格选择
    private Goods selectedGoods = null;
    private TextView specPriceView = null;
    private TextView specShowView = null;
    private FlowLayout specLayout = null;
    private GoodsSpec selectedSpec = null;
    private TextView numView = null;
    private PopupWindow lifeServicePopup = null;

    /**
     * Runs on the main thread. what 0 highlights the first category row, what 1 syncs the left
     * highlight with the right list's first visible position (sent from onScroll, position in
     * obj), and what 2 refreshes the goods rows and the bottom bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //初始化设置左边大类列表默认第一个被选
                    if (leftSortList.getChildCount() > 0) {
                        leftSortList.getChildAt(0).setBackgroundColor(Color.parseColor("#faf8f0"));
                    }
                    break;
                case 1:
                    //更新左边list
                    int firstPosition = (Integer.parseInt("" + msg.obj));

                    // Repaints only when the section under the first visible row differs from the
                    // highlighted one. For example, scrolling within section 2 sends many messages
                    // but repaints once, when section 3 reaches the top.
                    if (currentSortIndex != goodsAdapter.getSectionForPosition(firstPosition)) {
                        for (int i = 0; i < leftSortList.getChildCount(); i++) {
                            if (i + leftSortList.getFirstVisiblePosition() == goodsAdapter.getSectionForPosition(firstPosition)) {
                                leftSortList.getChildAt(i).setBackgroundColor(Color.parseColor("#faf8f0"));
                            } else {
                                leftSortList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                        currentSortIndex=goodsAdapter.getSectionForPosition(firstPosition);
                    }
                    break;
                case 2:
                    goodsAdapter.notifyDataSetChanged();
                    updateCartSummary();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Estimates the spec popup height used for placement on API level 24 by replaying row wrapping
     * over the spec buttons. Each button is measured unconstrained; a row wraps when the running
     * width plus the button would exceed the screen width minus 20 dp, and 10 px is added after
     * each button that stays on the row. Example with 1000 px available and three 400 px buttons:
     * 0→410→820, then 820+400 exceeds 1000, so a new row starts at 400. The result is the sum of
     * the tallest button of every row plus a fixed 251 dp.
     */
    private int calculateSpecHeight(View totalPopupView) {
        int itemWidth = BaseUi.screenSize.width - CommonUtils.dp2px(ShopActivity.this, 20);
        FlowLayout speclist = (FlowLayout) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        int childCount = speclist.getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = speclist.getChildAt(i);
            // GONE buttons are not measured here, so whatever measured size they already hold is
            // used.
            if (childAt.getVisibility() != View.GONE) {//如果孩子控件显示状态是隐藏,那么不需要测量<宽,高>
                childAt.measure(0, 0);
            }
            int childWidth = childAt.getMeasuredWidth();
            int childHeight = childAt.getMeasuredHeight();

            if (lineWidth + childWidth + 0 > itemWidth) { //换行
                totalHeight += lineHeight;
                lineWidth = childWidth + 0;
                lineHeight = childHeight;
            } else { //不换行
                lineWidth = lineWidth + childWidth + 10;
                lineHeight = Math.max(childHeight, lineHeight);
            }
        }
        return totalHeight + lineHeight + CommonUtils.dp2px(this, 251);
    }


    // 设置购物车 ListView
    private void setupCartAdapter(ListView cartList2) {
        // Reloads cartList from the cart map first. Then it either builds the row adapter and
        // binds it to the given ListView, or, if an adapter exists, just notifies it.
        // showBuyConfirmPopup nulls cartAdapter beforehand so that each new popup list gets its
        // own adapter.
        refreshCartData();
        if (cartAdapter == null) {
            cartAdapter = new BindingListAdapter<Cart>(ShopActivity.this, cartList, R.layout.list_item_cartitem) {
                @Override
                public void bindView(CommonViewHolder holder, Cart cart, int position) {
                    TextView name = (TextView) holder.findView(R.id.textview_shopcart_name);
                    TextView subtotal = (TextView) holder.findView(R.id.textview_shopcart_subtotal);
                    ImageButton jia = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jia);
                    ImageButton jian = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jian);
                    TextView num = (TextView) holder.findView(R.id.textview_shopcart_num);
                    TextView specname = (TextView) holder.findView(R.id.textview_shopcart_specname);
                    specname.setText("规格:" + cart.getSpecname());

                    //监听
                    jia.setOnClickListener(new CartItemClickListener(ShopActivity.this, position));
                    jian.setOnClickListener(new CartItemClickListener(ShopActivity.this, position));

                    name.setText(cart.getName());
                    // Subtotal is unit price times quantity through BigDecimalUtil; for example,
                    // price 3.5 with quantity 3 gives 10.5.
                    subtotal.setText("￥" + BigDecimalUtil.multiplyPrecise(cart.getPrice(), cart.getNum()));
                    num.setText("" + cart.getNum());
                }
            };
            cartList2.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 处理json将商品分类
     **/
    private void parseGoods(JSONArray goods) throws JSONException {
        // Groups are rebuilt from scratch. An empty list is created for every category first, so
        // every section exists even if no goods fall into it.
        goodsGroups = new ArrayList<List<Goods>>();

        //初始化分组
        for (int i = 0; i < sortList.size(); i++) {
            List<Goods> l = new ArrayList<>();
            goodsGroups.add(l);
        }

        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            Goods gg = new Goods();
            // The id arrives as a string and is parsed. A non-numeric id throws
            // NumberFormatException, which the generic catch in volleyResult absorbs along with
            // JSON errors.
            gg.setId(Integer.parseInt(g.getString("id")));
            gg.setSortId(g.getInt("sortid"));
            gg.setName(g.getString("name"));
            gg.setSpec(g.getString("spec"));
            gg.setPic(g.getString("pic"));
            gg.setPrice(g.getString("price"));
            gg.setNotes(g.getString("notes"));
            gg.setSoldNum(g.getInt("soldnum"));
            gg.setType(Goods.GoodsType.SHOP);

            //规格
            JSONArray spec = g.getJSONArray("specs");

            List<GoodsSpec> specs = new ArrayList<>();

            for (int j = 0; j < spec.length(); j++) {
                GoodsSpec s = new GoodsSpec();
                s.setId(spec.getJSONObject(j).getInt("id"));
                s.setName(spec.getJSONObject(j).getString("name"));
                s.setPrice(spec.getJSONObject(j).getDouble("price"));
                specs.add(s);
            }
            //设置规格
            gg.setListSpecs(specs);

            //根据分类id,将商品分组
            goodsGroups.get(findSortIndex(gg.getSortId())).add(gg);
        }

        //初始化goodsAdapter
        goodsAdapter = new ShopGoodsAdapter(this, sortList, goodsGroups, new ShopGoodsAdapter.OnCartAddListener() {
            @Override
            public void onCartAdd(Goods g) {
                selectedGoods = g;
                showSpecPopup();//加入购物车
            }
        });

        rightContentList.setAdapter(goodsAdapter);
        if (goodsAdapter != null) {
            rightContentList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // firstVisibleItem表示在现时屏幕第一个ListItem
                // （部分显示的ListItem也算）在整个ListView的位置（下标从0开始）
                // visibleItemCount表示现时屏幕可以见到的ListItem（部分显示的ListItem也算）总数
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // The first callback is ignored. Later ones forward the first visible position
                    // to the handler as message 1, which runs after this callback returns.
                    if (scrollReady) {
                        handler.obtainMessage(1, firstVisibleItem).sendToTarget();
                    } else {
                        scrollReady = true;
                    }
                }
            });
        }

        //子项目点击
        rightContentList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int section, int position, long id) {
                Intent shopDetail = new Intent(ShopActivity.this, ShopDetailActivity.class);
                // section and position from the pinned-header list index goodsGroups directly; the
                // goods id is passed to the detail screen as extra gid.
                shopDetail.putExtra("gid", goodsGroups.get(section).get(position).getId());
                startActivity(shopDetail);
            }

            //组项目点击
            @Override
            public void onSectionClick(AdapterView<?> arg0, View arg1, int section, long id) {

            }
        });
    }

    /**
     * Linear search for a category's index by id. It returns 0 when nothing matches, including
     * when sortList is empty.
     */
    private int findSortIndex(int sid) {
        for (int i = 0; i < sortList.size(); i++) {
            if (sortList.get(i).getId() == sid) {
                return i;
            }
        }
        return 0;
    }

    // 用于设置ListView的高度
    private int adjustListHeight(ListView list) {
        // Sizes the cart ListView to show at most six rows: the first row's unconstrained height
        // times min(cartList size, 6). For example, 120 px rows with 8 cart entries give 720. With
        // an empty adapter nothing changes and 0 is returned. Callers also use the returned height
        // to position the popup on API level 24.
        int fixHeight = 0;
        int n = list.getAdapter().getCount();

        if (n > 0) {
            View listItem = list.getAdapter().getView(0, null, list);
            listItem.measure(0, 0);
            int childHeight = listItem.getMeasuredHeight();
            int listHeight = 0;
            if (cartList != null) {
                listHeight = cartList.size();
            }
            fixHeight = childHeight * (listHeight > 6 ? 6 : listHeight);
            LinearLayout.LayoutParams layoutParamsl = (LinearLayout.LayoutParams) list.getLayoutParams();
            layoutParamsl.height = fixHeight;
        }
        return fixHeight;
    }

    /**
     * Binds the views and click handlers. sortList starts empty until the flag-1 reply replaces
     * it.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText("超市快送");
        backButton = (ImageButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(this);

        sortList = new ArrayList<>();

        leftSortList = (ListView) findViewById(R.id.shop_leftsort);
        rightContentList = (ListView) findViewById(R.id.shop_rightcontent);

        cartLayout = (RelativeLayout) findViewById(R.id.shop_layoutcart);
        bottomLabel = (TextView) findViewById(R.id.shop_layoutbottom_leftlabel);
        cartNumView = (TextView) findViewById(R.id.shop_layoutcart_num);
        cartTotalView = (TextView) findViewById(R.id.shop_layoutcart_total);
        confirmButton = (Button) findViewById(R.id.shop_layoutcartbtn_confirm);
        confirmButton.setOnClickListener(this);
        confirmTitle = (TextView) findViewById(R.id.shop_layoutcartbtn_title);
        // minMoney is a double, so the default prints as "20.0".
        confirmTitle.setText(minMoney + "元起送");
        cartTotalView.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        rightHeadButton = (ImageButton) findViewById(R.id.btn_head_right);
        rightHeadButton.setOnClickListener(this);
    }

    /**
     * 下单
     **/
    private void submitOrder() {
        // Builds the order detail as a JSON array of {id, num} for every cart entry with a
        // positive quantity, and totals price × quantity. The ids are spec ids, since cart entries
        // are keyed by spec. If the total is below minMoney, a notice is shown and nothing is
        // sent. Otherwise a loading dialog opens and the request goes out with flag 2, whose reply
        // volleyResult handles. Any exception while building shows a retry notice.
        try {
            JSONArray arr = new JSONArray();
            double money = 0;
            for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
                // Entries at zero or below are left out of both the payload and the total.
                if (entry.getValue().getNum() <= 0) {
                    continue;
                }

                JSONObject cartJson = new JSONObject();

                cartJson.put("id", entry.getValue().getId());
                cartJson.put("num", entry.getValue().getNum());

                arr.put(cartJson);
                money += BigDecimalUtil.multiplyPrecise(entry.getValue().getPrice(), entry.getValue().getNum());
            }
            if (money < minMoney) {
                CommonUtils.showNoticeDialog(this,"当前订单金额小于最小配送金额",(View.OnClickListener) null);
                return;
            }
            LoadingDialog.show(this, "订单提交中");
            requestVolley("N0073", 2, new String[][]{{"detail", arr.toString()}}, false);
        } catch (Exception e) {
            CommonUtils.showNoticeDialog(this, "下单失败,请重试", null);
        }

    }


    /**
     * The category adapter and its tap handling are created only on the first call; later calls
     * just notify the existing adapter.
     */
    private void setupSortAdapter() {
        if (sortAdapter == null) {
            sortAdapter = new BindingListAdapter<ShopSort>(this, sortList, R.layout.list_popup_shopsort) {
                @Override
                public void bindView(CommonViewHolder holder, ShopSort sort, int position) {
                    TextView title = (TextView) holder.findView(R.id.popup_shopsort_title);
                    title.setText("" + sort.getName());
                }
            };
            leftSortList.setAdapter(sortAdapter);

            leftSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                    // Highlights the tapped row and clears the other visible child rows.
                    for (int i = 0; i < leftSortList.getChildCount(); i++) {
                        if (i + leftSortList.getFirstVisiblePosition() == position) {
                            leftSortList.getChildAt(i).setBackgroundColor(Color.parseColor("#faf8f0"));
                        } else {
                            leftSortList.getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                    }
                    //设置右边list滚动位置
                    if (goodsAdapter != null) {
                        // Each earlier section contributes one header row plus its items. With
                        // sections of 3 and 5 goods, tapping category 2 selects row (1+3)+(1+5) =
                        // 10, which is the header of that section.
                        int index = 0;
                        for (int i = 0; i < position; i++) {
                            index += 1 + goodsAdapter.getCountForSection(i);
                        }
                        rightContentList.setSelection(index);
                        // Recorded so that the scroll message this selection triggers does not
                        // repaint the same section again.
                        currentSortIndex=position;
                    }

                }
            });
            CommonUtils.debugLog("长度:" + leftSortList.getChildCount());
            // Message 0 is handled after this method returns, once the list may have rows; if it
            // still has none, nothing is painted.
            handler.obtainMessage(0).sendToTarget();
        } else {
            sortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the cart map values into cartList in map order. The same list object is reused, so an
     * adapter already bound to it sees the new contents.
     */
    private void refreshCartData() {
        if (cartList == null) {
            cartList = new ArrayList<>();
        } else {
            cartList.clear();
        }

        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            cartList.add(entry.getValue());
        }
    }

    /**
     * Totals quantity and amount over the cart map with BigDecimalUtil's precise add and multiply,
     * then toggles the bottom bar. The badge and total show when anything is in the cart, and the
     * plain label shows otherwise; the confirm button shows only once the total reaches minMoney.
     */
    private void updateCartSummary() {
        double money = 0;
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            money = BigDecimalUtil.addPrecise(money, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
        }

        if (num > 0) {
            bottomLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            // The badge caps at "9+"; for example, 12 items show 9+.
            cartNumView.setText(num > 9 ? "9+" : "" + num);
            cartTotalView.setText("共计: " + money + " 元");
            cartTotalView.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
            bottomLabel.setVisibility(View.VISIBLE);
            cartTotalView.setVisibility(View.GONE);
        }

        // Example with minMoney 20: 2 × 3.5 + 1 × 12 = 19 hides the button and shows the minimum
        // title. One more 3.5 item makes 22.5 and shows the button. An empty cart totals 0 and
        // shows the title whenever minMoney is positive.
        if (money >= minMoney) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmTitle.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            confirmTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same totals and toggling as updateCartSummary, applied to the matching views inside the cart
     * popup. buyConfirmPopup must be non-null when this is called.
     */
    private void updateBuyConfirmSummary() {
        View totalPopupView = buyConfirmPopup.getContentView();

        TextView leftLabel = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirm_leftlabel);
        RelativeLayout cartLayout = (RelativeLayout) totalPopupView.findViewById(R.id.shop_buyconfirmcart);
        TextView cartNumView = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirmcart_num);
        TextView cartTotalView = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirm_total);
        Button confirmButton = (Button) totalPopupView.findViewById(R.id.shop_buyconfirmbtn_confirm);
        TextView confirmTitle = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirmbtn_title);

        double money = 0;
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            money = BigDecimalUtil.addPrecise(money, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
        }

        if (num > 0) {
            leftLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            cartNumView.setText(num > 9 ? "9+" : "" + num);
            cartTotalView.setText("共计: " + money + " 元");
            cartTotalView.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
            leftLabel.setVisibility(View.VISIBLE);
            cartTotalView.setVisibility(View.GONE);
        }

        if (money >= minMoney) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmTitle.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            confirmTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the cart popup, binds a fresh cart adapter, sizes its list and wires the clear,
     * confirm and close clicks to this activity. It also dims the activity window to 0.3 alpha;
     * dismissing restores alpha 1 and resets buyConfirmPopup to null.
     */
    public void showBuyConfirmPopup() {
        View totalPopupView = LayoutInflater.from(this).inflate(R.layout.popup_shop_buyconfirm, null);
        Button btn_clean = (Button) totalPopupView.findViewById(R.id.shop_buyconfirm_clear);
        btn_clean.setOnClickListener(this);

        ListView list1 = (ListView) totalPopupView.findViewById(R.id.shop_buyconfirm_list);
        // Forces setupCartAdapter to build a new adapter for this newly inflated list instead of
        // notifying the previous popup's adapter.
        cartAdapter = null;
        setupCartAdapter(list1);
        int listHeight = adjustListHeight(list1);

        Button confirmButton = (Button) totalPopupView.findViewById(R.id.shop_buyconfirmbtn_confirm);
        confirmButton.setOnClickListener(this);

        RelativeLayout cartBtn = (RelativeLayout) totalPopupView.findViewById(R.id.shop_buyconfirmcart);
        cartBtn.setOnClickListener(this);
        TextView cartTotalView = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirm_total);
        cartTotalView.setOnClickListener(this);
        TextView confirmTitle = (TextView) totalPopupView.findViewById(R.id.shop_buyconfirmbtn_title);
        confirmTitle.setText(minMoney + "元起送");

        buyConfirmPopup = new PopupWindow(totalPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buyConfirmPopup.setFocusable(true);
        buyConfirmPopup.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside
        // closes the popup.
        buyConfirmPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
        lp1.alpha = 0.3f;
        getWindow().setAttributes(lp1);

        // On API level 24 the popup is placed by an explicit y offset: screen height minus the
        // list height, 91 dp and 1 px. For example, a 720 px list gives y = height − 721 − 91 dp.
        // On other levels it is anchored bottom centre.
        if (Build.VERSION.SDK_INT == 24) {
            int gaodu = 1 + CommonUtils.dp2px(this, 91) + listHeight;
            buyConfirmPopup.showAtLocation((View) findViewById(R.id.shop_baselayout), Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height - gaodu);
        } else {
            buyConfirmPopup.showAtLocation((View) findViewById(R.id.shop_baselayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        buyConfirmPopup.update();
        buyConfirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                lp2.alpha = 1f;
                getWindow().setAttributes(lp2);
                buyConfirmPopup = null;
            }
        });
        // Runs after buyConfirmPopup is assigned, because updateBuyConfirmSummary reads the
        // popup's content view.
        updateBuyConfirmSummary();
    }

    /**
     * 加载数据
     **/
    public void loadData(int flag) {
        // Shows a loading dialog and sends one request: flag 1 fetches categories and flag 0
        // fetches goods. volleyResult dismisses the dialog and dispatches on the same flag. Any
        // other flag shows the dialog and sends nothing.
        LoadingDialog.show(this, "");
        switch (flag) {
            case 0:
                requestVolley("N0072", 0, null, false);
                break;
            case 1:
                requestVolley("N0014", 1, null, false);
                break;
            default:
                break;
        }
    }

    /**
     * 展示规格选择
     **/
    public void showSpecPopup() {
        // Requires selectedGoods to be set first, which the goods adapter's add callback does.
        // Builds one button per spec in the FlowLayout, preselects the first, resets the quantity
        // to 1 and hides the voucher and reservation sections. The window is dimmed the same way
        // as for the cart popup.
        View totalPopupView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
        //关闭
        ImageButton closeButton = (ImageButton) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_close);
        closeButton.setOnClickListener(this);
        //标题
        TextView title = (TextView) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_title);
        title.setText(selectedGoods.getName());

        specPriceView = (TextView) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_price);
        specShowView = (TextView) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
        specLayout = (FlowLayout) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);

        //抵扣不可用
        totalPopupView.findViewById(R.id.popup_lives_buyconfirm_voucherspan).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);

        //初始化数据列表
        selectedSpec = null;
        if (selectedGoods.getListSpecs().size() > 0) {
            for (int i = 0; i < selectedGoods.getListSpecs().size(); i++) {
                View v = inflater.inflate(R.layout.button_spec, null);
                Button c = (Button) v;
                c.setText(selectedGoods.getListSpecs().get(i).getName());//设置名称
                // Each button carries its spec index, which SpecClickListener uses both to pick
                // the child to select and to pick the spec from the goods.
                c.setOnClickListener(new SpecClickListener(i));
                specLayout.addView(v);
            }
            selectedSpec = selectedGoods.getListSpecs().get(0);
            specLayout.getChildAt(0).setSelected(true);
            specPriceView.setText("" + selectedSpec.getPrice());
            specShowView.setText("已选:\"" + selectedSpec.getName() + "\"");
        }

        //加减
        ImageButton jian = (ImageButton) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
        ImageButton jia = (ImageButton) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
        numView = (TextView) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_num);
        numView.setText("1");
        jian.setOnClickListener(this);
        jia.setOnClickListener(this);

        LinearLayout voucherLayout = (LinearLayout) totalPopupView.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
        voucherLayout.setVisibility(View.GONE);

        Button submitButton = (Button) totalPopupView.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
        submitButton.setOnClickListener(this);


        totalPopupView.findViewById(R.id.popup_lives_buyconfirm_yyspan).setVisibility(View.GONE);
        totalPopupView.findViewById(R.id.popup_lives_buyconfirm_yylayout).setVisibility(View.GONE);

        lifeServicePopup = new PopupWindow(totalPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lifeServicePopup.setFocusable(true);
        lifeServicePopup.setOutsideTouchable(true);
        lifeServicePopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
        lp1.alpha = 0.3f;
        getWindow().setAttributes(lp1);

        // On API level 24 the y offset is screen height minus the estimate from
        // calculateSpecHeight, which must run after the spec buttons have been added.
        if (Build.VERSION.SDK_INT == 24) {
            int gaodu = calculateSpecHeight(totalPopupView);
            lifeServicePopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height - gaodu);
        } else {
            lifeServicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        lifeServicePopup.update();

        lifeServicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                lp2.alpha = 1f;
                getWindow().setAttributes(lp2);
                lifeServicePopup = null;
            }
        });
    }

    /**
     * 规格点击监听
     **/
    private class SpecClickListener implements View.OnClickListener {
        /**
         * Marks only the clicked spec button as selected, makes its spec the current selectedSpec,
         * and shows that spec's price and name in the popup.
         */
        private int specIndex;

        public SpecClickListener(int s) {
            specIndex = s;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_spec:
                    for (int i = 0; i < specLayout.getChildCount(); i++) {
                        if (specIndex == i) {
                            specLayout.getChildAt(i).setSelected(true);
                        } else {
                            specLayout.getChildAt(i).setSelected(false);
                        }
                    }

                    selectedSpec = selectedGoods.getListSpecs().get(specIndex);
                    specPriceView.setText("￥" + selectedSpec.getPrice());
                    specShowView.setText("已选:\"" + selectedSpec.getName() + "\"");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 购物车
     **/
    private class CartItemClickListener implements View.OnClickListener {
        /**
         * Changes the quantity of the cart row at a fixed position in cartList and mirrors the
         * change into the cart map through the entry's id. It then refreshes the popup list, the
         * popup summary and the bottom bar. Any exception is swallowed.
         */
        private Context context;
        private int position;

        public CartItemClickListener(Context context, int Position) {
            super();
            this.context = context;
            this.position = Position;
        }

        @Override
        public void onClick(View v) {
            Cart item = cartList.get(this.position);
            int num = item.getNum();
            try {
                switch (v.getId()) {
                    case R.id.imgbtn_shopcart_jian:
                        num--;
                        // Dropping to zero removes the entry from both cartList and the map; for
                        // example, a quantity of 1 minus one removes the row.
                        if (num <= 0) {//移除
                            cartList.remove(this.position);
                            AppValue.map_shopcart.remove(item.getId());
                        } else {//修改
                            cartList.get(this.position).setNum(num);
                            AppValue.map_shopcart.get(item.getId()).setNum(num);
                        }
                        cartAdapter.notifyDataSetChanged();
                        // Emptying the cart dismisses the popup, which also restores window alpha
                        // and nulls buyConfirmPopup.
                        if (AppValue.map_shopcart.size() == 0) {

                            buyConfirmPopup.dismiss();
                        } else {
                            updateBuyConfirmSummary();
                        }
                        updateCartSummary();
                        //需要更新高度
                        if (buyConfirmPopup == null) break;

                        View totalPopupView = buyConfirmPopup.getContentView();
                        ListView listView = (ListView) totalPopupView.findViewById(R.id.shop_buyconfirm_list);
                        // Recomputes the list height from the new cartList size so the popup
                        // shrinks as rows disappear; on API level 24 the popup moves to screen
                        // height minus that height, the 1px divider and the 91dp bottom bar.
                        int listHeight = adjustListHeight(listView);
                        if (Build.VERSION.SDK_INT == 24) {
                            buyConfirmPopup.update(0, BaseUi.screenSize.height - (1 + CommonUtils.dp2px(ShopActivity.this, 91) + listHeight), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        break;
                    case R.id.imgbtn_shopcart_jia:
                        // Plus has no upper bound; it only raises the quantity in both places and
                        // refreshes the summaries.
                        num++;
                        cartList.get(this.position).setNum(num);
                        AppValue.map_shopcart.get(item.getId()).setNum(num);
                        cartAdapter.notifyDataSetChanged();
                        updateBuyConfirmSummary();
                        updateCartSummary();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches clicks by view id for the activity header, the bottom bar and both popups, since
     * every popup view registers this activity as its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                this.finish();
                break;
            case R.id.btn_head_right:
                startActivity(new Intent(this, ShopSearchActivity.class));
                break;
            case R.id.shop_cart:
                break;
            case R.id.shop_layoutcart:
            case R.id.shop_layoutcart_total:
                showBuyConfirmPopup();
                break;
            // Clearing empties the shared cart map, so the goods rows, the popup and the bottom
            // bar all lose their quantities.
            case R.id.shop_buyconfirm_clear:
                AppValue.map_shopcart.clear();
                goodsAdapter.notifyDataSetChanged();
                buyConfirmPopup.dismiss();
                updateCartSummary();
                break;
            case R.id.shop_layoutcartbtn_confirm:
            case R.id.shop_buyconfirmbtn_confirm:
                // From the popup, the popup closes before submitting; from the bottom bar, the
                // order is submitted directly. submitOrder re-checks minMoney either way.
                if (view.getId() == R.id.shop_buyconfirmbtn_confirm) {
                    buyConfirmPopup.dismiss();
                }
                submitOrder();
                break;
            case R.id.shop_buyconfirmcart:
            case R.id.shop_buyconfirm_total:
                buyConfirmPopup.dismiss();
                break;
            case R.id.popup_lifeservice_buyconfirm_jia:
                //增加数量
                int num = 0;
                // Plus and minus read the current quantity back from numView. Minus clamps at 1,
                // so 1 − 1 stays 1.
                num = Integer.parseInt(numView.getText().toString()) + 1;
                if (num <= 0) {
                    num = 1;
                }
                numView.setText(num + "");
                break;
            case R.id.popup_lifeservice_buyconfirm_jian:
                num = Integer.parseInt(numView.getText().toString()) - 1;
                if (num <= 0) {
                    num = 1;
                }
                numView.setText(num + "");
                break;
            case R.id.popup_lifeservice_buyconfirm_close:
                if (lifeServicePopup != null) {
                    lifeServicePopup.dismiss();
                }
                break;
            case R.id.popup_lifeservice_buyconfirm_submit:
                // Stops when no spec was chosen, for example for goods without specs.
                if (selectedSpec == null || selectedGoods == null) {
                    CommonUtils.showNoticeDialog(this, "数据异常,请重试", null);
                    return;
                }

                // The cart entry takes the spec id as its key, so two specs of the same goods
                // become separate cart rows.
                Cart c = new Cart();
                c.setId(selectedSpec.getId());
                c.setName(selectedGoods.getName());
                c.setSpecname(selectedSpec.getName());
                c.setNum(Integer.parseInt(numView.getText().toString()));
                c.setPrice(selectedSpec.getPrice());
                if (AppValue.map_shopcart == null) {
                    AppValue.map_shopcart = new LinkedHashMap<>();
                }

                // Adding a spec already in the cart raises its quantity instead; for example, 2 in
                // the cart plus 3 chosen gives 5, and the new Cart object is discarded.
                if (AppValue.map_shopcart.containsKey(c.getId())) {
                    AppValue.map_shopcart.get(c.getId()).setNum(AppValue.map_shopcart.get(c.getId()).getNum() + c.getNum());
                } else {
                    AppValue.map_shopcart.put(c.getId(), c);
                }
                updateCartSummary();
                if (lifeServicePopup != null) {
                    lifeServicePopup.dismiss();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initViews, which prints minMoney in the confirm title.
        minMoney = AppValue.shopMinMoney;
        setContentView(R.layout.activity_shop);
        initViews();

        // Categories load first. The goods request is sent from volleyResult once they arrive,
        // because parseGoods groups goods by the category list.
        loadData(1);
    }

    /**
     * The cart lives in AppValue.map_shopcart rather than in this activity, so each resume
     * rebuilds the goods rows and the bottom bar from it. goodsAdapter stays null until goods have
     * loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }

        updateCartSummary();
    }

    /**
     * Dismisses the loading dialog, and stops with a toast if the request failed; otherwise it
     * handles the reply by its flag. A reply is used only when its msg is "ok"; any other msg is
     * shown as a toast.
     */
    @Override
    protected void volleyResult(ResultBean rb) {
        super.volleyResult(rb);
        LoadingDialog.dismiss();

        if (!rb.isSucceed()) {
            CommonUtils.showToast(this, "网络链接异常,请重新检测");
            return;
        }
        CommonUtils.debugLog(rb.getStr_result());

        switch (rb.getFlag()) {
            case 0:
                CommonUtils.debugLog("data:" + rb.getStr_result());
                try {
                    JSONObject jsonObject = new JSONObject(rb.getStr_result());
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray goods = new JSONArray(jsonObject.getString("data"));
                        if (allGoods == null) {
                            allGoods = new ArrayList<>();
                        } else {
                            allGoods.clear();
                        }
                        parseGoods(goods);
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(rb.getStr_result());
                    String msg = jsonObject.getString("msg");

                    // The goods request is sent whether or not the category reply was ok, as long
                    // as its JSON parsed.
                    if (msg.equals("ok")) {
                        // A new list replaces sortList; setupSortAdapter builds its adapter from
                        // that list on the first call.
                        sortList = new ArrayList<>();
                        JSONArray sortJson = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < sortJson.length(); i++) {
                            JSONObject job = sortJson.getJSONObject(i);
                            ShopSort item = new ShopSort();
                            item.setId(job.getInt("id"));
                            item.setName(job.getString("name"));
                            sortList.add(item);
                        }

                        setupSortAdapter();
                        CommonUtils.debugLog(sortList.size() + "");
                    } else {
                        CommonUtils.showToast(this, msg);
                    }

                    //加载商品数据
                    loadData(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    jsonObject = new JSONObject(rb.getStr_result());
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("ok")) {
                        // A successful order empties the cart before opening the confirmation
                        // screen with the returned ordercode.
                        AppValue.map_shopcart.clear();
                        Intent intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                        intent.putExtra("ordercode", jsonObject.getString("ordercode"));
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(this, msg);
                    }

                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(this, "下单失败,请重试", null);
                }
                break;
        }
    }
}
