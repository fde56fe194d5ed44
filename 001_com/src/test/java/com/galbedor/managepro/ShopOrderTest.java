/*
 * Drives the shop, order, voucher and address screens end to end through AppHost: each step taps a
 * view or a list row, then lets the app run until it settles before anything is checked. Every
 * test builds a new AppHost by logging in through the launcher. Helpers find views by their exact
 * text with a depth-first walk and build list rows from the adapter to tap them. They also read
 * stored rows back as text, so each test checks both what the screen shows and what the store
 * holds.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbedor.managepro.activity.BuildingList;
import com.galbedor.managepro.activity.ListSelectActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.OrderActivity;
import com.galbedor.managepro.activity.PayAppActivity;
import com.galbedor.managepro.activity.RecvAddressEditActivity;
import com.galbedor.managepro.activity.RecvAddressManageActivity;
import com.galbedor.managepro.activity.ServiceOrderActivity;
import com.galbedor.managepro.activity.ShopActivity;
import com.galbedor.managepro.activity.ShopDetailActivity;
import com.galbedor.managepro.activity.ShopOrderConfirmAcitivity;
import com.galbedor.managepro.activity.ShopSearchActivity;
import com.galbedor.managepro.data.AppValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Supermarket, orders, receiving addresses and vouchers, from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
	/**
	 * Set by loggedIn(phone, pass); every helper that reads the screen goes through it, so one of
	 * the login helpers must run first in each test.
	 */
	private AppHost host;

	/** Logs in as 张三 through the screens and returns the main tabs, the notices of the home page closed. */
	private Activity loggedIn() throws Exception {
		Activity tabs = loggedIn("13800000001", "123456");
		closeNotices();
		return tabs;
	}

	private Activity loggedIn(String phone, String pass) throws Exception {
		host = new AppHost();
		// Starting from the launcher puts the consent notice in front first, and its button is
		// tapped to reach the login screen.
		host.start(StartLoginTest.launcher());
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText(pass);
		login.findViewById(R.id.main_login).performClick();
		// Returns the screen reached after login with any home notices still open; shop() relies
		// on the home popup being there.
		return host.settle();
	}

	/** Logs in as 冯一, whose home popup opens the supermarket, and taps the popup. */
	private Activity shop() throws Exception {
		loggedIn("13800000014", "444444");
		// The popup is a window over the tabs, and tap(int) searches host.screen(), the frontmost
		// window, so the popup's image is found.
		return tap(R.id.indexgift_img);
	}

	/** Closes the notices over the screen (e.g. those of screens whose requests other areas answer). */
	private void closeNotices() throws Exception {
		// While the frontmost window is not the top activity's own decor view, a dialog is in
		// front, so its first button is tapped and the app run again until none is left.
		while (host.screen() != host.top().getWindow().getDecorView()) {
			tap(R.id.dialog_notic_1);
		}
	}

	/** Logs in and taps an entry of the "我的" tab. */
	private Activity mine(int entry) throws Exception {
		Activity tabs = loggedIn();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		host.settle();
		return tap(entry);
	}

	/** The view showing exactly this text, or null. */
	private static View find(View root, String text) {
		// Only an exact match on the full text counts. The walk is pre-order, so a parent is
		// checked before its children and the first match in child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		// The loop condition also guards the casts, so a leaf that is not a ViewGroup ends its
		// branch at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view with this text on screen and runs the app on. */
	private Activity tap(String text) throws Exception {
		View view = find(host.screen(), text);
		// On failure the message carries host.describe(), so the report shows what was on screen
		// instead.
		assertTrue(text + " not on screen:\n" + host.describe(), view != null);
		view.performClick();
		return host.settle();
	}

	private Activity tap(int id) throws Exception {
		// Searches the frontmost window, so dialog and popup buttons are reached as well as
		// activity views; an id that is not there gives a NullPointerException.
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	/** The position of the list row that shows the text, or -1. */
	private static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no view to reuse, so rows scrolled out
			// of sight are found as well as visible ones.
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a view of the list row that shows the text (the row as the list makes it); id 0 taps the row itself. */
	private Activity tapRow(AdapterView<?> list, String text, int id) throws Exception {
		int i = rowOf(list, text);
		assertTrue(text + " not in the list", i >= 0);
		// The row tapped is this new view, not the one on screen, so the tap only takes effect
		// through listeners the adapter sets in getView or through the list's item listener.
		View row = list.getAdapter().getView(i, null, list);
		if (id == 0) {
			// Passes the row, position and adapter id to the list's item listener, as a real tap
			// on the row would.
			list.performItemClick(row, i, list.getAdapter().getItemId(i));
		} else {
			row.findViewById(id).performClick();
		}
		return host.settle();
	}

	/**
	 * Writes into a field of the top activity, not of a dialog window in front of it.
	 */
	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private boolean shows(String text) {
		// A substring match on the whole screen description, so text inside a longer string also
		// counts.
		return host.describe().contains(text);
	}

	private static String store(String table, String field, String value) throws Exception {
		// Returns the matching stored row as text for contains checks, or null when no row
		// matches, as the delete test expects.
		return AppHost.backend().row("managepro", table, field, value);
	}

	/** The order list of the page the user looks at. */
	private AdapterView<?> orderPage() {
		ViewPager pager = (ViewPager) host.top().findViewById(R.id.order_page);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager lays its pages side by side at multiples of its width, so the child whose
			// left edge is currentItem widths in is the page shown. For example, item 2 on a
			// 480-pixel pager is the child at left 960. This holds while pages are as wide as the
			// pager, with no margin.
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				return (AdapterView<?>) pager.getChildAt(i).findViewById(R.id.item_orderpage_list);
			}
		}
		throw new AssertionError("no order page shown");
	}

	@Test
	public void buyFromTheShopPlacesAnOrderAndHandsItToThePayScreen() throws Exception {
		Activity shop = shop();
		assertEquals(ShopActivity.class, shop.getClass());
		assertTrue(host.describe(), shows("粮油调味") && shows("饮料酒水") && shows("五常大米"));
		AdapterView<?> goods = (AdapterView<?>) shop.findViewById(R.id.shop_rightcontent);

		// One bottle of water at 2.0 makes the total 2.0, below the minimum order shown, so the
		// confirm button stays hidden.
		tapRow(goods, "矿泉水", R.id.listitem_menu_cartadd);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 2.0 元") && shows("20.0元起送"));
		assertFalse(shop.findViewById(R.id.shop_layoutcartbtn_confirm).isShown());

		// Rice in the 10kg spec with _jia tapped once makes two bags, as the later X2 shows: 2 ×
		// 75.0 + 2.0 for the water gives 152.0.
		tapRow(goods, "五常大米", R.id.listitem_menu_cartadd);
		tap("10kg");
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 152.0 元"));

		tap(R.id.shop_layoutcart_total);
		// The _jian button on the water row of the cart list takes out its single unit, leaving
		// 150.0 and no water row.
		tapRow((AdapterView<?>) host.screen().findViewById(R.id.shop_buyconfirm_list), "矿泉水", R.id.imgbtn_shopcart_jian);
		assertTrue(host.describe(), shows("共计: 150.0 元") && !shows("矿泉水"));
		Activity confirm = tap(R.id.shop_buyconfirmbtn_confirm);
		assertEquals(ShopOrderConfirmAcitivity.class, confirm.getClass());
		assertTrue(host.describe(), shows("订单状态: 待支付") && shows("规格:10kg") && shows("X2") && shows("150.0")
				&& shows("冯一    13800000014") && shows("阳光花园1号楼1单元302"));
		// (?s) lets . span line breaks, so the whole description is replaced by the digits after
		// the code label. If the label were missing, the text would stay whole and the later
		// equality would fail.
		String code = host.describe().replaceAll("(?s).*订单编号: (\\d+).*", "$1");
		// The 10kg spec, id 102, of goods 1 is stored at 75.0, the unit price behind the 150.0
		// above; its stock is read right after the order is placed.
		assertTrue(store("goods", "id", "1"), store("goods", "id", "1").contains("\"id\":102,\"name\":\"10kg\",\"price\":75.0,\"stock\":18"));

		// The note is typed before paying, so the stored order must carry it together with the
		// delivery address id and state 0, the unpaid state shown on screen.
		type(R.id.edit_mark, "请电话联系");
		Activity pay = tap("立即支付");
		assertEquals(PayAppActivity.class, pay.getClass());
		assertEquals(code, pay.getIntent().getStringExtra("ordercode"));
		assertEquals(1, pay.getIntent().getIntExtra("pageFlag", 0));
		String order = store("orders", "ordercode", code);
		assertTrue(order, order.contains("\"orderstate\":0") && order.contains("\"recvId\":14") && order.contains("\"ordernote\":\"请电话联系\""));
	}

	@Test
	public void searchShowsDetailsAndTheCartOrdersWhatIsInStock() throws Exception {
		Activity shop = shop();
		tapRow((AdapterView<?>) shop.findViewById(R.id.shop_rightcontent), "矿泉水", R.id.listitem_menu_cartadd);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		Activity search = tap(R.id.btn_head_right);
		assertEquals(ShopSearchActivity.class, search.getClass());
		// the cart brought from the shop empties before any search
		tap(R.id.shop_layoutcart_total);
		// Clearing the cart empties the shared static cart map, which is checked directly.
		tap(R.id.shop_buyconfirm_clear);
		assertTrue(AppValue.map_shopcart.isEmpty());
		type(R.id.shopsearch_content, "面包");
		tap("搜索");
		// A search with no match opens a notice, which must be closed before the next search.
		assertTrue(host.describe(), shows("没有找到相关商品"));
		tap(R.id.dialog_notic_1);

		type(R.id.shopsearch_content, "水");
		tap("搜索");
		Activity detail = tapRow((AdapterView<?>) search.findViewById(R.id.shopserarch_result), "矿泉水", 0);
		assertEquals(ShopDetailActivity.class, detail.getClass());
		assertTrue(host.describe(), shows("品    牌 : 农夫山泉") && shows("保质期限 : 24个月") && shows("￥2.0"));
		tap(R.id.shop_detail_buy);
		// The case spec with _jia tapped twice makes three cases: 108.0 ÷ 3 = 36.0 each, and
		// taking one out below leaves 2 × 36.0 = 72.0.
		tap("整箱24瓶");
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 108.0 元"));
		// Checkout with three cases is refused for lack of stock, and the refusal shows as a
		// notice.
		tap("去结算");
		assertTrue(host.describe(), shows("矿泉水(整箱24瓶)库存不足"));
		tap(R.id.dialog_notic_1);

		tap(R.id.shop_layoutcart_total);
		tapRow((AdapterView<?>) host.screen().findViewById(R.id.shop_buyconfirm_list), "矿泉水", R.id.imgbtn_shopcart_jian);
		tap(R.id.shop_buyconfirm_total);
		Activity confirm = tap("去结算");
		assertEquals(ShopOrderConfirmAcitivity.class, confirm.getClass());
		assertTrue(host.describe(), shows("订单状态: 待支付") && shows("规格:整箱24瓶") && shows("X2") && shows("72.0"));
		assertTrue(store("goods", "id", "3"), store("goods", "id", "3").contains("\"stock\":0"));
	}

	@Test
	public void theOrderListCancelsConfirmsReceiptAndOpensAnOrder() throws Exception {
		Activity orders = mine(R.id.mine_orders);
		assertEquals(OrderActivity.class, orders.getClass());
		tap("待付款");
		// On the unpaid page, _btn1 of the row asks about cancelling; confirming stores state -1
		// and the row leaves the page.
		tapRow(orderPage(), "订单号: 1202607310005", R.id.item_ordernew_btn1);
		assertTrue(host.describe(), shows("是否取消该订单,取消后的订单无法恢复,请慎重操作"));
		tap(R.id.dialog_notic_1);
		assertTrue(store("orders", "ordercode", "1202607310005"), store("orders", "ordercode", "1202607310005").contains("\"orderstate\":-1"));
		assertEquals(-1, rowOf(orderPage(), "订单号: 1202607310005"));

		tap("全部");
		// On the all page, _btn2 with its confirmation stores state 3, after which the order is
		// listed on the finished page.
		tapRow(orderPage(), "订单号: 1202607280002", R.id.item_ordernew_btn2);
		tap(R.id.dialog_notic_1);
		assertTrue(store("orders", "ordercode", "1202607280002"), store("orders", "ordercode", "1202607280002").contains("\"orderstate\":3"));
		tap("已完成");
		// Tapping the row itself opens the order in the confirm screen, which for a finished order
		// shows neither the pay button nor the receipt button.
		Activity detail = tapRow(orderPage(), "订单号: 1202607280002", 0);
		assertEquals(ShopOrderConfirmAcitivity.class, detail.getClass());
		assertTrue(host.describe(), shows("订单状态: 已完成") && shows("放门口") && shows("完成时间: ")
				&& !shows("立即支付") && !shows("确认收货"));
	}

	@Test
	public void aServiceOrderConfirmsReceiptPicksAnAddressPaysAndCancels() throws Exception {
		mine(R.id.mine_orders);
		Activity service = tapRow(orderPage(), "订单号: 3202607310004", 0);
		assertEquals(ServiceOrderActivity.class, service.getClass());
		assertTrue(host.describe(), shows("待收货") && shows("2026-08-01 14:00-16:00") && shows("120.0元") && shows("空调清洗"));
		Activity refund = tap("申请退款");
		assertEquals(MobileActivity.class, refund.getClass());
		// The refund form is a web page driven through PageWebView; each tap is followed by settle
		// so the app runs on before the page text is read.
		PageWebView page = PageWebView.in(host.screen());
		page.tap("提交申请");
		host.settle();
		assertTrue(page.text(), page.text().contains("请填写退款原因"));
		page.fill("reason", "不需要了");
		page.tap("提交申请");
		host.settle();
		assertTrue(page.text(), page.text().contains("退款申请已提交"));
		// Back from the web page returns to the same service screen instance; a second back
		// reaches the list, so reopening the order shows its new state.
		assertEquals(service, tap(R.id.head_back));
		tap(R.id.head_back);
		tapRow(orderPage(), "订单号: 3202607310004", 0);
		assertTrue(host.describe(), shows("退款审核中") && !shows("申请退款") && shows("2026-08-01 14:00-16:00"));
		tap("确认收货");
		tap(R.id.dialog_notic_1);
		assertTrue(host.describe(), shows("已完成") && !shows("确认收货"));

		tap(R.id.head_back);
		service = tapRow(orderPage(), "订单号: 3202607300003", 0);
		assertTrue(host.describe(), shows("待支付") && shows("张三    13800000001"));
		// The address field opens the address manager for picking, and tapping a row returns to
		// the same service screen.
		Activity pick = tap(R.id.layout_address);
		assertEquals(RecvAddressManageActivity.class, pick.getClass());
		assertTrue(host.describe(), shows("请选择收货地址"));
		tapRow((AdapterView<?>) pick.findViewById(R.id.recvaddress_list), "阳光花园1号楼1单元301", 0);
		assertEquals(service, host.top());
		type(R.id.edit_mark, "下午在家");
		Activity pay = tap("立即支付");
		assertEquals(PayAppActivity.class, pay.getClass());
		assertEquals("3202607300003", pay.getIntent().getStringExtra("ordercode"));
		assertEquals(3, pay.getIntent().getIntExtra("pageFlag", 0));
		assertTrue(store("orders", "ordercode", "3202607300003"), store("orders", "ordercode", "3202607300003").contains("\"recvId\":1"));

		// Any notices left in front are closed so head_back is found on the order screen.
		closeNotices();
		assertEquals(OrderActivity.class, tap(R.id.head_back).getClass());
		tapRow(orderPage(), "订单号: 3202608010006", 0);
		// Cancelling from the service screen returns to the order list and stores state -1.
		tap("取消订单");
		tap(R.id.dialog_notic_1);
		assertEquals(OrderActivity.class, host.top().getClass());
		assertTrue(store("orders", "ordercode", "3202608010006"), store("orders", "ordercode", "3202608010006").contains("\"orderstate\":-1"));
	}

	@Test
	public void theListPaysAnOrderWithAVoucherPickedOnThePayScreen() throws Exception {
		mine(R.id.mine_orders);
		tap("待付款");
		Activity pay = tapRow(orderPage(), "订单号: 1202607310005", R.id.item_ordernew_btn2);
		assertEquals(PayAppActivity.class, pay.getClass());
		// The pay screen shows the order's 65.0; picking the 5-off voucher shows 60.0 while 65.0
		// stays on screen: 65.0 − 5 = 60.0.
		assertTrue(host.describe(), shows("1202607310005") && shows("65.0元"));
		Activity vouchers = tap(R.id.orderconfirm_vouchername);
		assertEquals(ListSelectActivity.class, vouchers.getClass());
		// The pick list offers the supermarket 50-minus-5 voucher and leaves out the two others
		// named.
		assertTrue(host.describe(), shows("请选择要使用的代金券") && shows("超市满50减5元") && !shows("物业费抵用券10元") && !shows("超市满30减3元"));
		assertEquals(pay, tapRow((AdapterView<?>) vouchers.findViewById(R.id.listselect_detail), "超市满50减5元", 0));
		assertTrue(host.describe(), shows("超市满50减5元") && shows("60.0元") && shows("65.0元"));
		// The choice is stored at once, before paying: needpay 60.0 with voucher 1.
		assertTrue(store("orders", "ordercode", "1202607310005").contains("\"needpay\":60.0,\"voucherId\":1"));

		tap(R.id.orderconfirm_vouchername);
		// Choosing no voucher shows none in use and takes 60.0 off the screen.
		tapRow((AdapterView<?>) host.top().findViewById(R.id.listselect_detail), "不适用代金券", 0);
		assertTrue(host.describe(), shows("未使用") && !shows("60.0元"));
		// Payment fails here with a toast, and the order stays unpaid at state 0.
		tap(R.id.pay_btn_confirm);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(store("orders", "ordercode", "1202607310005").contains("\"orderstate\":0"));
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		Activity manage = mine(R.id.mine_address);
		assertTrue(host.describe(), shows("地址管理") && shows("张三    13800000001"));
		Activity edit = tap("新增收货地址");
		assertEquals(RecvAddressEditActivity.class, edit.getClass());
		// Saving with no building or door picked is refused with a toast.
		tap(R.id.recvaddressedit__confirm);
		assertEquals("请选择的楼号及门牌号", ShadowToast.getTextOfLatestToast());
		Activity lous = tap(R.id.recvaddressedit_lou);
		assertEquals(BuildingList.class, lous.getClass());
		// Building and door are picked in turn from the same building_list screen.
		tapRow((AdapterView<?>) lous.findViewById(R.id.building_list), "1号楼", 0);
		Activity doors = tap(R.id.recvaddressedit_fanghao);
		tapRow((AdapterView<?>) doors.findViewById(R.id.building_list), "单元号: 2 门牌号: 101", 0);
		type(R.id.recvaddressedit_recvname, "刘强");
		// A seven-digit phone fails the format check; the eleven-digit one below passes.
		type(R.id.recvaddressedit_recvtel, "1390000");
		tap(R.id.recvaddressedit__confirm);
		assertTrue(host.describe(), shows("收货人手机号格式不正确"));
		tap(R.id.dialog_notic_1);
		type(R.id.recvaddressedit_recvtel, "13900002222");
		tap(R.id.recvaddressedit__confirm);
		assertTrue(host.describe(), shows("添加成功"));
		tap(R.id.dialog_notic_1);
		assertEquals(manage, host.top());
		assertTrue(host.describe(), shows("刘强    13900002222") && shows("阳光花园1号楼2单元101"));

		AdapterView<?> list = (AdapterView<?>) manage.findViewById(R.id.recvaddress_list);
		tapRow(list, "刘强    13900002222", R.id.item_recvaddress_edit);
		type(R.id.recvaddressedit_recvname, "刘强强");
		tap(R.id.recvaddressedit__confirm);
		assertTrue(host.describe(), shows("修改成功"));
		tap(R.id.dialog_notic_1);
		// Making the new address the default stores isdefault 1 along with the bid of the picked
		// door.
		tapRow(list, "刘强强    13900002222", R.id.item_recvaddress_default);
		String added = store("recvaddress", "recvname", "刘强强");
		assertTrue(added, added.contains("\"isdefault\":1") && added.contains("\"bid\":\"103\""));
		tapRow(list, "刘强强    13900002222", R.id.item_recvaddress_del);
		assertTrue(host.describe(), shows("默认收货地址不能删除"));
		tap(R.id.dialog_notic_1);

		// Moving the default back to the first address lets the new one be deleted, after which it
		// is gone from the screen and the store.
		tapRow(list, "张三    13800000001", R.id.item_recvaddress_default);
		tapRow(list, "刘强强    13900002222", R.id.item_recvaddress_del);
		tap(R.id.dialog_notic_1);
		assertFalse(host.describe(), shows("刘强强"));
		assertEquals(null, store("recvaddress", "recvname", "刘强强"));
		assertTrue(store("recvaddress", "recvname", "张三").contains("\"isdefault\":1"));
	}
}
