/*
 * Robolectric tests of the object that Main registers on its WebView under the JavaScript name
 * "android". Each test calls a method as the page would and checks the effect through a log line
 * written by the share stubs, the next started activity, or the last URL the WebView loaded.
 * Before each test, the update URL is pointed at a local address so Main's update check does not
 * reach the real server.
 */
package com.example.lingla;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
	Main main;
	WebView webview;
	JavaScriptInterface page;

	@Before
	public void start() {
		UpdateManager.updateUrl = "http://127.0.0.1:1/update.xml";
		main = Robolectric.buildActivity(Main.class).setup().get();
		webview = main.findViewById(R.id.webview);
		page = (JavaScriptInterface) shadowOf(webview).getJavascriptInterface("android");
	}

	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Takes the newest entry for the tag; if the tag has no entries, get(-1) throws.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void shareHandsOneKeyShareThePage() {
		page.share("intro", "http://m.site.example/a", "http://m.site.example/a.png");
		// The expected text is the stub's LinkedHashMap printed in the order its setters were
		// called, so reordering those calls in share breaks this match.
		assertEquals("show {sso=false, notificationIcon=" + R.drawable.icon + ", notificationTitle=Lingla, title=intro, "
				+ "titleUrl=http://m.site.example/a, text=intro, imageUrl=http://m.site.example/a.png, url=http://m.site.example/a, "
				+ "comment=intro, site=Lingla, siteUrl=http://m.site.example}", lastLog("OnekeyShare"));
	}

	@Test
	public void shareToTargetSharesWebPage() {
		page.shareToTarget("title", "intro", "http://m.site.example/a", "http://m.site.example/a.png", "QQ");
		assertEquals("QQ share {shareType=4, text=intro, title=title, imageUrl=http://m.site.example/a.png, url=http://m.site.example/a}",
				lastLog("ShareSDK"));
	}

	@Test
	public void openUrlStartsView() {
		page.openUrl("http://example.org/x");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/x", view.getDataString());
		page.openUrl("file:///data/data/com.example.lingla/files/update.apk");
		// A file: URL must start no activity, so the queue stays empty after the http case was
		// taken off it.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void callbacksReachPage() {
		Utils.JavaScriptInterface.AfterShare();
		assertEquals("javascript:afterShare()", shadowOf(webview).getLastLoadedUrl());
		Utils.JavaScriptInterface.AfterQQLogin("a'b\\c");
		// The argument is put inside a single-quoted JavaScript string, so each quote and
		// backslash gains a backslash: a'b\c becomes 'a\'b\\c'.
		assertEquals("javascript:afterQQLogin('a\\'b\\\\c')", shadowOf(webview).getLastLoadedUrl());
	}
}
