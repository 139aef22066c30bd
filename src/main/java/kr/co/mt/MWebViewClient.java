/*
 * Routes every navigation in the app's WebViews: some URLs are handed to other apps, gate pages
 * open in the Webpage screen, and in phone mode the site's own pages are reloaded with app markers
 * added by URLConst. Both shouldOverrideUrlLoading overloads apply the same ordered checks, so a
 * change to one must be made in the other. Page start shows the progress indicator and records
 * URLConst.prevPage. Page finish calls the OnPageListener, and a load error shows a dialog whose
 * button goes back.
 */
package kr.co.mt;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MWebViewClient extends WebViewClient {
	
	/**
	 * 포맷 예)<br/>
	 * - intent:clipvideo.org#Intent;scheme=clipvideo;package=com.clipvideo.org;end;<br/>
	 * - intent:#Intent;type=text/html;package=com.myapp;component="ab/ac";scheme=clipvideo;end;<br/>
	 * A. intent:<br/>
	 * B. intent:#Intent;<br/>
	 * C. ;end;<br/>
	 * D. ;scheme=clipvideo; <br/>
	 * E. ;package=com.myapp;<br/>
	 */
	public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
	/**
	 * These markers split an intent: URL: the text between "intent:" and "#Intent;" is opened as
	 * its own URI, and the package= value after "#Intent;" builds the store fallback.
	 */
	public static final String INTENT_PROTOCOL_START = "intent:";
	public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
	public static final String INTENT_PROTOCOL_END = ";end;";
	
	// Mobile or PC page
	public static final int MODE_PHONE = 0; // default
	public static final int MODE_PC = 1;
	
	/**
	 * MODE_PHONE enables the marker-adding rewrite in the final branch; MODE_PC, set by Webpage,
	 * lets such URLs load unchanged.
	 */
	public int mode = MODE_PHONE;

	/**
	 * Must be set before the first page finishes, because onPageFinished calls it without checking
	 * for null.
	 */
	private OnPageListener listener;

	private ProgressBar indicator;

	private Context context;
	public MWebViewClient(Context ctx, ProgressBar indicator) {
		super();
		context = ctx;
		this.indicator = indicator;
	}
	
	public void setMode(int val) {
		mode = val;
	}
	/**
	 * Checks run in order and the first match wins; returning true means the WebView does not load
	 * the URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		
		// intent인지를 검사함 (if Web site URL is "intent", handle "intent").
		if(url.startsWith(INTENT_PROTOCOL_START)) {
			final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
			final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
			// Without "#Intent;" the URL cannot be split, so returning false lets the WebView
			// handle it as is.
			if(customUrlEndIndex < 0) {
				return false;
			} else {
				// For
				// "intent:clipvideo.org#Intent;scheme=clipvideo;package=com.clipvideo.org;end;"
				// this takes characters from 7 up to "#Intent;", giving "clipvideo.org".
				final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
				try {
					postOutlinkPage(customUrl);
				} catch (ActivityNotFoundException e) {
					// No app took the custom URI, so the package name is looked for after
					// "#Intent;" to open its store page instead.
					final int packageStartIndex = url.indexOf("package=", customUrlEndIndex);
					if(packageStartIndex < 0) { // package가 없으면 열 스토어 페이지도 없다
						return true;
					}
					final int packageEndIndex = url.indexOf(";", packageStartIndex);
					
					// Runs to the next ";" or, if none follows, to the end; in the example this
					// gives "package=com.clipvideo.org".
					final String packageName = url.substring(packageStartIndex, (packageEndIndex < 0) ? url.length() : packageEndIndex);
					
					postOutlinkPage(GOOGLE_PLAY_STORE_PREFIX + packageName.substring("package=".length()));
				}
				// Reached whether the custom URI or the store page was opened, so the WebView
				// never loads the intent: URL.
				return true;
			}
		}else if(url.startsWith("tel") || url.startsWith("sms") || url.startsWith("mailto")) { //tel, sms 또는 이메일을 수행...
			// Phone, SMS and mail links are consumed and nothing is opened.
			return true;
		}else if(url.startsWith("naversearchapp")){ //네이버 앱 호출
			postOutlinkPage(url);
			indicator.setVisibility(View.GONE);
			return true;
		}else if(url.startsWith("http://www.facebook.com/sharer.php?u=") || url.startsWith("http://twitter.com/share?url=") || url.startsWith("https://story.kakao.com/s/share?url=") || url.startsWith("http://service.weibo.com/share/share.php?url=") || url.startsWith("market://")){ //공유 링크 및 Market은 외부 앱으로 처리
			postOutlinkPage(url);
			indicator.setVisibility(View.GONE);
			return true;
		}else if(url.startsWith("http://m.newsapp.example/gate.html?from=mobile")) { //gate 페이지는 Webpage 화면에서 연다
			indicator.setVisibility(View.GONE);
			// CLEAR_TOP returns to an existing Webpage if one is in the stack; the URL travels in
			// the "returnURL" extra that Webpage loads.
			Intent intent = new Intent(context, Webpage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("returnURL", url);
			context.startActivity(intent);
			return true;
		}else if(url.startsWith("http://nm.portal.example/news/gate.html?from=mobile")) { //gate 페이지는 Webpage 화면에서 연다
			indicator.setVisibility(View.GONE);
			Intent intent = new Intent(context, Webpage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("returnURL", url);
			context.startActivity(intent);
			return true;
		}else if(url.matches(".*asiaartistawards.*")){ // 아시아 아티스트 어워즈 페이지는 외부 앱으로 연다
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			return true;
		}else if(url.matches(".*kakaoplus.*")) { // 카카오톡 플러스 실행
			postOutlinkPage("http://pf.kakao.com/_example");
			indicator.setVisibility(View.GONE);
			return true;
		}else if(url.indexOf("mtNewPop") > 0){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			return true;
		}else{
			if(mode == MODE_PHONE){
				// 광고와 android-app 시그니처가 없을 경우...모바일 웹에서만 수행 
				if(! url.contains("ad") && (url.contains(URLConst.DOMAIN) && URLConst.checkAppIdentifier(url) == false)) {
					if(url.equals(URLConst.HOST)) {
						url += "index.html";
					}
					url = URLConst.appendAppIdentifier(url);
					// The rewritten URL comes back through this method, but it now contains
					// APP_VERSION, so it falls to super and does not loop.
					view.loadUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}else{
				return super.shouldOverrideUrlLoading(view, request);
			}
		}
	}
	public void setOnPageListener(OnPageListener listener) {
		this.listener = listener;
	}
 /**
  * Older-API form of the check above; its branches must stay identical to the request-based
  * method.
  */
 @Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
	 if(url.startsWith(INTENT_PROTOCOL_START)) {
		 final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
			final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
			if(customUrlEndIndex < 0) {
				return false;
			} else { // custom url handling...
				final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
				try {
					postOutlinkPage(customUrl);
				} catch (ActivityNotFoundException e) {
					final int packageStartIndex = url.indexOf("package=", customUrlEndIndex);
					if(packageStartIndex < 0) { // package가 없으면 열 스토어 페이지도 없다
						return true;
					}
					final int packageEndIndex = url.indexOf(";", packageStartIndex);
					
					final String packageName = url.substring(packageStartIndex, (packageEndIndex < 0) ? url.length() : packageEndIndex);
					
					postOutlinkPage(GOOGLE_PLAY_STORE_PREFIX + packageName.substring("package=".length()));
				}
				return true;
			}
	 }else{
		 if(url.startsWith("tel") || url.startsWith("sms") || url.startsWith("mailto")) { //tel, sms 또는이메일을 수행...
			 return true;
		 }else if(url.startsWith("naversearchapp")){ //네이버 앱 호출
			 	postOutlinkPage(url);
			 	indicator.setVisibility(View.GONE);
				return true;
		 }else if(url.startsWith("http://www.facebook.com/sharer.php?u=") || url.startsWith("http://twitter.com/share?url=") || url.startsWith("https://story.kakao.com/s/share?url=") || url.startsWith("http://service.weibo.com/share/share.php?url=") || url.startsWith("market://")){ //공유 링크 및 Market은 외부 앱으로 처리
			 	postOutlinkPage(url);
			 	indicator.setVisibility(View.GONE);
				return true;
		 }else if(url.startsWith("http://m.newsapp.example/gate.html?from=mobile")) { //gate 페이지는 Webpage 화면에서 연다
			 indicator.setVisibility(View.GONE);
			 	Intent intent = new Intent(context, Webpage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("returnURL", url);
				context.startActivity(intent);
				return true;
		 }else if(url.startsWith("http://nm.portal.example/news/gate.html?from=mobile")) { //gate 페이지는 Webpage 화면에서 연다
			 indicator.setVisibility(View.GONE);
			 	Intent intent = new Intent(context, Webpage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("returnURL", url);
				context.startActivity(intent);
				return true;
		 }else if(url.matches(".*asiaartistawards.*")){ // 아시아 아티스트 어워즈 페이지는 외부 앱으로 연다
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			 	context.startActivity(intent);
				return true;
		 }else if(url.matches(".*kakaoplus.*")) { // 카카오톡 플러스 실행
			 postOutlinkPage("http://pf.kakao.com/_example");
			 indicator.setVisibility(View.GONE);
				return true;
		 }else if(url.indexOf("mtNewPop") > 0){
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			 	context.startActivity(intent);
				return true;
		 }else{
			if(mode == MODE_PHONE){
				// 광고 및 android-app 시그니처가 없을 경우... 모바일 웹에서만 수행 
				if(! url.contains("ad") && (url.contains(URLConst.DOMAIN) && URLConst.checkAppIdentifier(url) == false)) {
					if(url.equals(URLConst.HOST)) {
						url += "index.html";
					}
					url = URLConst.appendAppIdentifier(url);
					view.loadUrl(url);
					return true;
				}
				
				// Unmatched URLs are left to the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		 	
			 
		 }
	 }
 }
 /**
  * Sends the URL to whatever app handles ACTION_VIEW for it; throws ActivityNotFoundException when
  * none does, which only the intent: branches catch.
  */
 public void postOutlinkPage(String url) {
	 Intent it = new Intent();
	 	it.setAction(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		// NEW_TASK lets the start succeed even when the context is not an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
 }
 @Override
public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
	// Shown for every load; MainActivity hides it once progress passes 80, Webpage when the page
	// finishes.
	indicator.setVisibility(View.VISIBLE);
	// photoView pages are skipped so prevPage keeps the last other page, which MainActivity's back
	// button returns to from a photo view.
	if(! url.contains("photoView.html")) {
		URLConst.prevPage = url;
	}
	super.onPageStarted(webView, url, bitmap);
}
 @Override
public void onPageFinished(WebView view, String url) {
	// Owners use this to refresh their back and forward buttons or reset their refresh flag.
	listener.onPageChanged();
	super.onPageFinished(view, url);
}
 @Override
public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	// Any load error, including one for a sub-resource, shows the dialog.
	errorPageShow(view);
}
public void errorPageShow(final WebView view) {
	new AlertDialog.Builder(context)
	.setMessage("통신이 불안정 합니다. 3G나 WIFI가 켜져 있는지 확인해 주시기 바랍니다.")
	.setCancelable(false)
	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog cannot be cancelled, so OK is the only way out and always steps the
			// WebView back.
			view.goBack();
		}
	})
	.create()
	.show();
}

/**
 * Callback fired from onPageFinished for each finished load.
 */
public interface OnPageListener {
	public void onPageChanged();
}
}
