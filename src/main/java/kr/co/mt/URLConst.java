/*
 * Holds the site's host, domain and index page, selected by isTesting, plus two mutable statics
 * shared across screens: APP_VERSION, set by MainActivity, and prevPage, written by
 * MWebViewClient.
 */
package kr.co.mt;

public class URLConst {
	public static String APP_VERSION;
	private static final String FROM_APP_ANDROID = "dt=android";
	private static final String BASE_DOMAIN = "m.newsapp.example";
	private static final String TEST_DOMAIN = "nm.newsapp.example";
	private static final String BASE_HOST = "https://m.newsapp.example/";
	private static final String TEST_HOST = "https://nm.newsapp.example/";

	private static final boolean isTesting = false;

	public static final String DOMAIN = (isTesting) ? TEST_DOMAIN : BASE_DOMAIN;
	public static final String HOST = (isTesting) ? TEST_HOST : BASE_HOST;
	public static final String INDEX_PAGE = HOST + "index.html";
	
	public static final String GATE = HOST + "gate.html?from=mobile&";

	/**
	 * The last page started that was not a photo view; empty until the first load.
	 */
	public static String prevPage = "";
	/**
	 * Precondition: APP_VERSION must be set first.
	 */
	public static boolean checkAppIdentifier(String url) {
		return url.contains(APP_VERSION);
	}
	
	/**
	 * Adds each marker only if it is absent, for example "a.html?id=3" becomes
	 * "a.html?id=3&dt=android&ver=1.38" and stays the same when passed in again.
	 */
	public static String appendAppIdentifier(String url) {
		if(! url.contains(FROM_APP_ANDROID)) {
			if(! url.contains("?")) {
				url += "?" + FROM_APP_ANDROID;
				}else{
			url += "&" + FROM_APP_ANDROID;
				}
		}
		if(URLConst.checkAppIdentifier(url) == false) {
			if(! url.contains("?")) {
			url += "?" + URLConst.APP_VERSION;
			}else{
				url += "&" +URLConst.APP_VERSION;
			}
		}
		return url;
	}
}
