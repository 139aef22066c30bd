/*
 * Main screen: a WebView showing the site's index page with home, back, forward, top and refresh
 * buttons. onCreate first stores the app version in URLConst.APP_VERSION, which every
 * URLConst.appendAppIdentifier call needs, then wires the buttons, installs an MWebViewClient in
 * phone mode and a chrome client that shows JavaScript alerts and confirms as native dialogs and
 * hides the indicator past 80% progress. JavaScript posts JSON to the "ScriptHandler" object, and
 * only the "open_external" type is acted on. Back steps through history and asks before leaving at
 * its start.
 */
package kr.co.mt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private WebView webView;
	
	private ImageButton btnHome, btnPrev, btnNext, btnTop, btnRefresh;
	private ProgressBar indicator;
	
	/**
	 * False after each finished page; the first progress report above 80 then refreshes the back
	 * and forward buttons once and sets it true.
	 */
	private boolean isButtonRefreshed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageInfo pInfo;
		try {
			// Must run before any appendAppIdentifier call: APP_VERSION stays null otherwise and
			// String.contains(null) throws NullPointerException.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			URLConst.APP_VERSION = "ver=" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_main);
		
		indicator = findViewById(R.id.progress);
        indicator.setVisibility(View.VISIBLE);
        btnHome = findViewById(R.id.navi_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.loadUrl(URLConst.appendAppIdentifier(URLConst.INDEX_PAGE));
			}
		});
        btnPrev = findViewById(R.id.navi_prev);
        // Back and forward start disabled and are enabled by checkWebHistory once the history
        // allows it.
        btnPrev.setEnabled(false);
        btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// From a photo view the button loads the page saved in prevPage instead of using
				// history; with none saved it goes to the index page.
				if(webView.getOriginalUrl().contains("photoView.html")) {
					if(URLConst.prevPage == null || URLConst.prevPage.equals("")) {
						webView.loadUrl(URLConst.appendAppIdentifier(URLConst.INDEX_PAGE));
					}else{
						webView.loadUrl(URLConst.prevPage);
					}
				}else{
					webView.goBack();
				}
			}
		});
        btnNext = findViewById(R.id.navi_next);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.goForward();
			}
		});
        btnTop = findViewById(R.id.navi_top);
        btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Scrolls the page to its top.
				webView.pageUp(true);
			}
		});
        btnRefresh = findViewById(R.id.navi_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.reload();
			}
		});
        
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); /* JavaScript 사용 여부 */
		webSettings.setDomStorageEnabled(true);
		
		/**
		 * JavaScript 인터페이스 등록
		 */
		webView.addJavascriptInterface(new AndroidBridge(), "ScriptHandler");
		
        // 로딩 완료에 따른 인디케이터 visible 및 탭 활성화처리하도록
        MWebViewClient mClient = new MWebViewClient(this, indicator);
        // Each finished page clears the flag so the next progress past 80 checks history again.
        mClient.setOnPageListener(new MWebViewClient.OnPageListener() {
			@Override
			public void onPageChanged() {
				isButtonRefreshed = false;
			}
		});
        webView.setWebViewClient(mClient);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(false);
		WebSettings settings = webView.getSettings();
        // Every page is fetched from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true); //줌 지원 설정
        settings.setBuiltInZoomControls(true); //줌 컨트롤가능 설정
        settings.setAllowFileAccess(false);
        webView.setWebChromeClient(new WebChromeClient() {
        	
        	// Returning true tells the WebView the alert is handled; result.confirm() releases the
        	// waiting script, and the dialog cannot be cancelled, so OK is the only path.
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        	    new AlertDialog.Builder(MainActivity.this)
        	        .setTitle("포토매거진")
        	        .setMessage(message)
        	        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
        	            public void onClick(DialogInterface dialog, int which) {
        	                result.confirm();
        	                dialog.dismiss();
        	            }
        	        })
        	        .setCancelable(false)
        	        .create()
        	        .show();
        	    return true;
        	}
        	
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Past 80% the page counts as loaded: the indicator hides and the history buttons
        		// update at most once until the next finished page.
        		if(newProgress > 80) {
        			indicator.setVisibility(View.GONE);
        			if(! isButtonRefreshed) {
        				checkWebHistory();
        				isButtonRefreshed = true;
        			}
        	    }
        	}
        	
        	// OK maps to confirm and Cancel to cancel, which the script sees as true or false.
        	@Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("포토매거진")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

                return true;
            }
        });
		
        // The start page carries the app markers, for example "index.html?dt=android&ver=1.38".
        String url = URLConst.appendAppIdentifier(URLConst.INDEX_PAGE);
        webView.loadUrl(url);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Calls WebView.onResume through reflection; any failure is ignored and the activity still
		// resumes.
		try {
	        Class.forName("android.webkit.WebView")
	        .getMethod("onResume", (Class[]) null)
	        .invoke(webView, (Object[]) null);
	    } catch(Exception ignored) {
	    }
	}
	@Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the WebView the same way, ignoring any failure.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch(Exception ignored) {
        }
    }
	/**
	 * Enables each button only when the WebView has history in that direction.
	 */
	public void checkWebHistory() {
		btnPrev.setEnabled(false);
		btnNext.setEnabled(false);
		if(webView.canGoBack()) {
			btnPrev.setEnabled(true);
		}
		if(webView.canGoForward()) {
			btnNext.setEnabled(true);
		}
	}
	/***************************************************
	 * Android Bridge를 JS에서 호출시 이벤트를 수신한다....
	 **************************************************/
	private class AndroidBridge {
		/**
		 * Exposed to page scripts as ScriptHandler.postMessage; text that is not valid JSON is
		 * ignored.
		 */
		@android.webkit.JavascriptInterface
		public void postMessage(String jsonTxt) {
			try {
				JSONObject jsonTxtNoti = new JSONObject(jsonTxt);
				webViewNoti(jsonTxtNoti);
				
			} catch (Exception e) {
			}
		}
	}
	@Override 
	public void onBackPressed() {
		// Shows the indicator while stepping back; at the start of history it asks before calling
		// finish().
		if(webView.canGoBack()) {
			indicator.setVisibility(View.VISIBLE);
			webView.goBack();
		}else{
			new AlertDialog.Builder(MainActivity.this)
			.setMessage("포토매거진 앱을 종료하시겠습니까?")
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.create()
			.show();
		}
	}
	/**
	 * Expects {"type":"open_external","value":<url>}; other types are ignored, and a missing key
	 * throws JSONException, which is swallowed.
	 */
	private void webViewNoti(JSONObject jsonTxtNoti) {
		try {
			String type = jsonTxtNoti.getString("type");
			if(type.equals("open_external")) {
				String openUrl = jsonTxtNoti.getString("value");
				Uri openUri = Uri.parse(openUrl);
				// Only http and https URIs are passed to an outside viewer; any other scheme is
				// dropped.
				if("http".equals(openUri.getScheme()) || "https".equals(openUri.getScheme())) { // 웹 주소만 외부 앱으로 연다
					startActivity(new Intent(Intent.ACTION_VIEW, openUri));
				}
			}
		} catch (JSONException e) {
		}
	}
}
