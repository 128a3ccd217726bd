/*
 * A WebView that draws a thin horizontal progress bar across its own top and drives it through its
 * own WebChromeClient: the bar shows each loading percentage and is hidden at 100. The same client
 * answers the page's file-input requests by keeping the page's callback in
 * Utils.Main.mUploadMessage and starting a system chooser for any openable file under
 * Main.FILECHOOSER_RESULTCODE.
 */
package com.example.lingla;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 顶部的细进度条
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Unqualified LayoutParams is AbsoluteLayout's, inherited through WebView, with arguments
		// (width, height, x, y), so the bar is full width, 5 px tall and pinned at the top-left
		// corner.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressbar);
		// Installed here, so a later setWebChromeClient call on this view would replace it and the
		// bar would stop moving.
		setWebChromeClient(new ProgressChromeClient());
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// For example, 40 shows the bar at 40 and a later 100 hides it; the next page load
			// below 100 shows it again.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		// 页面的文件选择，结果由Main.onActivityResult交回
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// Only one callback is held, so a second chooser opened before the first result
			// arrives overwrites the first.
			Utils.Main.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			Utils.Main.startActivityForResult(Intent.createChooser(i, null), Main.FILECHOOSER_RESULTCODE);
		}
	}
}
