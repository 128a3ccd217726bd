/*
 * Hosts the app as one WebView page that starts full screen. onCreate sets up update checking,
 * sharing and push, and then initView loads the site with the push client id in the query. When
 * the first page finishes, the first child of a ViewSwitcher is removed and full screen is
 * cleared. The activity publishes itself and the JavaScript bridge through Utils statics, answers
 * file chooser results for the page, needs a double back press to exit, and reports resume and
 * pause to analytics.
 */
package com.example.lingla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class Main extends Activity {

	private WebView webview;	
	private long exitTime = 0;
	
	String pushClientId;
	
	boolean splash=true;

	
	 /**
	  * Clearing splash means later page loads never remove another child from the switcher.
	  */
	 public void ShowWebView() {
	        ViewSwitcher container = (ViewSwitcher) findViewById(R.id.view_container);
	        container.removeViewAt(0);
	        
	        splash=false;
	        Window window = getWindow();
	        // The new flags are the complement of FLAG_FULLSCREEN masked by FLAG_FULLSCREEN, which
	        // clears only that bit and leaves the other window flags unchanged.
	        window.setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.Main=this;
		
		Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		
		new UpdateManager(this).checkUpdate();
		
		ShareSDK.initSDK(this);
		
		 //个推  
        PushManager.getInstance().initialize(this.getApplicationContext());
         
        // This is read before initView because the id goes into the start URL; a null id is
        // concatenated as the text null.
        pushClientId=PushManager.getInstance().getClientid(this.getApplicationContext());
                
		initView();
	}
	
	public ValueCallback<Uri> mUploadMessage;  
	public final static int FILECHOOSER_RESULTCODE = 1;  

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // A cancel or missing data sends null to the pending page callback, which is then cleared
	    // so it is answered only once.
	    if(requestCode == FILECHOOSER_RESULTCODE){   
	        if (null == mUploadMessage){  
	            return;  
	        }  
	        Uri result = data == null || resultCode != RESULT_OK ? null  
	                : data.getData();  
	      
	        mUploadMessage.onReceiveValue(result);  
	        mUploadMessage = null;  
	       
	    }  
	}	
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		
		webview = (ProgressWebView) findViewById(R.id.webview);
		
		webview.setWebViewClient(new WebViewClient() {
			
			 public void onPageFinished(WebView view, String url) {
	             super.onPageFinished(view, url);
	             // This fires on every page load, but the splash check limits the view switch to
	             // the first one.
	             if(splash) ShowWebView();
			 }
		 });
		
		
		WebSettings settings = webview.getSettings();
		
		settings.setJavaScriptEnabled(true);

		//扩大比例的缩放
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		
		JavaScriptInterface jsi=new JavaScriptInterface(this,webview);
		
		Utils.JavaScriptInterface=jsi;
		
		// Script in the page reaches only the annotated bridge methods, through the name android.
		webview.addJavascriptInterface(jsi, "android");
		
		 webview.loadUrl("http://m.site.example"+"?isOpenInApp=true&pushClientId="+pushClientId);

	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键，两秒内再按一次则退出程序
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms finishes the activity and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						"再按一次返回键退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Consuming the back key keeps the default handling from closing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	  @Override
	    public void onResume() {
	        super.onResume();
	        // Each resume report pairs with the pause report below, so the analytics library can
	        // time the session.
	        MobclickAgent.onResume(this);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
