/*
 * Exercises MainActivity's bottom bar, page tracking, JavaScript dialogs, script bridge, back key
 * and lifecycle under Robolectric. Each test drives the WebView's own clients and shadow directly,
 * pushing history entries and calling progress and page callbacks in the order a real load would.
 * Dialog buttons are pressed through clickDialog, which idles the main looper so their handlers
 * have run before the asserts. The static URLConst.prevPage is reset before each test because it
 * outlives the activity.
 */
package kr.co.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installs PagingWebView as the shadow of every WebView in these tests, so the navi_top button can
 * be checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PagingWebView.class)
public class MainActivityTest {
	/**
	 * URLs as MainActivity loads them, with the app identifier already appended.
	 */
	private static final String INDEX = "https://m.newsapp.example/index.html?dt=android&ver=1.38";
	private static final String LIST = "https://m.newsapp.example/list.html?dt=android&ver=1.38";
	private static final String PHOTO = "https://m.newsapp.example/photoView.html?id=7&dt=android&ver=1.38";

	/** Robolectric's WebView keeps no record of pageUp: this one does. */
	@Implements(WebView.class)
	public static class PagingWebView extends ShadowWebView {
		/**
		 * Holds the last argument passed to pageUp; it is true only after a jump to the top.
		 */
		boolean pagedUpToTop;

		@Implementation
		protected boolean pageUp(boolean top) {
			pagedUpToTop = top;
			return true;
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void setUp() {
		// Static, so without this reset a page recorded in an earlier test would carry over.
		URLConst.prevPage = ""; // a new process records no page
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		web = shadowOf(webView);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Button clicks reach the dialog's listener through a posted message; idling the looper
		// runs it before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bottomBarNavigatesAndEnablesPrevNextOncePast80Percent() {
		WebChromeClient chrome = web.getWebChromeClient();
		View prev = activity.findViewById(R.id.navi_prev), next = activity.findViewById(R.id.navi_next);
		web.pushEntryToHistory(INDEX);
		web.pushEntryToHistory(LIST);
		// Progress of exactly 80 leaves prev disabled and the indicator visible; only above 80, as
		// at 81, are the buttons set and the indicator hidden.
		chrome.onProgressChanged(webView, 80);
		assertFalse(prev.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		chrome.onProgressChanged(webView, 81);
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

		click(R.id.navi_prev);
		assertEquals(1, web.getGoBackInvocations());
		// This page was already checked, so next stays disabled until onPageFinished lets the next
		// report of 100 check again.
		chrome.onProgressChanged(webView, 100); // checked once a page
		assertFalse(next.isEnabled());
		web.getWebViewClient().onPageFinished(webView, INDEX);
		chrome.onProgressChanged(webView, 100);
		assertTrue(next.isEnabled());
		assertFalse(prev.isEnabled());
		click(R.id.navi_next);
		assertEquals(1, web.getGoForwardInvocations());

		webView.loadUrl(LIST);
		click(R.id.navi_home);
		assertEquals(INDEX, web.getLastLoadedUrl());
		click(R.id.navi_top);
		// navi_top jumps to the top, which shows up as pageUp(true).
		assertTrue(((PagingWebView) Shadow.extract(webView)).pagedUpToTop);
		click(R.id.navi_refresh);
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void prevOnPhotoPageLoadsLastNonPhotoPageOrTheIndex() {
		webView.loadUrl("about:blank");
		web.pushEntryToHistory(LIST);
		web.pushEntryToHistory(PHOTO);
		// With no page recorded, prev on a photo page loads the index instead of going back.
		click(R.id.navi_prev);
		assertEquals(INDEX, web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// Starting LIST and then PHOTO records LIST; prev then loads it directly, and goBack is
		// never called in this test.
		client.onPageStarted(webView, LIST, null);
		client.onPageStarted(webView, PHOTO, null);
		web.pushEntryToHistory(PHOTO);
		click(R.id.navi_prev);
		assertEquals(LIST, web.getLastLoadedUrl());
		assertEquals(0, web.getGoBackInvocations());
	}

	@Test
	public void pageAlertsAndConfirmsShowDialogsWhoseOkConfirms() {
		WebChromeClient chrome = web.getWebChromeClient();
		// A no-op callback; the test reads the result from the JsResult itself.
		JsResult alert = new JsResult(r -> { });
		assertTrue(chrome.onJsAlert(webView, INDEX, "알림", alert));
		assertDialog("알림");
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(r -> { });
		assertTrue(chrome.onJsConfirm(webView, INDEX, "확인할까요?", confirm));
		assertDialog("확인할까요?");
		assertTrue(confirm.getResult());

		JsResult declined = new JsResult(r -> { });
		chrome.onJsConfirm(webView, INDEX, "삭제할까요?", declined);
		// Negative cancels the confirm instead of confirming it.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(declined).wasCancelled());
	}

	private void assertDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("포토매거진", shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Presses OK, so callers can check afterwards that the result was confirmed.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void scriptHandlerOpensExternalUrlsAndIgnoresTheRest() throws Exception {
		Object bridge = web.getJavascriptInterface("ScriptHandler");
		// The bridge method must carry @JavascriptInterface, or page scripts could not reach it;
		// setAccessible lets reflection call it on the bridge's class.
		Method post = bridge.getClass().getMethod("postMessage", String.class);
		assertTrue(post.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		post.setAccessible(true);
		// Wrong type, malformed JSON, missing value and a file URL: none of these may start
		// anything.
		post.invoke(bridge, "{\"type\":\"share\",\"value\":\"https://www.example.com/\"}");
		post.invoke(bridge, "{\"type\":\"open_external\"");
		post.invoke(bridge, "{\"type\":\"open_external\"}");
		post.invoke(bridge, "{\"type\":\"open_external\",\"value\":\"file:///sdcard/Pictures/a.jpg\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Only open_external with a web address opens ACTION_VIEW on it.
		post.invoke(bridge, "{\"type\":\"open_external\",\"value\":\"https://www.example.com/a\"}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.example.com/a"), intent.getData());
	}

	@Test
	public void backKeyGoesBackThenAsksBeforeClosing() {
		web.pushEntryToHistory(INDEX);
		web.pushEntryToHistory(LIST);
		activity.findViewById(R.id.progress).setVisibility(View.GONE);
		// With history, back goes back a page and shows the indicator, without any dialog.
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The earlier goBack left the shadow on the first entry, so back now asks before closing.
		activity.onBackPressed();
		assertEquals("포토매거진 앱을 종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining keeps the activity running; confirming finishes it.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageStartShowsIndicatorAndRecordsPageAndErrorGoesBack() {
		WebViewClient client = web.getWebViewClient();
		activity.findViewById(R.id.progress).setVisibility(View.GONE);
		client.onPageStarted(webView, LIST, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		// A second start records the page before it as prevPage.
		client.onPageStarted(webView, PHOTO, null);
		assertEquals(LIST, URLConst.prevPage);

		web.pushEntryToHistory(INDEX);
		web.pushEntryToHistory(LIST);
		// A load error shows the network message, and OK goes back a page.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "connect", LIST);
		assertEquals("통신이 불안정 합니다. 3G나 WIFI가 켜져 있는지 확인해 주시기 바랍니다.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void pauseAndResumeReachTheWebView() {
		// setup() resumed the activity, which resumed the WebView; pausing the activity pauses the
		// WebView too.
		assertTrue(web.wasOnResumeCalled());
		assertFalse(web.wasOnPauseCalled());
		controller.pause();
		assertTrue(web.wasOnPauseCalled());
	}
}
