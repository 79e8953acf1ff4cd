/*
 * Shows the current Wi-Fi connection in the widget: SSID, IPv4 address, link speed and a
 * signal-level background. Tapping the widget flashes a pressed image and then turns Wi-Fi off and
 * back on. All the work happens in onReceive, and the lifecycle overrides only delegate to the
 * superclass. Each push builds a fresh RemoteViews, so updateAppWidget wires up the tap broadcast
 * again every time.
 */
package jp.cyladex.hififorwifilite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;
import android.widget.Toast;

public class HiFiLiteWidgetEx extends AppWidgetProvider {

	private static final String ACTION_BTNCLICK =
		"jp.cyladex.hififorwifilite.HiFiLiteWidgetEx.ACTION_BTNCLICK";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// A tap broadcast flashes the image and cycles Wi-Fi. Any other action falls to the status
		// refresh in the else branch, including the update broadcasts the superclass call above
		// dispatches.
		if (intent.getAction().equals(ACTION_BTNCLICK)) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.hifilitewidget);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName()+".HiFiLiteWidgetEx");
			
			rv.setImageViewResource(R.id.imageView, R.drawable.backimageonclick);
			appWidgetManager.updateAppWidget(componentName, rv);
			
			try {		
				// This blocks the receiving thread for 250 ms so the pressed image stays visible
				// before backimage0 is restored.
				Thread.sleep(250); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			}

			rv.setImageViewResource(R.id.imageView, R.drawable.backimage0);
			appWidgetManager.updateAppWidget(componentName, rv);
			resetWifi(context);
			// This fresh RemoteViews carries no click targets yet, so this call attaches them
			// again.
			updateAppWidget(context, rv);
		}else{
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.hifilitewidget);
			WifiManager wmngr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wmngr.getConnectionInfo();
			String mySSID = info.getSSID();
			
			// getSSID may wrap the name in double quotes, for example "Home" becomes Home. A radio
			// that is not enabled counts as not connected, whatever the connection info says.
			if (mySSID != null) mySSID = mySSID.replace("\"", "");
			if(wmngr.getWifiState() != WifiManager.WIFI_STATE_ENABLED) mySSID = null;

			if(mySSID != null){
				rv.setTextColor(R.id.textView1, Color.YELLOW);
				rv.setTextColor(R.id.textView2, Color.WHITE);
				rv.setTextColor(R.id.textView3, Color.WHITE);

				int intIPAddress = info.getIpAddress();
				String strIPAddress = "Connecting ...";
				if(intIPAddress != 0){
					// The address int keeps the first octet in its lowest byte, so 0x0101A8C0
					// prints as 192.168.1.1. Zero means no address is assigned yet.
					strIPAddress = ((intIPAddress>>0)&0xFF)+"."+((intIPAddress>>8)&0xFF)+"."+((intIPAddress>>16)&0xFF)+"."+((intIPAddress>>24)&0xFF);
				}
				
				rv.setTextViewText(R.id.textView1,mySSID);
				rv.setTextViewText(R.id.textView2,strIPAddress);
				rv.setTextViewText(R.id.textView3,info.getLinkSpeed()+" Mbps");
				// With 4 levels calculateSignalLevel gives 0 to 3. Adding 1 maps this to
				// backimage1 to backimage4 and leaves index 0 for the not-connected image.
				setBackImage(rv,WifiManager.calculateSignalLevel(info.getRssi() ,4)+1);
			}else{
				rv.setTextColor(R.id.textView1, Color.WHITE);
				rv.setTextViewText(R.id.textView1,"NotConnected");
				rv.setTextViewText(R.id.textView2,"");
				rv.setTextViewText(R.id.textView3,"");
				setBackImage(rv,0);
			}
			updateAppWidget(context, rv);
		}
	}

	private void setBackImage( RemoteViews rv, int level){
		// level must lie in 0..4 to index this table.
		int backImage[] = { R.drawable.backimage0, R.drawable.backimage1, R.drawable.backimage2, R.drawable.backimage3, R.drawable.backimage4 };
		rv.setImageViewResource(R.id.imageView, backImage[level]);
	}

	/**
	 * All four views get the same tap broadcast. The component-name push updates every placed
	 * instance of this provider at once.
	 */
	private void updateAppWidget(Context context, RemoteViews rv) {
		Intent myintent = new Intent();
		myintent.setAction(ACTION_BTNCLICK);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myintent, 0);
		rv.setOnClickPendingIntent(R.id.imageView, pendingIntent);
		rv.setOnClickPendingIntent(R.id.textView1, pendingIntent);
		rv.setOnClickPendingIntent(R.id.textView2, pendingIntent);
		rv.setOnClickPendingIntent(R.id.textView3, pendingIntent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName()+".HiFiLiteWidgetEx");
		appWidgetManager.updateAppWidget(componentName, rv);
	}

	/**
	 * Turns Wi-Fi off and polls up to 20 times at 100 ms for it to report disabled. It then
	 * re-enables Wi-Fi unless it is already enabling and polls the same way for enabled. A poll
	 * that runs out just moves on, so the call can block about 4 s before the toast and the
	 * reconnect.
	 */
	private void resetWifi(Context context){
		WifiManager wmngr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wmngr.isWifiEnabled()) {
			wmngr.disconnect();
			wmngr.setWifiEnabled(false);
		}
		for(int i=0; i< 20; i++){
			try {		
				Thread.sleep(100); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
			if(!wmngr.isWifiEnabled()) break;
		}
		if(wmngr.getWifiState() != WifiManager.WIFI_STATE_ENABLING) wmngr.setWifiEnabled(true);
		for(int i=0; i< 20; i++){
			try {		
				Thread.sleep(100); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
			if(wmngr.isWifiEnabled()) break;
		}
		Toast toast = Toast.makeText(context, "Resetting WiFi ...", Toast.LENGTH_SHORT);
		toast.show();
		wmngr.reconnect();
	}
}
