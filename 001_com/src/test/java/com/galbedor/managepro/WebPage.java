package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a web page's part under Robolectric, which loads no page and runs no script: the page the screen's WebView
 * loaded is fetched from the stand-in backend, its load and title are reported to the screen's clients, and the
 * bridge calls of its onload and of the element the user taps ({@code app.name(literal args)}) are made as the
 * page's script would make them: on a bridge thread, to @JavascriptInterface methods only.
 */
final class WebPage {
	private final AppHost host;
	private final WebView view;
	private final String url;
	final String html;

	private WebPage(AppHost host, WebView view, String url, String html) {
		this.host = host;
		this.view = view;
		this.url = url;
		this.html = html;
	}

	/** The page of the WebView on the screen, loaded: fetched, its load and title reported, its onload run. */
	static WebPage open(AppHost host) throws Exception {
		WebView view = find(host.top().getWindow().getDecorView());
		assertTrue("no web view on " + host.top(), view != null);
		String url = shadowOf(view).getLastLoadedUrl();
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, http.getResponseCode());
		InputStream in = http.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		WebPage page = new WebPage(host, view, url, new String(out.toByteArray(), StandardCharsets.UTF_8));
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(page.html);
		if (title.find() && shadowOf(view).getWebChromeClient() != null) {
			shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
		}
		host.settle();
		Matcher onload = Pattern.compile("<body[^>]* onload=\"([^\"]*)\"").matcher(page.html);
		if (onload.find()) {
			page.run(onload.group(1));
		}
		return page;
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the page's element that shows exactly this text: runs its onclick. */
	void tap(String text) throws Exception {
		Matcher m = Pattern.compile("<(\\w+)[^>]* onclick=\"([^\"]*)\"[^>]*>\\s*" + Pattern.quote(text) + "\\s*</\\1>").matcher(html);
		assertTrue(text + " not on the page " + url, m.find());
		run(m.group(2));
	}

	/** Makes the bridge calls of a script, then lets the app run. */
	private void run(String script) throws Exception {
		Matcher call = Pattern.compile("app\\.(\\w+)\\(([^)]*)\\)").matcher(script);
		while (call.find()) {
			List<Object> args = new ArrayList<Object>();
			Matcher arg = Pattern.compile("'([^']*)'|([^,\\s]+)").matcher(call.group(2));
			while (arg.find()) {
				args.add(arg.group(1) != null ? arg.group(1) : "location.href".equals(arg.group(2)) ? url : (Object) Integer.valueOf(arg.group(2)));
			}
			invoke(shadowOf(view).getJavascriptInterface("app"), call.group(1), args.toArray());
		}
		host.settle();
	}

	private static void invoke(final Object bridge, String name, final Object[] args) throws Exception {
		Method found = null;
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				found = m;
			}
		}
		assertTrue("page script: app." + name + " is not a function", found != null);
		final Method method = found;
		method.setAccessible(true);
		final Throwable[] thrown = new Throwable[1];
		Thread bridgeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					method.invoke(bridge, args);
				} catch (InvocationTargetException e) {
					thrown[0] = e.getCause();
				} catch (IllegalAccessException e) {
					thrown[0] = e;
				}
			}
		}, "JavaBridge");
		bridgeThread.start();
		bridgeThread.join();
		if (thrown[0] != null) {
			throw new AssertionError("app." + name + " failed on the bridge thread", thrown[0]);
		}
	}
}
