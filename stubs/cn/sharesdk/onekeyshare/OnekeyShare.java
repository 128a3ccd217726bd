// Stand-in for ShareSDK's one-key share: show logs every field it was handed instead of opening the share menu.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

public class OnekeyShare {
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public void disableSSOWhenAuthorize() { fields.put("sso", false); }
	public void setNotification(int icon, String title) {
		fields.put("notificationIcon", icon);
		fields.put("notificationTitle", title);
	}
	public void setTitle(String title) { fields.put("title", title); }
	public void setTitleUrl(String url) { fields.put("titleUrl", url); }
	public void setText(String text) { fields.put("text", text); }
	public void setImageUrl(String url) { fields.put("imageUrl", url); }
	public void setUrl(String url) { fields.put("url", url); }
	public void setComment(String comment) { fields.put("comment", comment); }
	public void setSite(String site) { fields.put("site", site); }
	public void setSiteUrl(String url) { fields.put("siteUrl", url); }

	public void show(Context context) {
		Log.i("OnekeyShare", "show " + fields);
	}
}
