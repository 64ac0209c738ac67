/*
 * Starts the app: stores the device id and name, sets up a web view with scripts enabled and a
 * console bridge, then loads the web app with the app version and any saved session in its path.
 */
package cz.obvenix.livepick;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity {

    WebView webView;
    Functions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ids are saved before the page loads so they can be handed to it when it reports
        // ready.
        functions = new Functions();
        functions.context = this;
        functions.savePhoneId();
        functions.savePhoneName();

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.rgb(42, 53, 72));

        webView.setWebChromeClient(new _webChromeClient(this));

        // Stays as the literal word exception if the version lookup fails.
        String versionName = "exception";
        try {
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }

        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        if (prefs.contains("SESSION")){
            String sessionEncoded = "";
            try  {
                // Encoding keeps the session as one path segment, so a session of a b/c is sent as
                // a+b%2Fc.
                sessionEncoded = URLEncoder.encode(prefs.getString("SESSION", ""), "UTF-8");
            } catch (UnsupportedEncodingException ignored) {

            }
            webView.loadUrl(Constants.WEB_URL + "/" + versionName + "/" + sessionEncoded );
        } else {
            webView.loadUrl(Constants.WEB_URL + "/" + versionName);
        }

    }
}
