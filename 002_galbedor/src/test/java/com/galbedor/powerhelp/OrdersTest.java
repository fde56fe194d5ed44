/*
 * Checks payment and the order lists of a logged-in user through the AppHost, comparing what the
 * screens show with the orders the backend stores. loggedIn() resets DataCache and logs in through
 * the personal centre. The page, rows, row, press and open helpers then read one tab of the order
 * screen in front, using reflection on its pageViews list; they find a row by its order code and
 * click one of its buttons or the row itself. The tests use tabs 0 to 3, switched with the
 * order_menu or orderold_menu buttons. The payment test also installs packages on the device and
 * sets a static field of PayTask.
 */
package com.galbedor.powerhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galbedor.managepro.AppHost;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.LoginActivity;
import com.galbedor.powerhelp.activity.OrderActivity;
import com.galbedor.powerhelp.activity.OrderConfirmActivity;
import com.galbedor.powerhelp.activity.OrderDetailActivity;
import com.galbedor.powerhelp.activity.OrderOldActivity;
import com.galbedor.powerhelp.activity.PayActivity;
import com.galbedor.powerhelp.activity.PayConfirmActivity;
import com.galbedor.powerhelp.activity.ProjectActivity;
import com.galbedor.powerhelp.activity.RepairActivity;
import com.galbedor.powerhelp.activity.SetActivity;
import com.galbedor.powerhelp.activity.ShopOldActivity;
import com.galbedor.powerhelp.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Pay, service orders, second-hand goods orders, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private final AppHost host;

	public OrdersTest() throws Exception {
		host = new AppHost();
	}

	/** A fresh start past the guide to Home, then logged in as 13900000001 through the personal centre. */
	private Activity loggedIn() throws Exception {
		// Uses the same reset as the other launcher tests, so statics from a previous test do not
		// leak in.
		DataCache.loggedIn = false;
		DataCache.currentCity = null;
		DataCache.cityCache = null;
		DataCache.shopClasses = null;
		DataCache.secondHandTypes = null;
		DataCache.addressList = null;
		DataCache.defaultAddress = null;
		host.start(StartLoginTest.launcher()).findViewById(R.id.guide_start).performClick();
		assertEquals(HomeActivity.class, host.settle().getClass());
		assertEquals(LoginActivity.class, click(R.id.head_ibtn_right).getClass());
		((EditText) host.top().findViewById(R.id.login_edit_user)).setText("13900000001");
		((EditText) host.top().findViewById(R.id.login_edit_pass)).setText("123456");
		Activity set = click(R.id.login_btn_submit);
		assertEquals(SetActivity.class, set.getClass());
		// Returns the personal centre; tests call back() from there to reach Home.
		return set;
	}

	private Activity click(int id) throws Exception {
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	private Activity tap(View window, int listId, int position) throws Exception {
		AdapterView<?> list = (AdapterView<?>) window.findViewById(listId);
		// The child index is the position minus the first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return host.settle();
	}

	private Activity tap(int listId, int position) throws Exception {
		return tap(host.top().getWindow().getDecorView(), listId, position);
	}

	private Activity back() throws Exception {
		host.top().finish();
		return host.settle();
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/**
	 * Looks up a row by its code column in the given table and returns the row text the tests
	 * search.
	 */
	private static String order(String table, String code) throws Exception {
		return AppHost.backend().row("powerhelp", table, "code", code);
	}

	/** The list of an order screen's page (its tab) as the user sees it. */
	@SuppressWarnings("unchecked")
	private ListView page(int n) throws Exception {
		// Reads the top activity's private pageViews list by reflection; the list view inside page
		// n holds that tab's orders.
		Field pages = host.top().getClass().getDeclaredField("pageViews");
		pages.setAccessible(true);
		return (ListView) ((java.util.List<View>) pages.get(host.top())).get(n).findViewById(R.id.item_orderpage_list);
	}

	/** The rows of a page, one line each: code, state text, cost. */
	private String rows(int n) throws Exception {
		ListView list = page(n);
		StringBuilder out = new StringBuilder();
		// Walks only the child views, which are the rows currently laid out, and joins title,
		// state and cost with spaces, as in WX202604100001 等待买家付款 380.0 followed by a newline.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			out.append(((TextView) row.findViewById(R.id.item_orderlist_title)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.item_orderlist_state)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.item_orderlist_cost)).getText()).append('\n');
		}
		return out.toString();
	}

	/** The row of a page showing an order code. */
	private View row(int n, String code) throws Exception {
		ListView list = page(n);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.item_orderlist_title)).getText().toString().equals(code)) {
				return list.getChildAt(i);
			}
		}
		// A missing code fails with the page's rows in the message.
		throw new AssertionError(code + " not on page " + n + ":\n" + rows(n));
	}

	private Activity press(int n, String code, int button) throws Exception {
		View b = row(n, code).findViewById(button);
		// performClick fires even on a hidden view, so the button's visibility is checked first to
		// match what a user could press.
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		return host.settle();
	}

	private Activity open(int n, String code) throws Exception {
		ListView list = page(n);
		// Turns the child index back into an adapter position by adding the first visible
		// position.
		int i = list.indexOfChild(row(n, code));
		list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), i);
		return host.settle();
	}

	@Test
	public void repairRoomAndProjectOrdersByStateConfirmAndPay() throws Exception {
		loggedIn();
		back();
		// Grid entry 2 with no city chosen opens the city popup, and row 0 of it leads to repair.
		tap(R.id.home_grid_center, 2);
		assertEquals(RepairActivity.class, tap(host.popup(), R.id.city_list, 0).getClass());
		click(R.id.head_ibtn_right);
		// Right menu row 2 opens service orders at tab 0, the unpaid ones.
		assertEquals(OrderActivity.class, tap(host.popup(), R.id.popup_rightmenu_list, 2).getClass());
		String unpaid = rows(0);
		// The two unpaid orders appear next to each other with 0002 above 0001, and order 0003
		// does not show.
		assertTrue(unpaid, unpaid.contains("WX202604120002 等待买家付款 1200.0\nWX202604100001 等待买家付款 380.0")
				&& !unpaid.contains("WX202603280003"));

		click(R.id.order_menu3);
		assertTrue(rows(2), rows(2).contains("WX202603150004 等待用户确认完成 2800.0"));
		// Confirming completion in tab 2 removes the row and stores orderstate 3; tab 3 then lists
		// it together with an older finished order.
		press(2, "WX202603150004", R.id.item_orderlist_btn2);
		assertFalse(rows(2), rows(2).contains("WX202603150004"));
		assertTrue(order("repairorders", "WX202603150004").contains("\"orderstate\":3"));
		click(R.id.order_menu4);
		assertTrue(rows(3), rows(3).contains("WX202603150004") && rows(3).contains("WX202602200005"));

		click(R.id.order_menu1);
		// Pay on a list row opens the pay screen with that order's name and amount due.
		assertEquals(PayActivity.class, press(0, "WX202604100001", R.id.item_orderlist_btn2).getClass());
		assertEquals("配电箱漏电保护器更换", text(R.id.pay_ordername));
		assertEquals("380.0", text(R.id.pay_orderneedpay));
		back();
		// Tapping the row opens its detail, and the detail's pay button opens pay for the same
		// code.
		assertEquals(OrderDetailActivity.class, open(0, "WX202604120002").getClass());
		assertEquals("车间照明线路检修", text(R.id.orderdetail_title));
		assertEquals("1200.0", text(R.id.orderdetail_cost));
		assertEquals(PayActivity.class, click(R.id.orderdetail_pay).getClass());
		assertEquals("WX202604120002", text(R.id.pay_ordercode));
		assertEquals(OrderActivity.class, back().getClass());

		// The two backs leave the order screen and repair, ending on Home.
		back();
		back();
		assertEquals(HomeActivity.class, host.top().getClass());
		assertEquals(ProjectActivity.class, tap(R.id.home_grid_center, 4).getClass());
		// The project screen's order button opens the same OrderActivity, titled 用电业务咨询订单.
		assertEquals(OrderActivity.class, click(R.id.project_orders).getClass());
		assertTrue(host.describe(), host.describe().contains("用电业务咨询订单") && rows(0).contains("GC202604060001"));
		click(R.id.order_menu3);
		assertEquals(OrderDetailActivity.class, open(2, "GC202603100002").getClass());
		assertEquals("等待用户确认完成", text(R.id.orderdetail_orderstate));
		// Confirming from the detail hides the button and stores state 3; back on the list, tab 2
		// is then empty.
		click(R.id.orderdetail_confirm);
		assertEquals(View.GONE, host.top().findViewById(R.id.orderdetail_confirm).getVisibility());
		assertTrue(order("projectorders", "GC202603100002").contains("\"orderstate\":3"));
		assertEquals(OrderActivity.class, back().getClass());
		assertEquals("", rows(2));

		// a notification opens the room orders straight from the launcher
		host.start(StartLoginTest.launcher().putExtra("pageFlag", 2));
		assertEquals(OrderActivity.class, host.top().getClass());
		// With pageFlag 2, tab 0 holds the PD room order and none of the WX repair orders.
		assertTrue(rows(0), rows(0).contains("PD202604080001 等待买家付款 8600.0") && !rows(0).contains("WX"));
	}

	@Test
	public void secondHandOrdersPayCancelAndConfirm() throws Exception {
		loggedIn();
		back();
		tap(R.id.home_grid_center, 1);
		// Row 0 is bought by this account, which already has an address, so submitting goes
		// straight to pay.
		assertEquals(ShopOldActivity.class, tap(host.popup(), R.id.city_list, 0).getClass());
		tap(R.id.shopold_detail, 0);
		assertEquals(OrderConfirmActivity.class, click(R.id.shopolddetail_buy).getClass());
		assertEquals(PayActivity.class, click(R.id.orderconfirm_submit).getClass());
		String code = text(R.id.pay_ordercode);
		// This payment fails, and the order stays unpaid.
		click(R.id.pay_btn_confirm);
		assertTrue(host.describe(), host.describe().contains("last toast: 支付失败"));
		back();
		assertEquals(ShopOldActivity.class, back().getClass());

		click(R.id.head_ibtn_right);
		// Right menu row 1 opens second-hand orders, where the new order shows in tab 0 with its
		// price.
		assertEquals(OrderOldActivity.class, tap(host.popup(), R.id.popup_rightmenu_list, 1).getClass());
		assertTrue(host.describe(), host.describe().contains("二手交易订单"));
		assertTrue(rows(0), rows(0).contains(code + " 等待买家付款 42000.0"));
		assertEquals(PayActivity.class, press(0, code, R.id.item_orderlist_btn2).getClass());
		assertEquals(code, text(R.id.pay_ordercode));
		back();
		// Cancelling removes the row and stores state 4.
		press(0, code, R.id.item_orderlist_btn1);
		assertFalse(rows(0), rows(0).contains(code));
		assertTrue(order("goodsorders", code).contains("\"orderstate\":4"));

		click(R.id.orderold_menu2);
		// Tab 1 shows order 0001 but not 0002.
		assertTrue(rows(1), rows(1).contains("202604021015300001") && !rows(1).contains("202603181420050002"));
		click(R.id.orderold_menu3);
		// Confirming 0002 in tab 2 removes it; order 0004 is not in tab 2 either.
		press(2, "202603181420050002", R.id.item_orderlist_btn2);
		assertFalse(rows(2), rows(2).contains("202603181420050002") || rows(2).contains("202604051630120004"));
		assertTrue(order("goodsorders", "202603181420050002").contains("\"orderstate\":3"));

		// The 0005 order's detail shows the receiving address with its parts joined without
		// spaces.
		assertEquals(OrderDetailActivity.class, open(2, "202604081248360005").getClass());
		assertEquals("二手S9-315kVA变压器", text(R.id.orderdetail_title));
		assertEquals("广东省广州市天河区天河路385号太古汇1座", text(R.id.orderdetail_recvaddress));
		click(R.id.orderdetail_confirm);
		assertEquals(View.GONE, host.top().findViewById(R.id.orderdetail_confirm).getVisibility());
		assertTrue(order("goodsorders", "202604081248360005").contains("\"orderstate\":3"));
		back();
		// the list still offers the confirmation just made: the server refuses it and the list stays
		press(2, "202604081248360005", R.id.item_orderlist_btn2);
		assertTrue(host.describe(), host.describe().contains("last toast: 订单未发货，不能确认收货"));
		click(R.id.orderold_menu4);
		// Tab 3 lists both confirmed orders.
		assertTrue(rows(3), rows(3).contains("202604081248360005") && rows(3).contains("202603181420050002"));
	}

	/** Puts a WeChat of the given open SDK version on the device, signed as the SDK checks. */
	private static void installWeChat(int sdkVersion) throws Exception {
		// Reads the signature constant from the WeChat SDK class by reflection, so the installed
		// package carries the signature the SDK compares against.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		wx.applicationInfo = new android.content.pm.ApplicationInfo();
		wx.applicationInfo.packageName = "com.tencent.mm";
		wx.applicationInfo.metaData = new Bundle();
		// The open SDK version goes into the application's metaData under the key the SDK reads.
		wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
	}

	@Test
	public void payingByAlipayOrWeChatLeavesTheOrderUnpaid() throws Exception {
		loggedIn();
		// Personal centre row 1 opens service orders.
		assertEquals(OrderActivity.class, tap(R.id.set_list, 1).getClass());
		assertEquals(PayActivity.class, press(0, "WX202604100001", R.id.item_orderlist_btn2).getClass());
		// Paying with the choice the pay screen starts with fails, and the screen stays.
		click(R.id.pay_btn_confirm);
		assertEquals(PayActivity.class, host.top().getClass());
		assertTrue(host.describe(), host.describe().contains("last toast: 支付失败"));

		click(R.id.pay_layout_wx);
		// The first version installed is refused as too old; the second lets the request go
		// through, which stores a prepayid starting with wx while the order stays at state 0.
		installWeChat(570425344);
		click(R.id.pay_btn_confirm);
		assertTrue(host.describe(), host.describe().contains("last toast: 微信版本过低,请升级最新版本微信"));
		installWeChat(620889344);
		assertEquals(PayActivity.class, click(R.id.pay_btn_confirm).getClass());
		String unpaid = order("repairorders", "WX202604100001");
		assertTrue(unpaid, unpaid.contains("\"prepayid\":\"wx") && unpaid.contains("\"orderstate\":0"));

		// Alipay reporting paid (set by the test) makes the app ask the backend, which knows of no payment
		click(R.id.pay_layout_ali);
		Field status = PayTask.class.getDeclaredField("resultStatus");
		status.setAccessible(true);
		// Sets PayTask's static result to 9000, which the comment above describes as reporting
		// paid; the finally block restores 6001 so later tests do not inherit it.
		status.set(null, "9000");
		try {
			assertEquals(PayConfirmActivity.class, click(R.id.pay_btn_confirm).getClass());
		} finally {
			status.set(null, "6001");
		}
		assertEquals("WX202604100001", text(R.id.payconfirm_ordercode));
		// The confirmation screen's link goes to the orders, where this order is still waiting for
		// payment.
		assertEquals(OrderActivity.class, click(R.id.payconfirm_orders).getClass());
		assertTrue(rows(0), rows(0).contains("WX202604100001 等待买家付款"));
	}
}
