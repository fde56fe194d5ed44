/*
 * Drives the fee, fee-history and price-difference payment screens through Robolectric as a
 * logged-in user, checking both the screen text and the backend rows left behind. Each test starts
 * from the login below, then moves on with helpers that tap a view or a list row and call
 * host.settle(), which returns the activity now in front. Rows are found by exact TextView text
 * anywhere in a row's view tree, and only among rows currently laid out as list children. The
 * Alipay test sets a static field on PayTask and resets it in a finally block, so the status it
 * sets does not reach other tests.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galbedor.managepro.activity.BuChaActivity;
import com.galbedor.managepro.activity.CmbPayActivity;
import com.galbedor.managepro.activity.CostDetailActivity;
import com.galbedor.managepro.activity.CostHisActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.PayAppActivity;
import com.galbedor.managepro.activity.PayConfirmActivity;
import com.galbedor.managepro.activity.PropertyPayActivity;
import com.galbedor.managepro.activity.ServiceOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Property fees and paying an order, fee history, paying a price difference. */
@RunWith(RobolectricTestRunner.class)
public class FeesPayTest {
	private AppHost host;

	@Before
	public void login() throws Exception {
		// The launcher shows a notice first; tapping dialog_notic_1 dismisses it and brings up the
		// login form. The final assertion stops the test early if login did not reach the tab
		// screen.
		host = new AppHost();
		host.start(StartLoginTest.launcher());
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.main_pass)).setText("123456");
		login.findViewById(R.id.main_login).performClick();
		assertEquals(MyTabActivity.class, host.settle().getClass());
	}

	/**
	 * Returning the activity in front after settling lets a caller chain a tap with a findViewById
	 * on the next screen.
	 */
	private Activity tap(View view) throws Exception {
		view.performClick();
		return host.settle();
	}

	private Activity tap(int id) throws Exception {
		// host.screen() may be a dialog or popup rather than the activity, so ids of a notice's
		// buttons are found here.
		return tap(host.screen().findViewById(id));
	}

	private Activity openFees() throws Exception {
		// The fee screen sits under the second tab, index 1.
		TabHost tabs = (TabHost) host.top().findViewById(android.R.id.tabhost);
		return tap(tabs.getTabWidget().getChildTabViewAt(1));
	}

	/** The visible row of a list that shows the text. */
	private static View row(ListView list, String text) {
		// Only attached children are checked, so a row scrolled out of view is not found and the
		// method throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A tap on the row of a list that shows the text. */
	private Activity tapRow(ListView list, String text) throws Exception {
		View row = row(list, text);
		// The position comes from getPositionForView; the row id passed is always 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return host.settle();
	}

	private static boolean shows(View view, String text) {
		// Matching is exact, so a TextView holding longer text than the one sought does not count.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private Activity editAmount(String amount) throws Exception {
		// Opens the "物业费" row's edit dialog, enters the amount and confirms. It returns whatever
		// is in front afterwards, which may be a refusal notice.
		View row = row((ListView) host.top().findViewById(R.id.cost_list), "物业费");
		tap(row.findViewById(R.id.item_cost_detail_edit));
		((EditText) host.screen().findViewById(R.id.dialogedit_content)).setText(amount);
		return tap(R.id.dialogedit_btn1);
	}

	/** The paid service order's detail, opened from the order list of "我的" as the user does. */
	private Activity paidServiceOrder() throws Exception {
		TabHost tabs = (TabHost) host.top().findViewById(android.R.id.tabhost);
		// Index 4 is the "我的" tab. The order pager can hold several pages, each with its own list,
		// and each laid-out page is searched.
		tap(tabs.getTabWidget().getChildTabViewAt(4));
		ViewPager pages = (ViewPager) tap(host.top().findViewById(R.id.mine_orders)).findViewById(R.id.order_page);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView orders = (ListView) pages.getChildAt(i).findViewById(R.id.item_orderpage_list);
			// Calling shows on the whole list checks every row's text at once before tapRow picks
			// the matching row.
			if (shows(orders, "订单号: 3202605110012")) {
				return tapRow(orders, "订单号: 3202605110012");
			}
		}
		throw new AssertionError("no order 3202605110012");
	}

	private String balance() throws Exception {
		return AppHost.backend().row("managepro", "balances", "phone", "13800000001");
	}

	@Test
	public void feesArePaidFromTheBalanceWithinTheItemsLimits() throws Exception {
		Activity fees = openFees();
		assertEquals(PropertyPayActivity.class, fees.getClass());
		assertTrue(host.describe(), host.describe().contains("应交金额:360.0"));
		assertTrue(host.describe(), host.describe().contains("支付  (共计510.00元)"));

		editAmount("50");
		// 50 is below this item's minimum of 100.0, so a notice appears; dialog_notic_1 dismisses
		// it.
		assertTrue(host.describe(), host.describe().contains("该项实际缴费金额必须大于100.0元"));
		tap(R.id.dialog_notic_1);
		editAmount("300");
		// Lowering 物业费 from 360 to 300 lowers the total by 60: 510.00 - 60 = 450.00.
		assertTrue(host.describe(), host.describe().contains("支付  (共计450.00元)"));

		tap(R.id.cost_confirm);
		assertTrue(host.describe(), host.describe().contains("是否确定要为房产 <阳光花园-1号楼  1-301> 缴费450.00元?"));
		Activity pay = tap(R.id.dialog_notic_1);
		assertEquals(PayAppActivity.class, pay.getClass());
		assertTrue(host.describe(), host.describe().contains("450.0元"));
		tap(R.id.pay_btn_confirm);
		assertTrue(host.describe(), host.describe().contains("缴费完毕!"));
		// After paying the 450.00, the balance row holds 50.0.
		assertTrue(balance(), balance().contains("\"balance\":50.0"));

		assertEquals(PropertyPayActivity.class, tap(R.id.dialog_notic_1).getClass());
		// The unpaid 360 - 300 = 60.0 of 物业费 stays due, and the 停车费 row no longer appears.
		assertTrue(host.describe(), host.describe().contains("应交金额:60.0"));
		assertTrue(host.describe(), !host.describe().contains("停车费"));

		tap(R.id.cost_confirm);
		tap(R.id.dialog_notic_1);
		// Paying again with only 50.0 left keeps the user on the pay screen with a low-balance
		// message.
		tap(R.id.pay_btn_confirm);
		assertEquals(PayAppActivity.class, host.top().getClass());
		assertTrue(host.describe(), host.describe().contains("账户余额不足(余额50.0元)"));
	}

	@Test
	public void historyListsThePaidFeesAndShowsOne() throws Exception {
		openFees();
		tap(host.top().findViewById(R.id.imgbtn_head_right));
		// The header's right button opens a popup menu; the shadow application hands back the
		// latest popup so its list can be tapped.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popup_menu_list);
		Activity history = tapRow(menu, "缴费历史");
		assertEquals(CostHisActivity.class, history.getClass());
		assertTrue(host.describe(), host.describe().contains("缴费单号:2202604020011"));
		assertTrue(host.describe(), host.describe().contains("缴费时间:2026-04-02 09:30:12"));

		Activity detail = tapRow((ListView) history.findViewById(R.id.costhis_list), "缴费单号:2202604020011");
		assertEquals(CostDetailActivity.class, detail.getClass());
		assertTrue(host.describe(), host.describe().contains("2202604020011"));
		assertTrue(host.describe(), host.describe().contains("360.0"));
		assertEquals("360.0", ((TextView) detail.findViewById(R.id.costdetail_totalmoney)).getText().toString());
		assertEquals("2026-04-02 09:30:12", ((TextView) detail.findViewById(R.id.costdetail_paytime)).getText().toString());
	}

	@Test
	public void aPriceDifferenceIsOrderedAndLeftUnpaidByTheBillingStandIns() throws Exception {
		Activity service = paidServiceOrder();
		assertEquals(ServiceOrderActivity.class, service.getClass());
		Activity bucha = tap(service.findViewById(R.id.service_order_bucha));
		assertEquals(BuChaActivity.class, bucha.getClass());
		((EditText) bucha.findViewById(R.id.bucha_money)).setText("0");
		tap(bucha.findViewById(R.id.bucha_confirm));
		// An amount of 0 is refused before any order is made.
		assertTrue(host.describe(), host.describe().contains("请输入大于0的补差价金额"));

		((EditText) bucha.findViewById(R.id.bucha_money)).setText("35.5");
		((EditText) bucha.findViewById(R.id.bucha_mark)).setText("加装配件");
		Activity pay = tap(bucha.findViewById(R.id.bucha_confirm));
		assertEquals(PayAppActivity.class, pay.getClass());
		// The order code shown on the pay screen is the key used to find the new order in the
		// backend.
		String code = ((TextView) pay.findViewById(R.id.pay_ordercode)).getText().toString();
		assertTrue(AppHost.backend().row("managepro", "orders", "ordercode", code).contains("\"mark\":\"加装配件\""));
		assertTrue(host.describe(), host.describe().contains("35.5元"));

		tap(pay.findViewById(R.id.pay_btn_confirm));
		// The default payment choice reports failure only through a toast; the pay screen stays.
		assertTrue(host.describe(), host.describe().contains("last toast: 支付失败"));
		tap(pay.findViewById(R.id.pay_layout_wx));
		assertEquals(PayAppActivity.class, tap(pay.findViewById(R.id.pay_btn_confirm)).getClass());
		// Choosing WeChat keeps the pay screen but stores a prepayid on the order row.
		assertTrue(AppHost.backend().row("managepro", "orders", "ordercode", code).contains("prepayid"));
		tap(pay.findViewById(R.id.pay_layout_cmb));
		Activity bank = tap(pay.findViewById(R.id.pay_btn_confirm));
		assertEquals(CmbPayActivity.class, bank.getClass());
		// The bank choice loads a page whose URL ends with the order code, and that page lists the
		// code, the order name and the amount.
		assertTrue(shadowOf((android.webkit.WebView) bank.findViewById(R.id.webview_show)).getLastLoadedUrl().endsWith("/CMB/Pay.aspx?ocode=" + code));
		assertTrue(host.describe(), host.describe().contains("page: 订单号:" + code + "\n  page: 订单名称:补差价(3202605110012)\n  page: 支付金额:35.5元"));
		bank.onBackPressed();
		assertEquals(PayAppActivity.class, host.settle().getClass());
		// Going back from the bank page returns to the pay screen; the order's orderstate is still
		// 0.
		assertTrue(AppHost.backend().row("managepro", "orders", "ordercode", code).contains("\"orderstate\":0"));
	}

	@Test
	public void anAlipayReportOfPaidIsCheckedWithTheServer() throws Exception {
		Activity bucha = tap(paidServiceOrder().findViewById(R.id.service_order_bucha));
		((EditText) bucha.findViewById(R.id.bucha_money)).setText("20");
		Activity pay = tap(bucha.findViewById(R.id.bucha_confirm));
		Field status = PayTask.class.getDeclaredField("resultStatus");
		status.setAccessible(true);
		// "9000" makes PayTask report a paid result, so PayConfirmActivity opens. The finally
		// block puts back "6001" even if the assertion fails.
		status.set(null, "9000");
		try {
			assertEquals(PayConfirmActivity.class, tap(pay.findViewById(R.id.pay_btn_confirm)).getClass());
		} finally {
			status.set(null, "6001");
		}
		// The server check on confirm answers with a retry toast rather than a success.
		tap(R.id.payconfirm_confirm);
		assertTrue(host.describe(), host.describe().contains("last toast: 支付结果确认中,请重试"));
	}
}
