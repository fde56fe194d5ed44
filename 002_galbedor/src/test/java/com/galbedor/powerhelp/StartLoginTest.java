/*
 * Checks PowerHelp's start and login under Robolectric: the launcher intent opens the guide, its
 * start button leads to Home, and Home's repair entry asks for a login. One test logs in, then
 * restarts with the flag cleared and expects Home with DataCache.loggedIn set again; the other
 * submits a wrong password and expects the backend's message on the login screen. ReleaseTest
 * starts the app the same way through launcher().
 */
package com.galbedor.powerhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.galbedor.managepro.AppHost;
import com.galbedor.powerhelp.activity.GuideActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.LoginActivity;
import com.galbedor.powerhelp.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and log in, from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	private final AppHost host;

	public StartLoginTest() throws Exception {
		host = new AppHost();
	}

	/**
	 * Builds the intent the launcher would send, from the application's own package name.
	 */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** From Home, the repair entry asks for a log in first. */
	private Activity openLogin(Activity home) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.home_grid_center);
		// The grid is passed as the clicked view, and position 2, the repair entry, serves as both
		// position and id.
		grid.performItemClick(grid, 2, 2);
		Activity login = host.settle();
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	private Activity submit(Activity login, String phone, String pass) throws Exception {
		((EditText) login.findViewById(R.id.login_edit_user)).setText(phone);
		((EditText) login.findViewById(R.id.login_edit_pass)).setText(pass);
		login.findViewById(R.id.login_btn_submit).performClick();
		return host.settle();
	}

	@Test
	public void firstStartShowsGuideThenHomeLogsInAndStartsAgainLoggedIn() throws Exception {
		Activity guide = host.start(launcher());
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.guide_start).performClick();
		Activity home = host.settle();
		assertEquals(HomeActivity.class, home.getClass());
		assertFalse(DataCache.loggedIn);

		Activity after = submit(openLogin(home), "13900000001", "123456");
		assertEquals(host.describe(), HomeActivity.class, after.getClass());
		assertTrue(DataCache.loggedIn);

		// Clearing the flag before the restart shows that the app's own start sets loggedIn again
		// and goes straight to Home.
		DataCache.loggedIn = false;
		host.start(launcher());
		assertEquals(HomeActivity.class, host.top().getClass());
		assertTrue(DataCache.loggedIn);
	}

	@Test
	public void wrongPasswordStaysOnLoginWithTheBackendsMessage() throws Exception {
		Activity guide = host.start(launcher());
		guide.findViewById(R.id.guide_start).performClick();
		Activity login = submit(openLogin(host.settle()), "13900000001", "wrong");
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(DataCache.loggedIn);
		assertTrue(host.describe(), host.describe().contains("用户名或密码错误"));
	}
}
