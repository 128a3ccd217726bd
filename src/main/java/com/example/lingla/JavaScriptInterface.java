/*
 * Bridges the WebView page and native Android code. Main registers an instance under the name
 * android, so page script can call the annotated methods to share, pick a share target or open a
 * web link. Native code talks back by loading javascript: URLs that call page functions such as
 * afterShare and afterQQLogin. A handler built in the constructor carries login results to the
 * thread that created it, where AfterQQLogin runs, and the WeChat API is created and registered
 * with the app id once per instance.
 */
package com.example.lingla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class JavaScriptInterface {
	Activity context;
	WebView webview;
	Handler mHandler = new Handler();
	private Timer timer;
	private IWXAPI wxApi;
	private static final String appid = "YOUR_WECHAT_APP_ID";
	private Handler handler;
	JavaScriptInterface(Activity activity,WebView _webview){
		context=activity;
		webview=_webview;
		//新建的微信后台注册app 
		wxApi = WXAPIFactory.createWXAPI(context, appid);
		wxApi.registerApp(appid);
		// Bound to the looper of the thread running the constructor, which is the main thread when
		// Main builds this in initView, so loadUrl in AfterQQLogin runs there.
		handler=new MyHandler();
	}
	/**
	 * Has no JavascriptInterface annotation, so on API 17 and later only Java code can call it; it
	 * runs the page's afterShare function.
	 */
	public void AfterShare(){
		webview.loadUrl("javascript:afterShare()");
	}
	public void AfterQQLogin(String nickUrl){
		// 转义后再放入JS字符串字面量
		String safe = String.valueOf(nickUrl).replace("\\", "\\\\").replace("'", "\\'");
		webview.loadUrl("javascript:afterQQLogin('"+safe+"')");
	}
	@JavascriptInterface
	public void share(String intro,String url,String bImg){
		 // Opens the share picker GUI: intro fills the title, text and comment, url fills both
		 // link fields, and bImg is the image address.
		 OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 

	        // 分享时Notification的图标和文字
	        oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
	        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	        oks.setTitle(intro);
	        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	        oks.setTitleUrl(url);
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(intro);
	        // url仅在微信（包括好友和朋友圈）中使用
	        // imageUrl是图片的网络路径，新增的图片分享接口参数
	        oks.setImageUrl(bImg);
	        oks.setUrl(url);
	        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
	        oks.setComment(intro);

	        // site是分享此内容的网站名称，仅在QQ空间使用
	        oks.setSite(context.getString(R.string.app_name));
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl("http://m.site.example");
	        // 启动分享GUI
	        oks.show(context);
	}
	@JavascriptInterface
	public void shareToTarget(String title,String intro,String url,String bImg,String to){
		// to is a platform name for the share library; this shares straight to that platform as a
		// web page, with no picker shown.
		Platform s=ShareSDK.getPlatform(context,to);
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText(intro);
		sp.setTitle(title);
		sp.setImageUrl(bImg);
		sp.setUrl(url);
		s.share(sp);	
	}
	@JavascriptInterface
	public void openUrl(String url){
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        // 只打开网页链接
        String scheme = content_url.getScheme();
        // A link with no scheme gives null, which fails both checks, so relative and non-web links
        // are dropped without any notice to the page.
        if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return;
        intent.setData(content_url);  
        context.startActivity(intent);
		
	}
	private String buildTransaction(final String type) {
		// With type webpage at time 1000 the result is webpage1000; with null it is just 1000.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * Fetches and decodes an image over HTTP on the calling thread; on an IOException the trace is
	 * printed and null is returned.
	 */
	private Bitmap returnBitMap(String url){
	    URL myFileUrl = null;
	    Bitmap bitmap = null;
	    try {
	        myFileUrl = new URL(url);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    }
	    try {
	        HttpURLConnection conn = (HttpURLConnection) myFileUrl
	                .openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	    } catch (IOException e) {   
	        e.printStackTrace(); 
	    }
	    return bitmap;
	}
	private class MyHandler extends Handler{
	    
	        @Override
	        public void handleMessage(Message msg) {
	        	// msg.obj must be non-null; its text becomes the argument passed to the page's
	        	// afterQQLogin.
	        	AfterQQLogin(msg.obj.toString());
	        }
	    
	}
}
