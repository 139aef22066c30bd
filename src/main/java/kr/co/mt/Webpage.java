/*
 * Second screen that loads the URL given in the "returnURL" extra, which MWebViewClient sends for
 * gate pages. Its MWebViewClient runs in MODE_PC, so site URLs load without the app markers added,
 * while links to other apps are still routed out. Each finished page hides the indicator and
 * refreshes the back and forward buttons; close finishes the screen.
 */
package kr.co.mt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * <p>returnURL로 받은 페이지를 PC 모드로 보여주는 화면
 */
public class Webpage extends Activity {
	
	private WebView webView;
	
	private MWebViewClient webClient;
	private ImageButton btnPrev, btnNext, btnClose;
	
	private ProgressBar indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web);
		
		indicator = findViewById(R.id.progress);
		indicator.setVisibility(View.GONE);
		
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // 로딩 완료에 따른 인디케이터 visible 및 탭 활성화처리하도록
        webClient = new MWebViewClient(this, indicator);
        // PC mode turns off the phone-mode rewrite that adds dt and ver to site URLs.
        webClient.setMode(MWebViewClient.MODE_PC);
        webClient.setOnPageListener(new MWebViewClient.OnPageListener() {
			
			@Override
			public void onPageChanged() {
				// Runs on every finished load, so the buttons track the history after each
				// navigation.
				indicator.setVisibility(View.GONE);
				checkWebHistory();
			}
		});
        webView.setWebViewClient(webClient);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays the page out at desktop width and zooms it to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(false);
        // Set by MWebViewClient when it opens this screen for a gate page.
        String returnUrl = getIntent().getStringExtra("returnURL");
        webView.loadUrl(returnUrl);
        
        btnPrev = findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.goBack();
			}
		});
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.goForward();
			}
		});
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Resets both buttons, then enables each only if the WebView can move that way.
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
}
