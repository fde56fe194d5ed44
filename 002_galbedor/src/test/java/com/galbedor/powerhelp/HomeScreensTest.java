/*
 * Walks through Home and the screens reached from it via the AppHost. These include the banner
 * pager, the city choice, registration and password recovery, the list picker in its several uses,
 * the personal centre, the top-right menu and the centre grid. Each test starts with home(),
 * drives views by click or list row, and checks the activity in front, the text from
 * host.describe() and rows in the backend. The helpers read host.top() or host.screen() afresh on
 * every call, so they act on the current screen. Of DataCache, this file resets only the two city
 * fields.
 */
package com.galbedor.powerhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.managepro.AppHost;
import com.galbedor.powerhelp.activity.AboutActivity;
import com.galbedor.powerhelp.activity.AddressEditActivity;
import com.galbedor.powerhelp.activity.BackPassActivity;
import com.galbedor.powerhelp.activity.ChatActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.ListSelectActivity;
import com.galbedor.powerhelp.activity.LoginActivity;
import com.galbedor.powerhelp.activity.NoticActivity;
import com.galbedor.powerhelp.activity.OrderActivity;
import com.galbedor.powerhelp.activity.ProjectActivity;
import com.galbedor.powerhelp.activity.RegistActivity;
import com.galbedor.powerhelp.activity.ReleaseActivity;
import com.galbedor.powerhelp.activity.ReleaseJoinEditActivity;
import com.galbedor.powerhelp.activity.RepairActivity;
import com.galbedor.powerhelp.activity.SetActivity;
import com.galbedor.powerhelp.activity.ShopNewDetailActivity;
import com.galbedor.powerhelp.activity.ShopOldDetailActivity;
import com.galbedor.powerhelp.activity.WebActivity;
import com.galbedor.powerhelp.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home, register and recover password, list picker, menu and the screens it and Home open. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host.
	 */
	private final AppHost host;

	public HomeScreensTest() throws Exception {
		host = new AppHost();
	}

	/** From the launcher to Home, as in a new process: the app's statics as they are at its start. */
	private Activity home() throws Exception {
		// Clears the cached city list and the current city so Home begins with no city, as at
		// process start; the other DataCache fields are left as they are.
		DataCache.cityCache = null;
		DataCache.currentCity = null;
		host.start(StartLoginTest.launcher()).findViewById(R.id.guide_start).performClick();
		Activity home = host.settle();
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	private Activity tap(int id) throws Exception {
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** Taps a row of a list on the screen the user sees. */
	private Activity pick(int listId, int position) throws Exception {
		AbsListView list = (AbsListView) host.screen().findViewById(listId);
		// getView builds a fresh row view from the adapter, so a row can be clicked whether or not
		// it is laid out on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return host.settle();
	}

	private Activity back() throws Exception {
		host.top().finish();
		return host.settle();
	}

	private String shown() {
		return host.describe();
	}

	private Activity tapBanner(int position) throws Exception {
		ViewPager pager = (ViewPager) host.top().findViewById(R.id.home_top);
		// Jumps to the page without animation, then idles the main looper so the pager finishes
		// its layout and scroll before its children are read.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge equals the pager's scroll offset; with
			// pages 480 px wide, item 2 has left 960 when scrollX is 960.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		return host.settle();
	}

	/** From Home through the personal centre's log in; ends on Home again. */
	private void logIn(String phone, String pass) throws Exception {
		assertEquals(LoginActivity.class, tap(R.id.head_ibtn_right).getClass());
		type(R.id.login_edit_user, phone);
		type(R.id.login_edit_pass, pass);
		// The failure message is the screen description, so a rejected log in shows why it failed.
		assertEquals(shown(), SetActivity.class, tap(R.id.login_btn_submit).getClass());
		// Finishing the personal centre returns to Home.
		assertEquals(HomeActivity.class, back().getClass());
	}

	@Test
	public void homeChoosesACityAndOpensWhatTheBannersPointAt() throws Exception {
		Activity home = home();
		// Home's banner pager holds five pages.
		assertEquals(5, ((ViewPager) home.findViewById(R.id.home_top)).getAdapter().getCount());

		tap(R.id.head_btn_left1);
		AbsListView hot = (AbsListView) host.screen().findViewById(R.id.city_list);
		// In the city popup, row 0 can be chosen and row 1 cannot.
		assertTrue(hot.getAdapter().isEnabled(0));
		assertTrue(!hot.getAdapter().isEnabled(1));
		pick(R.id.city_list, 0);
		// Choosing row 0 puts the city's name on Home's left header button.
		assertEquals("北京服务站", ((TextView) home.findViewById(R.id.head_btn_left1)).getText().toString());

		// Banner 0 opens a new-goods detail and banner 1 a second-hand detail.
		assertEquals(ShopNewDetailActivity.class, tapBanner(0).getClass());
		assertTrue(shown(), shown().contains("S11-M-200kVA油浸式变压器"));
		back();
		assertEquals(ShopOldDetailActivity.class, tapBanner(1).getClass());
		assertTrue(shown(), shown().contains("KYN28A-12高压开关柜"));
		back();
		// Banner 3 opens WebActivity with the page's title, and its WebView is read so the loaded
		// URL can be checked.
		WebView page = (WebView) tapBanner(3).findViewById(R.id.web_content);
		assertEquals(WebActivity.class, host.top().getClass());
		assertTrue(shown().contains("安全用电常识"));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(":18090/files/safety.html"));
		back();
		// Banner 4 points at a product that no longer exists, so Home stays and shows 商品不存在或已删除.
		assertEquals(HomeActivity.class, tapBanner(4).getClass());
		assertTrue(shown(), shown().contains("商品不存在或已删除"));
	}

	@Test
	public void registerRecoverThePasswordAndLogInWithTheNewOne() throws Exception {
		home();
		tap(R.id.head_ibtn_right);
		// The register link on the log-in screen opens registration.
		assertEquals(RegistActivity.class, tap(R.id.login_txt_regist).getClass());
		type(R.id.regist_phone, "13900000001");
		type(R.id.regist_pass, "abc123");
		type(R.id.regist_pass2, "abc123");
		// A number that is already registered is refused and the screen stays.
		assertEquals(RegistActivity.class, tap(R.id.regist_submit).getClass());
		assertTrue(shown(), shown().contains("该手机号已注册"));
		type(R.id.regist_phone, "13800000077");
		// On success, registration returns to log in with the new number filled in.
		assertEquals(LoginActivity.class, tap(R.id.regist_submit).getClass());
		assertEquals("13800000077", ((TextView) host.top().findViewById(R.id.login_edit_user)).getText().toString());

		assertEquals(BackPassActivity.class, tap(R.id.login_txt_retrieve).getClass());
		type(R.id.backpass_phone, "13800000078");
		tap(R.id.backpass_getcode);
		// An unregistered number gets no code.
		assertTrue(shown(), shown().contains("该手机号未注册"));
		type(R.id.backpass_phone, "13800000077");
		tap(R.id.backpass_getcode);
		assertTrue(shown(), shown().contains("验证码已发送至138****0077"));
		// After a code is sent, the get-code button is disabled.
		assertTrue(!host.top().findViewById(R.id.backpass_getcode).isEnabled());
		// The code that was sent is read from the backend's smscodes row for this phone.
		String code = new org.json.JSONObject(AppHost.backend().row("powerhelp", "smscodes", "phone", "13800000077"))
				.getString("code");
		// Picks a wrong code that is sure to differ from the real one: 000001 if the real code is
		// 000000, and 000000 otherwise.
		type(R.id.backpass_code, code.equals("000000") ? "000001" : "000000");
		type(R.id.backpass_pass, "newpass9");
		tap(R.id.backpass_submit);
		assertTrue(shown(), shown().contains("验证码错误"));
		type(R.id.backpass_code, code);
		tap(R.id.backpass_submit);
		assertTrue(shown(), shown().contains("密码修改成功"));
		// Closing the success dialog returns to log in with the new password filled in.
		assertEquals(LoginActivity.class, tap(R.id.dialog_notic_1).getClass());
		assertEquals("newpass9", ((TextView) host.top().findViewById(R.id.login_edit_pass)).getText().toString());
		assertEquals(SetActivity.class, tap(R.id.login_btn_submit).getClass());
		back();
		// A new account shows no unread flag by the right header button, unlike 13900000001 in the
		// next test.
		assertEquals(View.GONE, host.top().findViewById(R.id.head_ibtn_rightflag).getVisibility());
	}

	@Test
	public void unreadMessagesShowAndThePersonalCentreOpensNoticesAboutAndLogsOut() throws Exception {
		home();
		logIn("13900000001", "123456");
		// This account has unread messages, so the flag beside the personal-centre button is
		// visible.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.head_ibtn_rightflag).getVisibility());

		assertEquals(SetActivity.class, tap(R.id.head_ibtn_right).getClass());
		// Personal centre rows: 4 opens notices, 5 opens about, and 6 logs out and returns to
		// Home, after which the right button leads to log in again.
		assertEquals(NoticActivity.class, pick(R.id.set_list, 4).getClass());
		back();
		assertEquals(AboutActivity.class, pick(R.id.set_list, 5).getClass());
		assertTrue(shown(), shown().contains("本应用为用电客户提供电力设备商城"));
		back();
		assertEquals(HomeActivity.class, pick(R.id.set_list, 6).getClass());
		assertEquals(LoginActivity.class, tap(R.id.head_ibtn_right).getClass());
	}

	@Test
	public void listPickerChoosesACityToJoinAndACityOfAll() throws Exception {
		Activity home = home();
		// Banner 2 needs a logged-in user; after log in the app goes on to the join form instead
		// of going back.
		assertEquals(LoginActivity.class, tapBanner(2).getClass());
		type(R.id.login_edit_user, "13900000001");
		type(R.id.login_edit_pass, "123456");
		assertEquals(ReleaseJoinEditActivity.class, tap(R.id.login_btn_submit).getClass());
		// The city field opens a two-level picker; row 2 then row 0 is a city that has already
		// joined, so the picker stays and shows an error.
		tap(R.id.releasejoinedit_city);
		pick(R.id.listselect_detail, 2);
		assertEquals(ListSelectActivity.class, pick(R.id.listselect_detail, 0).getClass());
		assertTrue(shown(), shown().contains("该城市已加盟"));
		back();
		// Row 3 then row 0 picks 南京市, which is accepted and returns to the form.
		pick(R.id.listselect_detail, 3);
		assertEquals(ReleaseJoinEditActivity.class, pick(R.id.listselect_detail, 0).getClass());
		assertTrue(shown(), shown().contains("南京市"));
		// Submitting with no contact name stays on the form and shows the 2-20 character prompt.
		assertTrue(shown(), tap(R.id.releasejoinedit_submit).getClass() == ReleaseJoinEditActivity.class
				&& shown().contains("请输入2-20字的联系人"));
		type(R.id.releasejoinedit_name, "孙经理");
		type(R.id.releasejoinedit_tel, "13600000033");
		tap(R.id.releasejoinedit_submit);
		assertTrue(shown(), shown().contains("提交成功"));
		assertEquals(HomeActivity.class, tap(R.id.dialog_notic_1).getClass());
		// The stored join row records the picked city as cityId 5.
		assertTrue(AppHost.backend().row("powerhelp", "joins", "tel", "13600000033").contains("\"cityId\":5"));

		tap(R.id.head_btn_left1);
		// The popup's all-cities link opens the picker at the province level.
		assertEquals(ListSelectActivity.class, tap(R.id.popup_home_city_all).getClass());
		assertTrue(shown(), shown().contains("江苏省"));
		pick(R.id.listselect_detail, 1);
		assertTrue(shown(), shown().contains("上海市"));
		assertEquals(ListSelectActivity.class, pick(R.id.listselect_detail, 0).getClass());
		// A city not yet opened for service is refused, and the picker stays.
		assertTrue(shown(), shown().contains("所选城市暂未开通"));
		back();
		pick(R.id.listselect_detail, 2);
		assertEquals(HomeActivity.class, pick(R.id.listselect_detail, 0).getClass());
		// Province row 2 with city row 0 gives 天河服务站, shown on Home's left button.
		assertEquals("天河服务站", ((TextView) home.findViewById(R.id.head_btn_left1)).getText().toString());

		tap(R.id.head_ibtn_right);
		pick(R.id.set_list, 3);
		tap(R.id.head_btn_right2);
		tap(R.id.addressedit_layout_provience);
		pick(R.id.listselect_detail, 2);
		tap(R.id.addressedit_layout_city);
		// The address form uses the same picker; province row 2 with city row 1 gives 广东省 深圳市.
		assertEquals(shown(), AddressEditActivity.class, pick(R.id.listselect_detail, 1).getClass());
		assertTrue(shown(), shown().contains("广东省") && shown().contains("深圳市"));
	}

	/** Taps a row of the top-right menu; returns the intent it started, before the host takes it. */
	private Intent menuRow(int position) throws Exception {
		tap(R.id.head_ibtn_right);
		AbsListView menu = (AbsListView) host.screen().findViewById(R.id.popup_rightmenu_list);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// peekNextStartedActivity returns the intent without removing it from Robolectric's queue,
		// so a later host.settle() can still open that activity.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void topMenuDialsThePlatformOpensOrdersAndTheGridOpensProjectsAndReleases() throws Exception {
		home();
		// The menu is opened from the detail that banner 0 leads to; its row 0 dials the platform
		// number.
		tapBanner(0);
		Intent dial = menuRow(0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		assertEquals(HomeActivity.class, back().getClass());

		logIn("13900000001", "123456");
		android.widget.GridView grid = (android.widget.GridView) host.top().findViewById(R.id.home_grid_center);
		// performItemClick passes the grid itself as the view, with position and id both set to
		// the entry index; entry 3 opens the city popup.
		grid.performItemClick(grid, 3, 3);
		host.settle();
		assertEquals(ChatActivity.class, pick(R.id.city_list, 0).getClass());
		// Row 0 of that popup opens chat, and the test expects chatFlag 30 in its intent.
		assertEquals(30, host.top().getIntent().getIntExtra("chatFlag", 0));
		back();
		grid.performItemClick(grid, 2, 2);
		assertEquals(RepairActivity.class, host.settle().getClass());
		// With a city already chosen, entry 2 opens repair directly; that screen's menu row 2
		// opens orders with pageFlag 1.
		assertNotNull(menuRow(2));
		assertEquals(OrderActivity.class, host.settle().getClass());
		assertEquals(1, host.top().getIntent().getIntExtra("pageFlag", 0));
		back();
		assertEquals(HomeActivity.class, back().getClass());

		// Entries 4 and 5 open the project screen and the release screen.
		grid.performItemClick(grid, 4, 4);
		assertEquals(ProjectActivity.class, host.settle().getClass());
		assertTrue(shown(), shown().contains("工程订单"));
		back();
		grid.performItemClick(grid, 5, 5);
		assertEquals(ReleaseActivity.class, host.settle().getClass());
		assertTrue(shown(), shown().contains("发布求购信息"));
	}
}
