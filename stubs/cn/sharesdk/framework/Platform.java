// Stand-in for ShareSDK's Platform: share logs the platform's name and the fields it was handed.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.LinkedHashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " share " + params.fields);
	}

	public static class ShareParams {
		final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

		public void setShareType(int type) { fields.put("shareType", type); }
		public void setText(String text) { fields.put("text", text); }
		public void setTitle(String title) { fields.put("title", title); }
		public void setImageUrl(String url) { fields.put("imageUrl", url); }
		public void setUrl(String url) { fields.put("url", url); }
	}
}
