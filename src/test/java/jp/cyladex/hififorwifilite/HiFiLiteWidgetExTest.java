/*
 * Drives the HiFiLiteWidgetEx provider with WiFi broadcasts against Robolectric's shadow
 * WifiManager and widget host, then reads the widget's rendered text and background image. Each
 * test starts from a fresh widget placed by placeWidget, changes the shadow WiFi state, sends a
 * bare broadcast and runs the main looper before reading views. The custom shadow lets
 * provider-wide updates by ComponentName reach that widget.
 */
package jp.cyladex.hififorwifilite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.net.InetAddress;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HiFiLiteWidgetExTest.ShadowWidgetHost.class)
public class HiFiLiteWidgetExTest {

	/** The host's gap: Robolectric's widget manager lacks updateAppWidget(ComponentName, RemoteViews). */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards the update to every widget id the host lists for the provider, so
			// getViewFor returns the new views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Context context;
	private WifiManager wifi;
	private ShadowAppWidgetManager host;
	private int widget;

	@Before
	public void placeWidget() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		host = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget inflates the hifilitewidget layout for the provider and returns the id that
		// text and background read back.
		widget = host.createWidget(HiFiLiteWidgetEx.class, R.layout.hifilitewidget);
	}

	@Test
	public void showsTheWifiStatus() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = Shadow.extract(info);
		// The SSID is set with surrounding quotes, and the widget is expected to show it without
		// them, as Home.
		shadowInfo.setSSID("\"Home\"");
		shadowInfo.setLinkSpeed(54);
		shadowInfo.setRssi(-50);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		// The broadcast carries no extras, so what the widget shows comes from querying the shadow
		// WifiManager. With no address yet, the second line reads Connecting ...
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals("Home", text(R.id.textView1));
		assertEquals("Connecting ...", text(R.id.textView2));
		assertEquals("54 Mbps", text(R.id.textView3));
		assertNotEquals(R.drawable.backimage0, background());

		shadowInfo.setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 2, 15}));
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		assertEquals("10.0.2.15", text(R.id.textView2));

		wifi.setWifiEnabled(false);
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("NotConnected", text(R.id.textView1));
		assertEquals("", text(R.id.textView2));
		assertEquals(R.drawable.backimage0, background());
	}

	@Test
	public void tapResetsWifi() {
		wifi.setWifiEnabled(true);
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertNotEquals(R.drawable.backimage0, background());

		// Tapping the address line starts the reset. The toast, WiFi still being enabled, and the
		// backimage0 background are checked only after the looper runs.
		host.getViewFor(widget).findViewById(R.id.textView2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Resetting WiFi ...", ShadowToast.getTextOfLatestToast());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.backimage0, background());
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		// Without running the main looper, the queued broadcast would not yet have reached the
		// provider, and the views would show stale values.
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) host.getViewFor(widget).findViewById(id)).getText().toString();
	}

	private int background() {
		ImageView image = (ImageView) host.getViewFor(widget).findViewById(R.id.imageView);
		// Compares by the drawable resource the image was created from, so assertions can use
		// R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
