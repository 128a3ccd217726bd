/*
 * Compares a remote XML version file with the installed versionCode and, when the remote number is
 * higher, offers to download and install the new APK. Network work runs on plain background
 * threads that report back only through mHandler's four message codes, so every dialog, toast and
 * progress update runs on the handler's looper thread. The flow is checkUpdate, then NEW_VERSION
 * shows the notice, whose update button opens the download dialog and starts downloadApk; its
 * DOWNLOAD messages move the bar and DOWNLOAD_FINISH closes the dialog and starts the installer.
 * mHashMap, progress, apkFile and cancelUpdate are shared between those threads and the handler.
 */
package com.example.lingla;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {
	// 版本文件的地址：<update><version/><name/><url/></update>
	public static String updateUrl = "http://m.site.example/update.xml";

	private static final int NEW_VERSION = 1;
	private static final int NO_NEW_VERSION = 2;
	private static final int DOWNLOAD = 3;
	private static final int DOWNLOAD_FINISH = 4;

	private Context mContext;
	private HashMap<String, String> mHashMap;
	private File apkFile;
	private int progress;
	/**
	 * Set from the cancel button on the UI thread and read by the download loop; nothing resets
	 * it, so it stays true for this instance.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				showNoticeDialog();
				break;
			case NO_NEW_VERSION:
				Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD:
				// Reads the latest value the download thread wrote, which may be newer than the
				// one current when this message was sent.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		// 网络不能在UI线程上
		new Thread() {
			public void run() {
				try {
					// A failure here, such as no connection, a 404 or text that is not XML, ends
					// in the catch below, so no message is sent and the user sees nothing.
					mHashMap = readVersionFile();
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Example: remote version 2 against installed 1 gives NEW_VERSION; an equal or
					// lower number gives NO_NEW_VERSION. A missing version tag makes
					// parseInt(null) throw, which is handled like a network failure.
					boolean newer = Integer.parseInt(mHashMap.get("version")) > versionCode;
					mHandler.sendEmptyMessage(newer ? NEW_VERSION : NO_NEW_VERSION);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private HashMap<String, String> readVersionFile() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream is = new URL(updateUrl).openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Depth 2 picks only the root's direct children. For example,
				// <update><version>2</version><name>1.2</name></update> gives version=2 and
				// name=1.2. A repeated tag keeps its last value, and a child that holds nested
				// elements makes nextText throw.
				if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					map.put(parser.getName(), parser.nextText());
				}
			}
		} finally {
			is.close();
		}
		return map;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		// The view is inflated without a parent, and the dialog's setView supplies one.
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				})
				.show();
		// The download starts as soon as the dialog is shown, so the cancel button can only stop
		// it midway.
		downloadApk();
	}

	private void downloadApk() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
					// The download thread reads mHashMap, which checkUpdate filled before
					// NEW_VERSION could lead here.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Writes update.apk in the app's files directory, replacing any earlier copy;
					// apkFile names the same path for installApk.
					FileOutputStream fos = mContext.openFileOutput("update.apk", Context.MODE_WORLD_READABLE);
					apkFile = mContext.getFileStreamPath("update.apk");
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// 100L keeps the product in long, so files above about 21 MB do not
						// overflow int. Example: 51200 of 100000 bytes gives 51.
						progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					// After a cancel, the partial file stays on disk and no finish message is
					// sent, so nothing is installed.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
