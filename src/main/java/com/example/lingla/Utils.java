/*
 * Static references to the activity and the JavaScript bridge, which Main sets during startup.
 */
package com.example.lingla;

public class Utils {
	public static JavaScriptInterface JavaScriptInterface;
	public static Main Main;
}
