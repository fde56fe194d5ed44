/*
 * Robolectric tests of the account flows against the local backend, which each new AppHost
 * reseeds: register, password recovery and change, logout and account deletion, nickname, the tab
 * and "mine" entries, and the about pages. Each test starts the app from StartLoginTest's launcher
 * and acts by view id. After every action it settles the host, then checks the screen text or the
 * rows of the backend's managepro tables. The helpers tap, type and text work on the top activity,
 * answer works on the dialog shown, and sms reads the code the backend stored for a phone, so
 * verification needs no real message.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbedor.managepro.activity.AboutActivity;
import com.galbedor.managepro.activity.AboutDetailActivity;
import com.galbedor.managepro.activity.AuthActivity;
import com.galbedor.managepro.activity.HouseActivity;
import com.galbedor.managepro.activity.InfoActivity;
import com.galbedor.managepro.activity.IntegralActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.OrderActivity;
import com.galbedor.managepro.activity.PassModif;
import com.galbedor.managepro.activity.PropertyPayActivity;
import com.galbedor.managepro.activity.RecvAddressManageActivity;
import com.galbedor.managepro.activity.RepairHistoryActivity;
import com.galbedor.managepro.activity.ServiceMallNormalActivity;
import com.galbedor.managepro.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, recover password, change password, log out / delete account, nickname, tabs and "mine", about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		host = new AppHost();
		host.start(StartLoginTest.launcher());
		// The start leaves a notice dialog over the login screen; its dialog_notic_1 button has to
		// be pressed before the fields take input.
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		host.settle();
	}

	private Activity tap(int id) throws Exception {
		host.top().findViewById(id).performClick();
		// Because every action ends in settle, the returned activity is whatever is on top once
		// the app waits again, including a screen the tap started.
		return host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** Taps the button of the notice or confirm dialog shown, after checking its message. */
	private Activity answer(String message, int button) throws Exception {
		// describe doubles as the failure message, so a mismatch prints the whole visible screen.
		assertTrue(host.describe(), host.describe().contains(message));
		host.screen().findViewById(button).performClick();
		return host.settle();
	}

	private Activity login(String phone, String pass) throws Exception {
		assertEquals(MainActivity.class, host.top().getClass());
		type(R.id.main_username, phone);
		type(R.id.main_pass, pass);
		return tap(R.id.main_login);
	}

	/**
	 * Tabs are counted from 0 in the tab widget; these tests open "mine" with index 4.
	 */
	private Activity tab(int index) throws Exception {
		((TabHost) host.top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		return host.settle();
	}

	private String sms(String phone) throws Exception {
		String row = AppHost.backend().row("managepro", "smscodes", "phone", phone);
		// The row comes back as JSON text, and the regex keeps only the digits of its code field:
		// a row holding "code":"482913" yields 482913. If nothing matches, replaceAll returns the
		// whole row unchanged.
		return row.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void registerReturnsToLoginFilledInAndTheNewAccountLogsIn() throws Exception {
		tap(R.id.main_regist);
		tap(R.id.regist_btnverfiynum);
		// A code request made before a company is chosen must be refused. The company picker is a
		// list dialog, and its item 1 is the company the stored user row is later checked against.
		answer("请选择所属物业", R.id.dialog_notic_1);
		tap(R.id.regist_company);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		host.settle();
		assertEquals("翠湖物业", text(R.id.regist_company));
		type(R.id.regist_tel, "13800000101");
		tap(R.id.regist_btnverfiynum);
		answer("验证码发送成功", R.id.dialog_notic_1);
		// The button must show a two-digit seconds countdown and stay disabled. settle treats a
		// long-running Timer as waiting for the user, so the test does not sit through the
		// countdown.
		assertTrue(text(R.id.regist_btnverfiynum), text(R.id.regist_btnverfiynum).matches("\\d\\ds后重新获取"));
		assertFalse(host.top().findViewById(R.id.regist_btnverfiynum).isEnabled());
		type(R.id.regist_verfiynum, sms("13800000101"));
		type(R.id.regist_pass, "abc123");
		// The repeated password differs from the first by one character, which must bring up the
		// mismatch notice before the matching value is typed.
		type(R.id.regist_repass, "abc124");
		type(R.id.regist_name, "新用户");
		tap(R.id.regist_confirm);
		answer("两次密码输入不一致", R.id.dialog_notic_1);
		type(R.id.regist_repass, "abc123");
		tap(R.id.regist_confirm);
		answer("注册成功", R.id.dialog_notic_1);
		// made on the chosen company's server (its address from 1001)
		assertTrue(AppHost.backend().row("managepro", "users", "phone", "13800000101").contains("\"company\":\"C02\""));

		// After registering, the app must be back on the login screen with the new phone and
		// password filled in. The new account has no verified house, so logging in leads to
		// AuthActivity.
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals("13800000101", text(R.id.main_username));
		assertEquals("abc123", text(R.id.main_pass));
		assertEquals(AuthActivity.class, tap(R.id.main_login).getClass());
	}

	@Test
	public void recoveredPasswordReplacesTheOld() throws Exception {
		tap(R.id.main_backpass);
		type(R.id.backpass_phone, "13800000199");
		tap(R.id.backpass_btnverfiynum);
		// An unknown phone must be refused before any code is sent.
		answer("该手机号未注册", R.id.dialog_notic_1);
		type(R.id.backpass_phone, "13800000014");
		tap(R.id.backpass_btnverfiynum);
		answer("验证码发送成功", R.id.dialog_notic_1);
		assertTrue(text(R.id.backpass_btnverfiynum), text(R.id.backpass_btnverfiynum).matches("\\d\\ds后重新获取"));
		type(R.id.backpass_pass, "new444");
		type(R.id.backpass_repass, "new444");
		// The leading "x" makes the stored code wrong, so the reset must fail first.
		type(R.id.backpass_verfiynum, "x" + sms("13800000014"));
		tap(R.id.backpass_confirm);
		answer("验证码错误", R.id.dialog_notic_1);
		type(R.id.backpass_verfiynum, sms("13800000014"));
		tap(R.id.backpass_confirm);
		answer("密码重置成功", R.id.dialog_notic_1);

		// The reset must prefill the login screen with the new password. The old password must
		// then be rejected on the login screen, and the new one must reach MyTabActivity.
		assertEquals("new444", text(R.id.main_pass));
		assertEquals(MainActivity.class, login("13800000014", "444444").getClass());
		answer("密码错误", R.id.dialog_notic_1);
		assertEquals(MyTabActivity.class, login("13800000014", "new444").getClass());
	}

	@Test
	public void changedPasswordIsTheOneTheNextStartLogsInWith() throws Exception {
		login("13800000011", "111111");
		tab(4);
		tap(R.id.mine_setting);
		assertEquals(PassModif.class, tap(R.id.setting_modify).getClass());
		type(R.id.pass_modif_old, "111111");
		type(R.id.pass_modif_new, "n11111");
		type(R.id.pass_modif_repet, "n11112");
		tap(R.id.pass_modif_confirm);
		// The mismatch and wrong-old-password cases report through a toast rather than a dialog,
		// so they are read from ShadowToast.
		assertEquals("两次新密码输入不同", ShadowToast.getTextOfLatestToast());
		type(R.id.pass_modif_old, "000000");
		type(R.id.pass_modif_repet, "n11111");
		tap(R.id.pass_modif_confirm);
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		type(R.id.pass_modif_old, "111111");
		tap(R.id.pass_modif_confirm);
		assertEquals(SettingActivity.class, answer("修改成功", R.id.dialog_notic_1).getClass());

		// The backend must hold the new password, and a fresh launch must go straight to
		// MyTabActivity; that shows the saved login still works after the change.
		assertTrue(AppHost.backend().row("managepro", "users", "phone", "13800000011").contains("\"pwd\":\"n11111\""));
		assertEquals(MyTabActivity.class, host.start(StartLoginTest.launcher()).getClass());
	}

	@Test
	public void logOutThenDeleteTheAccount() throws Exception {
		login("13800000013", "333333");
		tab(4);
		tap(R.id.mine_setting);
		// Logging out must return to MainActivity, and a restart must stay there rather than
		// logging in again.
		assertEquals(MainActivity.class, tap(R.id.setting_logout).getClass());
		assertEquals(MainActivity.class, host.start(StartLoginTest.launcher()).getClass());

		login("13800000013", "333333");
		tab(4);
		tap(R.id.mine_setting);
		// the row shows only on the one company server the code names; the stand-in backend is not it
		assertEquals(View.GONE, host.top().findViewById(R.id.setting_reset).getVisibility());
		// The row is hidden, but performClick still runs its listener. The first prompt is
		// declined with dialog_notic_2 and settings stays on top; the second is accepted with
		// dialog_notic_1, which must end on the login screen.
		tap(R.id.setting_reset);
		answer("账号注销后无法恢复,是否继续?", R.id.dialog_notic_2);
		assertEquals(SettingActivity.class, host.top().getClass());
		tap(R.id.setting_reset);
		assertEquals(MainActivity.class, answer("账号注销后无法恢复,是否继续?", R.id.dialog_notic_1).getClass());

		// Deletion must remove the user row, so the same login afterwards must be told the phone
		// is not registered.
		assertNull(AppHost.backend().row("managepro", "users", "phone", "13800000013"));
		login("13800000013", "333333");
		assertTrue(host.describe(), host.describe().contains("该手机号未注册"));
	}

	@Test
	public void newNicknameShowsOnMineAndComesBackWithTheNextLogin() throws Exception {
		login("13800000012", "222222");
		tab(4);
		assertEquals("吴九", text(R.id.mine_nickname));
		assertEquals(InfoActivity.class, tap(R.id.layout_info).getClass());
		assertEquals("吴九", text(R.id.info_name));
		// A nickname of only spaces must be refused like an empty one.
		type(R.id.info_name, "  ");
		tap(R.id.info_confirm);
		answer("请输入昵称", R.id.dialog_notic_1);
		type(R.id.info_name, "吴小九");
		assertEquals(MyTabActivity.class, tap(R.id.info_confirm).getClass());
		assertEquals("吴小九", text(R.id.mine_nickname));

		// The restart logs in on its own, and the nickname shown then must come from the backend,
		// not from the screen left behind.
		host.start(StartLoginTest.launcher());
		tab(4);
		assertEquals("吴小九", text(R.id.mine_nickname));
	}

	@Test
	public void tabsAndMineEntriesOpenTheirScreens() throws Exception {
		login("13800000001", "123456");
		assertEquals(PropertyPayActivity.class, tab(1).getClass());
		// Tabs 1 and 3 start their own activities, so each one is finished to get back to the tab
		// host.
		host.top().finish();
		host.settle();
		assertEquals(ServiceMallNormalActivity.class, tab(3).getClass());
		host.top().finish();
		host.settle();
		tab(4);
		assertEquals("13800000001", text(R.id.mine_tel));
		assertEquals("我的积分(120)", text(R.id.mine_txtjifen));
		// entries and screens are parallel arrays. Each tap must open the class at the same index,
		// and finishing that class must leave MyTabActivity on top again.
		int[] entries = {R.id.mine_info, R.id.mine_orders, R.id.mine_repairs, R.id.mine_auth, R.id.mine_address,
				R.id.mine_setting, R.id.mine_about, R.id.layout_info, R.id.mine_kabao, R.id.mine_jifen};
		Class<?>[] screens = {HouseActivity.class, OrderActivity.class, RepairHistoryActivity.class, AuthActivity.class,
				RecvAddressManageActivity.class, SettingActivity.class, AboutActivity.class, InfoActivity.class,
				MobileActivity.class, IntegralActivity.class};
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i], tap(entries[i]).getClass());
			host.top().finish();
			assertEquals(MyTabActivity.class, host.settle().getClass());
		}
		tap(R.id.mine_kabao);
		String wallet = host.describe();
		// The wallet page must list each coupon with its status and its amount line. One seeded
		// coupon must not appear at all.
		assertTrue(wallet, wallet.contains("page: 物业费抵用券10元(可使用)\n  page: 面额10.0元,满100.0元可用\n"));
		assertTrue(wallet, wallet.contains("page: 超市满30减3元(已使用)") && wallet.contains("page: 新人礼券8元(已过期)"));
		assertFalse(wallet, wallet.contains("保洁免单券"));
	}

	@Test
	public void feeTabAndRepairsAskForVerificationOutsideTheVerifiedArea() throws Exception {
		// a tenant in 翠湖小区 browsing 阳光花园
		login("13800000015", "555555");
		tab(1);
		// Declining the verification prompt with dialog_notic_2 must leave the tab host on top.
		// Accepting it from the repairs entry with dialog_notic_1 must open HouseActivity.
		assertEquals(MyTabActivity.class, answer("是否立即认证房产?", R.id.dialog_notic_2).getClass());
		tab(4);
		tap(R.id.mine_repairs);
		assertEquals(HouseActivity.class, answer("是否立即认证房产?", R.id.dialog_notic_1).getClass());
	}

	@Test
	public void aboutShowsItsPagesAndNotices() throws Exception {
		login("13800000001", "123456");
		tab(4);
		tap(R.id.mine_about);
		assertEquals("当前版本:3.2.3", text(R.id.about_version));
		int[] rows = {R.id.about_intro, R.id.about_join, R.id.about_mianze};
		String[] titles = {"产品简介", "商务合作", "免责声明"};
		// Each about row must open AboutDetailActivity, titled from the matching entry of titles;
		// the activity is finished before the next row is tapped.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(AboutDetailActivity.class, tap(rows[i]).getClass());
			assertEquals(titles[i], text(R.id.head_title));
			host.top().finish();
			host.settle();
		}
		// The privacy notice opens in MobileActivity. Its page text reaches describe through
		// PageWebView as "page:" lines.
		assertEquals(MobileActivity.class, tap(R.id.about_notic_2).getClass());
		assertTrue(host.describe(), host.describe().contains("page: 隐私政策\n"));
	}
}
