package com.galbedor.managepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.server.Server;

/**
 * Plays the host's part for an app under Robolectric: the stand-in backend on 127.0.0.1, starting the activities
 * the app asks for, resuming the one below when the top one finishes, running the main looper (and its delayed
 * tasks) until the app waits for the user; and describes and draws the screen the user sees.
 */
public class AppHost {
	private static Server server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity of the stack, the intent that started it if its starter waits for a result, else null. */
	private final List<Intent> forResult = new ArrayList<Intent>();
	/** Intents for other apps (pickers, dialer, WeChat), which are not here, the last one last. */
	private final List<Intent> outside = new ArrayList<Intent>();
	/** The last of them that waits for a result, and the activity that waits. */
	private ShadowActivity.IntentForResult waiting;
	private Activity waitingActivity;

	public static synchronized Server backend() throws IOException {
		if (server == null) {
			server = new Server(Server.DEFAULT_PORT);
			server.start();
		}
		return server;
	}

	/** A host for one run of the app, with a backend freshly seeded. */
	public AppHost() throws IOException {
		backend().reset();
	}

	/** Starts an activity as the launcher or another app would, then settles. */
	public Activity start(Intent intent) throws Exception {
		return start(intent, false);
	}

	private Activity start(Intent intent, boolean resultWanted) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		stack.add(controller);
		forResult.add(resultWanted ? intent : null);
		controller.setup();
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the app until it waits for the user: no started activity pending, no reply on the way, no task due soon
	 * on the main looper, no timer or background task running, and nothing to do for a while.
	 */
	public Activity settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long waited = 0;
		int quiet = 0;
		for (int round = 0; round < 5000 && quiet < 10; round++) {
			boolean idle = looper.isIdle();
			looper.idle();
			ShadowActivity.IntentForResult next = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
			// the application's list holds every start too: take it from there once either way; another app's
			// activity (e.g. WeChat's) is not installed here, as on a device without that app
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null
					&& started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(started, next != null && next.requestCode >= 0);
				quiet = 0;
			} else if (started != null) {
				outside.add(started);
				if (next != null && next.requestCode >= 0) {
					waiting = next;
					waitingActivity = top();
				}
				quiet = 0;
			} else if (finishTop()) {
				quiet = 0;
			} else if (backend().busyWithin(300) || workerBusy()) {
				Thread.sleep(20);
				quiet = 0;
			} else if (looper.getNextScheduledTaskTime().toMillis() > 0 && waited < 10000) {
				Duration due = looper.getNextScheduledTaskTime().minus(Duration.ofMillis(SystemClock.uptimeMillis()));
				if (due.toMillis() > 5000) {
					break;
				}
				waited += Math.max(due.toMillis(), 1);
				looper.idleFor(due.isNegative() ? Duration.ZERO : due);
				quiet = 0;
			} else {
				quiet = idle ? quiet + 1 : 0;
				Thread.sleep(20);
			}
		}
		return top();
	}

	/** The last intent the app sent to another app, or null. */
	public Intent outside() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	/** Answers the last request to another app that waits for a result (e.g. picks a file in a picker), then settles. */
	public Activity answer(int resultCode, Intent data) throws Exception {
		shadowOf(waitingActivity).receiveResult(waiting.intent, resultCode, data);
		waiting = null;
		return settle();
	}

	/** When each java.util.Timer thread was first seen with a task due. */
	private final Map<Thread, Long> timers = new WeakHashMap<Thread, Long>();

	/**
	 * A java.util.Timer with a task due, or an AsyncTask worker or a Volley dispatcher at work. A Timer still ticking 5 s after it was first
	 * seen (e.g. a 60 s resend countdown) runs on its own while the app waits for the user, like a far main-looper task.
	 */
	private boolean workerBusy() {
		long now = System.currentTimeMillis();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			Thread.State state = thread.getState();
			if (thread.getName().startsWith("Timer-") && state == Thread.State.TIMED_WAITING) {
				if (!timers.containsKey(thread)) {
					timers.put(thread, now);
				}
				if (now - timers.get(thread) < 5000) {
					return true;
				}
			} else if ((thread.getName().startsWith("AsyncTask") || thread.getName().startsWith("Thread-")
					|| thread.getClass().getName().startsWith("com.android.volley."))
					&& state == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Destroys finished activities, delivering a result to the one below and resuming it; true if one was removed. */
	private boolean finishTop() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			Intent request = forResult.remove(i);
			if (wasTop) {
				done.pause();
			}
			done.stop().destroy();
			if (wasTop && !stack.isEmpty()) {
				if (request != null) {
					shadowOf(top()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
				stack.get(stack.size() - 1).resume();
			}
			return true;
		}
		return false;
	}

	/**
	 * The root view the user sees: a popup window shown over the rest, else a showing dialog's window (unless the
	 * activity it belongs to is covered), else the top activity's.
	 */
	public View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View activity = top().getWindow().getDecorView();
		View shown = dialog != null && dialog.isShowing() && !covered(dialog.getContext()) ? dialog.getWindow().getDecorView() : activity;
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0 && windows.get(i) != shown && windows.get(i) != activity; i--) {
			if (windows.get(i).getClass().getName().endsWith("PopupDecorView")) {
				return windows.get(i);
			}
		}
		return shown;
	}

	/** The root views of the windows on screen, oldest first. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<View>((List<View>) views.get(WindowManagerGlobal.getInstance()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The window of the newest PopupWindow still showing (its content view inside), or null. */
	public View popup() {
		List<View> shown = windows();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).getClass().getName().startsWith("android.widget.PopupWindow")) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** True if the context is an activity below the top one. */
	private boolean covered(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && context != top();
	}

	/** Activity, title, and the visible texts and buttons of the screen, one per line. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		out.append("activity: ").append(top().getClass().getName()).append('\n');
		out.append("title: ").append(top().getTitle()).append('\n');
		if (screen() != top().getWindow().getDecorView()) {
			out.append("dialog over it:\n");
		}
		texts(screen(), out);
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView && PageWebView.in(view) != null) {
			for (String line : PageWebView.in(view).text().split("\n")) {
				out.append(line.isEmpty() ? "" : "  page: " + line + "\n");
			}
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ")
						.append(text.length() > 0 ? text : "(hint) " + hint).append('\n');
			}
		} else if (view.isClickable() && !(view instanceof ViewGroup)) {
			out.append("  ").append(view.getClass().getSimpleName()).append(" (button)\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity, and a showing dialog over it, to a PNG file. */
	public void draw(File png) throws IOException {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		View shown = screen();
		if (shown != root) {
			canvas.translate((root.getWidth() - shown.getWidth()) / 2f, (root.getHeight() - shown.getHeight()) / 2f);
			shown.draw(canvas);
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
