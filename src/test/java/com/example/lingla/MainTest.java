/*
 * Robolectric tests of Main's visible behaviour: the full-screen splash that gives way to the
 * WebView after the first finished page, the page URL that carries the push client id,
 * ProgressWebView's bar and file chooser, the press-back-twice exit, and the analytics hooks on
 * pause and resume. Each test builds a fresh Main from the package's launch intent, with the
 * update URL pointed at a local address so the update check does not reach the real server.
 */
package com.example.lingla;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.igexin.sdk.PushManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	ActivityController<Main> controller;
	Main main;
	ProgressWebView webview;

	@Before
	public void start() {
		UpdateManager.updateUrl = "http://127.0.0.1:1/update.xml";
		controller = Robolectric.buildActivity(Main.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.lingla")).setup();
		main = controller.get();
		webview = main.findViewById(R.id.webview);
	}

	@Test
	public void startShowsSplashUntilPageFinished() {
		ViewSwitcher container = main.findViewById(R.id.view_container);
		assertTrue(container.getCurrentView() instanceof ImageView);
		// Masking keeps only the full-screen bit: equal to FULLSCREEN means set, 0 means cleared.
		assertEquals(FULLSCREEN, main.getWindow().getAttributes().flags & FULLSCREEN);
		String clientId = PushManager.getInstance().getClientid(main);
		// The push stub only makes an id inside initialize, so a non-null id shows Main
		// initialized push before building the URL.
		assertNotNull(clientId);
		String url = "http://m.site.example?isOpenInApp=true&pushClientId=" + clientId;
		assertEquals(url, shadowOf(webview).getLastLoadedUrl());
		// assertSame requires the registered object to be the very instance kept in Utils, through
		// which the callbacks tested elsewhere reach the page.
		assertSame(Utils.JavaScriptInterface, shadowOf(webview).getJavascriptInterface("android"));

		WebViewClient client = shadowOf(webview).getWebViewClient();
		client.onPageFinished(webview, url);
		assertSame(webview, container.getCurrentView());
		assertEquals(View.VISIBLE, webview.getVisibility());
		assertEquals(0, main.getWindow().getAttributes().flags & FULLSCREEN);
		// a later page keeps the WebView
		client.onPageFinished(webview, url);
		assertSame(webview, container.getChildAt(0));
	}

	@Test
	public void progressBarFollowsPageAndHidesAt100() {
		// Child 0 is the bar because ProgressWebView adds it in its constructor, before any other
		// child.
		ProgressBar bar = (ProgressBar) webview.getChildAt(0);
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void fileChooserHandsPickToPage() {
		// The cast holds only while Main keeps the client that ProgressWebView installed.
		ProgressWebView.ProgressChromeClient chrome = (ProgressWebView.ProgressChromeClient) shadowOf(webview).getWebChromeClient();
		List<Uri> page = new ArrayList<Uri>();
		Uri picked = Uri.parse("content://files/1");

		// page::add records each value the chooser hands back to the page.
		chrome.openFileChooser(page::add, "image/*", "");
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Main.FILECHOOSER_RESULTCODE, request.requestCode);
		// createChooser wraps the real request in EXTRA_INTENT, so the action and category are
		// checked on the inner intent.
		Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
		// receiveResult routes through Main.onActivityResult with the request code taken from the
		// recorded request.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Arrays.asList(picked), page);

		chrome.openFileChooser(page::add, "image/*", "");
		request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick still answers the page, with null, so its callback is not left waiting.
		assertEquals(Arrays.asList(picked, null), page);

		// nothing pending: ignored
		main.onActivityResult(Main.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(picked));
		// The size stays 2 only if Main dropped the callback after each delivery.
		assertEquals(2, page.size());
	}

	@Test
	public void backTwiceExits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only warns; the activity keeps running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// This security manager turns System.exit into a SecurityException so the test JVM
		// survives. The empty checkPermission allows everything else, including putting the old
		// manager back.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Passes only if finish was called before System.exit.
		assertTrue(main.isFinishing());
	}

	@Test
	public void analyticsOnResumeAndPause() {
		// MobclickAgent records the page's time from onResume to onPause
		controller.pause();
		SharedPreferences umeng = main.getSharedPreferences("umeng_general_config", 0);
		// Polls for up to about five seconds, running the main looper each round, until the saved
		// activity list names Main.
		UpdateManagerTest.waitFor(() -> umeng.getString("activities", "").contains("com.example.lingla.Main"));
		controller.resume();
		assertFalse(main.isFinishing());
	}
}
