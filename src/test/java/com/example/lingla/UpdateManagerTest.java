/*
 * Tests UpdateManager end to end against a local HttpServer that serves the version file and a
 * random 100000-byte APK, through the update check that Main starts when it is set up. Each test
 * sets the served version before building Main. The server counts requests to each path. Tests
 * poll with waitFor because the check and the download run on their own threads, and their results
 * appear only after the main looper runs the handler's messages.
 */
package com.example.lingla;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	HttpServer server;
	String base;
	String versionFile;
	int status = 200;
	/**
	 * Large enough that the download takes many 1024-byte reads and many progress messages.
	 */
	byte[] apk = new byte[100000];
	AtomicInteger versionReads = new AtomicInteger();
	AtomicInteger apkReads = new AtomicInteger();

	static void waitFor(BooleanSupplier done) {
		// Up to 250 rounds of 20 ms, about five seconds. Each round runs the main looper so
		// pending handler messages take effect; the final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void serve() throws IOException {
		// A fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(apk);
		// Port 0 lets the system pick a free port, which base reads back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.xml", ex -> {
			versionReads.incrementAndGet();
			byte[] body = versionFile.getBytes("UTF-8");
			// status lets a test serve the same body under an error code such as 404.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/app.apk", ex -> {
			apkReads.incrementAndGet();
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set before any Main is built, so the check started by setup reads this server.
		UpdateManager.updateUrl = base + "/update.xml";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	Main start(int version) {
		versionFile = "<update><version>" + version + "</version><name>1." + version + "</name><url>" + base + "/app.apk</url></update>";
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	AlertDialog notice(Main main) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_update_title), shadowOf(notice).getTitle());
		assertEquals(main.getString(R.string.soft_update_info), shadowOf(notice).getMessage());
		return notice;
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws IOException {
		Main main = start(2);
		notice(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work so the download dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_updating), shadowOf(download).getTitle());
		ProgressBar bar = download.findViewById(R.id.update_progress);

		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Byte-for-byte equality shows the whole body was copied to the file the install intent
		// names.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// 100000 of 100000 bytes gives 100000*100/100000 = 100.
		assertEquals(100, bar.getProgress());
		// Dismissed by the DOWNLOAD_FINISH message before the installer starts.
		assertFalse(download.isShowing());
	}

	@Test
	public void sameVersionSaysSo() {
		// A served version of 1 is expected to count as not newer, so only the toast appears.
		Main main = start(1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void laterDownloadsNothing() throws InterruptedException {
		Main main = start(2);
		AlertDialog notice = notice(main);
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives a download thread time to fetch the APK if one had wrongly started, before
		// apkReads is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		// Still the notice dialog, so no download dialog was created.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, apkReads.get());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unreadableVersionFileShowsNothing() throws InterruptedException {
		status = 404;
		Main missing = start(2);
		versionFile = "not xml";
		status = 200;
		// Waits until the first check has made its request before the second Main starts its own.
		waitFor(() -> versionReads.get() == 1);
		Main garbled = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> versionReads.get() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither failure may produce a dialog or a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
		// A failed check must leave both activities running.
		assertFalse(missing.isFinishing() || garbled.isFinishing());
	}
}
