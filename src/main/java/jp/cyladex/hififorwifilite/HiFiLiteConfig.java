/*
 * Shows two tappable store links and one button, and reports a result to whatever started it. The
 * result is set to canceled first, so leaving any way other than the button reports cancellation.
 * The button replaces that result with RESULT_OK and returns the intent the activity was started
 * with.
 */
package jp.cyladex.hififorwifilite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HiFiLiteConfig  extends Activity implements OnClickListener{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);
	         setResult(Activity.RESULT_CANCELED);
	         // This must come before setContentView, which the platform requires for window
	         // features.
	         requestWindowFeature(Window.FEATURE_NO_TITLE);
	         setContentView(R.layout.hifiliteconfig);

	         TextView hifiText	= findViewById(R.id.HiFitext);
	         TextView hifiproText= findViewById(R.id.HiFiProtext);

	         // A link movement method makes the anchors in the HTML-built text respond to taps
	         // instead of showing as plain styled text.
	         MovementMethod hifimm	= LinkMovementMethod.getInstance();
	         MovementMethod promm	= LinkMovementMethod.getInstance();
	         hifiText.setMovementMethod(hifimm);
	         hifiproText.setMovementMethod(promm);
	         
	         String hifilink= "<a href=\"https://market.android.com/details?id=com.example.hififorwifi\">HiFi for WiFi</a>";
	         String prolink= "<a href=\"https://market.android.com/details?id=com.example.hifipro\">HiFi for WiFi Pro</a>";

	         Spanned hifispanned = Html.fromHtml(hifilink);
	         Spanned prospanned = Html.fromHtml(prolink);	         
	         
	         hifiText.setText(hifispanned);
	         hifiproText.setText(prospanned);
		         
	         Button button = findViewById(R.id.button1);
	         button.setOnClickListener(this);
	 }
	
	public void onClick(View v) {
	    // Returning the launching intent hands its extras back to the caller unchanged.
	    final Intent resultValue = getIntent();
	    setResult(Activity.RESULT_OK, resultValue);
	    finish();
	}
	
	 @Override
	 public void onDestroy() {
	        super.onDestroy();
	 }
}
