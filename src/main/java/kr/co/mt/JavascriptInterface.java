/*
 * Abstract base that keeps an optional WebView and declares three abstract methods annotated for
 * JavaScript access; log does nothing unless a subclass overrides it.
 */
package kr.co.mt;

import android.webkit.WebView;

abstract public class JavascriptInterface {
	/**
	 * Name under which a subclass can be registered as a JavaScript object.
	 */
	public static final String ANDROID_JS_BRIDGE = "androidbridge";
	
	private WebView webView;
	
	public JavascriptInterface() {
		
	}
public JavascriptInterface(WebView webView) {
	this.webView = webView;
}
public WebView getWebView() {
	return webView;
}
@android.webkit.JavascriptInterface
public abstract void goPCPage(String str);
@android.webkit.JavascriptInterface
public abstract void runMobileFunctionWithType(String str);
@android.webkit.JavascriptInterface
public abstract void upgrade();

public void log(String str) {
}
}
