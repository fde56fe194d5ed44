/*
 * Drives the first launch through the consent notice and the login screen, and checks the messages
 * the login screen shows. It also checks that a second launch goes straight to the tabs. Before
 * each test a new AppHost is started from the launcher intent, so every test begins at the consent
 * notice.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.MyTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and log in, from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		host = new AppHost();
		host.start(launcher());
	}

	/**
	 * Builds the intent the launcher sends for this package; ShopOrderTest reuses it to start its
	 * own hosts.
	 */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	private Activity login(String phone, String pass) throws Exception {
		// The notice's button must be tapped first to get past the consent notice to the login
		// screen.
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		assertEquals(MainActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText(pass);
		login.findViewById(R.id.main_login).performClick();
		return host.settle();
	}

	@Test
	public void firstStartAsksConsentThenLogsInAndStartsAgainLoggedIn() throws Exception {
		assertTrue(host.describe(), host.describe().contains("服务协议和隐私政策"));
		TextView text = (TextView) host.screen().findViewById(R.id.dialog_notic_text);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		assertEquals(MobileActivity.class, host.settle().getClass());
		assertTrue(host.describe(), host.describe().contains("page: 服务协议\n"));
		// Finishing the page returns to the notice, whose button login() then taps.
		host.top().finish();
		host.settle();
		assertEquals(MyTabActivity.class, login("13800000001", "123456").getClass());

		// Starting again in the same test lands on the tabs, so the login state outlasts the
		// restart.
		host.start(launcher());
		assertEquals(MyTabActivity.class, host.top().getClass());
	}

	@Test
	public void loginShowsTheBackendsAndTheCodesMessages() throws Exception {
		Activity screen = login("13800000001", "wrong");
		assertEquals(MainActivity.class, screen.getClass());
		assertTrue(host.describe(), host.describe().contains("密码错误"));

		// The error notice is closed before trying again with an empty password.
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		((EditText) screen.findViewById(R.id.main_pass)).setText("");
		screen.findViewById(R.id.main_login).performClick();
		host.settle();
		assertTrue(host.describe(), host.describe().contains("用户名或密码不能为空"));
	}
}
