/*
 * Checks through Robolectric that the widget configuration intent resolves to HiFiLiteConfig, that
 * its two text links open market pages, and that its button confirms the widget. The test launches
 * the activity with widget id 42. assertLink then clicks each link's first URLSpan and reads the
 * intent it started. Finally the button click must return RESULT_OK with the same id and finish
 * the activity.
 */
package jp.cyladex.hififorwifilite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HiFiLiteConfigTest {

	@Test
	public void configureScreenLinksTheOtherAppsAndReturnsTheWidgetId() {
		Intent launch = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setPackage("jp.cyladex.hififorwifilite")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
		assertEquals(HiFiLiteConfig.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(HiFiLiteConfig.class, launch).setup().get();
		// Before the button is pressed, the result reads as canceled, so a screen dismissed early
		// does not add the widget.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		assertLink(activity, R.id.HiFitext, "HiFi for WiFi", "https://market.android.com/details?id=com.example.hififorwifi");
		assertLink(activity, R.id.HiFiProtext, "HiFi for WiFi Pro", "https://market.android.com/details?id=com.example.hifipro");

		activity.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	private static void assertLink(Activity activity, int id, String text, String address) {
		TextView view = (TextView) activity.findViewById(id);
		assertEquals(text, view.getText().toString());
		// Spans are taken over the whole expected text. If the view holds no URLSpan, links[0]
		// throws and the test fails instead of passing silently.
		URLSpan[] links = ((Spanned) view.getText()).getSpans(0, text.length(), URLSpan.class);
		links[0].onClick(view);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(address, opened.getDataString());
	}
}
