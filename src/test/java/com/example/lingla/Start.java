/*
 * Runs Main once under Robolectric and prints its state at three points: right after setup, after
 * the first page is reported finished, and after the update check has had a second to answer. The
 * update URL comes from the updateUrl system property and falls back to a local address, so a real
 * version file can be chosen from the command line.
 */
package com.example.lingla;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The app's start with Robolectric as its host: launches Main and prints what the screen shows. Not a test.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		UpdateManager.updateUrl = System.getProperty("updateUrl", "http://127.0.0.1:1/update.xml");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.lingla");
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		WebView webview = main.findViewById(R.id.webview);
		show(main, "started");
		// Robolectric's WebView loads nothing, so page-finished is reported by hand with the last
		// loaded URL to let the splash give way.
		shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
		show(main, "page finished");
		Thread.sleep(1000);
		// The sleep gives the background check thread time to answer; idle then runs the handler
		// messages queued on the main looper, so any toast or dialog appears.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update check: toast " + ShadowToast.getTextOfLatestToast()
				+ ", dialog " + (dialog == null ? null : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
	}

	static void show(Main main, String when) {
		ViewSwitcher container = main.findViewById(R.id.view_container);
		WebView webview = main.findViewById(R.id.webview);
		// Reports "up" while the ImageView is the switcher's current child.
		System.out.println(when + ": splash " + (container.getCurrentView() instanceof ImageView ? "up" : "gone")
				+ ", full-screen " + ((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
				+ ", WebView shown " + (container.getCurrentView() == webview)
				+ ", loaded " + shadowOf(webview).getLastLoadedUrl());
	}
}
