/*
 * Drives MWebViewClient's link routing, sending each URL through both shouldOverrideUrlLoading
 * overloads and checking where it went. A true return means the client took the link, and the
 * tests then read either the intent recorded on the activity shadow or the WebView shadow's last
 * loaded URL. getNextStartedActivity removes the intent it returns, so each check sees only
 * launches made since the previous check.
 */
package kr.co.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Link routing of MWebViewClient, each case through both forms of shouldOverrideUrlLoading. */
@RunWith(RobolectricTestRunner.class)
public class MWebViewClientTest {
	private static final boolean[] FORMS = { true, false }; // WebResourceRequest form, String form

	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView);
		web = shadowOf(webView);
	}

	/**
	 * Calls the String overload when requestForm is false; otherwise wraps url in a main-frame GET
	 * request with a gesture and no headers, so only the URL differs between the two calls.
	 */
	private static boolean route(WebViewClient client, WebView view, String url, boolean requestForm) {
		if (!requestForm) {
			return client.shouldOverrideUrlLoading(view, url);
		}
		return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		});
	}

	/**
	 * For each form the link must be consumed and must start ACTION_VIEW on opened; if no intent
	 * was started, getAction fails with a NullPointerException.
	 */
	private void assertOpensOutside(String url, String opened) {
		for (boolean form : FORMS) {
			// Shown first so the GONE check below proves the routing hid it.
			activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			assertTrue(url, route(web.getWebViewClient(), webView, url, form));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(opened), intent.getData());
		}
	}

	@Test
	public void routesAppLinksOutsideAndSwallowsTelSmsMailto() {
		// An intent: URL opens only its data part, the text before #Intent.
		assertOpensOutside("intent:kakaolink://send#Intent;package=com.kakao.talk;end;", "kakaolink://send");
		for (String url : new String[] { "naversearchapp://search?qmenu=voicerecg", "market://details?id=com.example",
				"http://www.facebook.com/sharer.php?u=https://m.newsapp.example/a.html",
				"http://twitter.com/share?url=https://m.newsapp.example/a.html",
				"https://story.kakao.com/s/share?url=https://m.newsapp.example/a.html",
				"http://service.weibo.com/share/share.php?url=https://m.newsapp.example/a.html" }) {
			assertOpensOutside(url, url);
			assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		}
		assertOpensOutside("https://www.asiaartistawards.example/vote", "https://www.asiaartistawards.example/vote");
		assertOpensOutside("https://m.newsapp.example/pop.html?mtNewPop=1", "https://m.newsapp.example/pop.html?mtNewPop=1");
		// An own-site path can open a different external address than the one clicked.
		assertOpensOutside("https://m.newsapp.example/kakaoplus", "http://pf.kakao.com/_example");

		// tel, sms and mailto are consumed under both forms, yet the null check below shows none
		// of them started an activity.
		for (boolean form : FORMS) {
			for (String url : new String[] { "tel:0212345678", "sms:0101234", "mailto:news@newsapp.example" }) {
				assertTrue(route(web.getWebViewClient(), webView, url, form));
			}
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void intentLinkWithNoAppOpensStorePageOfItsPackage() {
		// Throws ActivityNotFoundException for any non-market launch, as a device without the
		// target app would; market intents reach the activity, whose shadow records them.
		ContextWrapper noApp = new ContextWrapper(activity) {
			@Override
			public void startActivity(Intent intent) {
				if (!"market".equals(intent.getScheme())) {
					throw new ActivityNotFoundException();
				}
				super.startActivity(intent);
			}
		};
		MWebViewClient client = new MWebViewClient(noApp, (ProgressBar) activity.findViewById(R.id.progress));
		// Pairs of intent: URL and the package its store page should name; the second has no data
		// part and still yields its package.
		String[][] cases = {
				{ "intent:clipvideo.org#Intent;scheme=clipvideo;package=com.clipvideo.org;end;", "com.clipvideo.org" },
				{ "intent:#Intent;type=text/html;package=com.myapp;component=\"ab/ac\";scheme=clipvideo;end;", "com.myapp" },
				{ "intent:kakaolink://send#Intent;package=com.kakao.talk;end;", "com.kakao.talk" } };
		for (boolean form : FORMS) {
			for (String[] c : cases) {
				assertTrue(route(client, webView, c[0], form));
				assertEquals(Uri.parse("market://details?id=" + c[1]), shadowOf(activity).getNextStartedActivity().getData());
			}
			// With no package the link is still consumed, but no store page follows.
			assertTrue(route(client, webView, "intent://scan/#Intent;scheme=zxing;end", form));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void phoneModeAddsIdentifierToOwnLinksOnly() {
		WebViewClient client = web.getWebViewClient();
		for (boolean form : FORMS) {
			// Own-site links are reloaded with the identifier appended; the bare root becomes
			// index.html first.
			assertTrue(route(client, webView, "https://m.newsapp.example/list.html", form));
			assertEquals("https://m.newsapp.example/list.html?dt=android&ver=1.38", web.getLastLoadedUrl());
			assertTrue(route(client, webView, "https://m.newsapp.example/", form));
			assertEquals("https://m.newsapp.example/index.html?dt=android&ver=1.38", web.getLastLoadedUrl());

			// Marker: if any link below started a load, the final check would not see about:blank.
			webView.loadUrl("about:blank");
			for (String url : new String[] { "https://m.newsapp.example/list.html?dt=android&ver=1.38",
					"https://m.newsapp.example/ad.html", "https://www.example.com/news.html" }) {
				assertFalse(url, route(client, webView, url, form));
			}
			assertEquals("about:blank", web.getLastLoadedUrl());
		}
	}

	@Test
	public void gateLinkOpensWebpageInPcMode() {
		String gate = "http://m.newsapp.example/gate.html?from=mobile&url=news";
		for (boolean form : FORMS) {
			// Gate paths on either host open Webpage with the clicked URL as returnURL.
			for (String url : new String[] { gate, "http://nm.portal.example/news/gate.html?from=mobile&url=news" }) {
				assertTrue(route(web.getWebViewClient(), webView, url, form));
				Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(Webpage.class.getName(), intent.getComponent().getClassName());
				assertEquals(url, intent.getStringExtra("returnURL"));
			}
		}

		Webpage page = Robolectric.buildActivity(Webpage.class,
				new Intent(activity, Webpage.class).putExtra("returnURL", gate)).setup().get();
		WebView pcView = page.findViewById(R.id.webview);
		ShadowWebView pc = shadowOf(pcView);
		assertEquals(gate, pc.getLastLoadedUrl());
		assertTrue(pcView.getSettings().getBuiltInZoomControls());
		assertTrue(pcView.getSettings().getUseWideViewPort());
		// In Webpage, own-site links are left to the WebView and not rewritten, so gate stays the
		// last load.
		for (boolean form : FORMS) {
			assertFalse(route(pc.getWebViewClient(), pcView, "https://m.newsapp.example/list.html", form));
		}
		assertEquals(gate, pc.getLastLoadedUrl());

		View prev = page.findViewById(R.id.btnPrev), next = page.findViewById(R.id.btnNext);
		// The second entry is current, so back is possible and forward is not, and onPageFinished
		// sets the buttons from that.
		pc.pushEntryToHistory(gate);
		pc.pushEntryToHistory("https://www.newsapp.example/list.html");
		pc.getWebViewClient().onPageFinished(pcView, gate);
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());
		// The shadow's goBack moves one entry back, so the next onPageFinished reverses both
		// buttons.
		prev.performClick();
		assertEquals(1, pc.getGoBackInvocations());
		pc.getWebViewClient().onPageFinished(pcView, gate);
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(1, pc.getGoForwardInvocations());
		page.findViewById(R.id.btnClose).performClick();
		assertTrue(page.isFinishing());
	}
}
