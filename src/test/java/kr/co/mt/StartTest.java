/*
 * Checks the first screen reached from the launcher: the index loads with the app identifier, the
 * progress indicator is visible and the ScriptHandler bridge is registered.
 */
package kr.co.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsMainActivityOnTheIndex() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("kr.co.mt");
		// The package manager resolves the launcher entry from the manifest; get(0) fails the test
		// if none is declared.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// asSubclass fails unless the named class is an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		// The launch intent is passed on so the activity sees what a real start would.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		WebView webView = activity.findViewById(R.id.webView);
		assertEquals("https://m.newsapp.example/index.html?dt=android&ver=1.38", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertNotNull(shadowOf(webView).getJavascriptInterface("ScriptHandler"));
	}
}
