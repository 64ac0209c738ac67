/*
 * Turns the page's console log lines into commands for the app: the page logs text such as
 * SESSION::value, and the app replies by running script in the same web view. It shares the
 * preferences file with the activity and messaging service, storing the session and reading or
 * removing the saved push token.
 */
package cz.obvenix.livepick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class _webChromeClient extends WebChromeClient {

    private MainActivity mainActivity;
    private SharedPreferences prefs;

    _webChromeClient(MainActivity ma) {
        mainActivity = ma;
        this.prefs = mainActivity.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Every console line is treated as a possible command, then passed on to the default
        // handling.
        receiveFromWeb(consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }


    private void receiveFromWeb(final String consoleMessage)  {

        // When the page reports ready, it receives the phone id and name through
        // receiveFromClient.
        if (consoleMessage.equals("APP_IS_READY")) {
            mainActivity.webView.loadUrl("javascript:receiveFromClient('phoneId::" + prefs.getString("phoneId", "") + "')");
            // Backslashes are doubled before quotes are escaped, since in the other order the
            // backslash added before a quote would itself be doubled; ab'c becomes ab\'c.
            mainActivity.webView.loadUrl("javascript:receiveFromClient('phoneName::" + prefs.getString("phoneName", "").replace("\\", "\\\\").replace("'", "\\'") + "')");
        }

        // SESSION::abc splits into SESSION and abc; any part after a further separator is ignored,
        // and a message with no separator gives length 1, which the length checks skip.
        String[] consoleArr = consoleMessage.split("::");
        switch (consoleArr[0]) {
            case "SESSION":
                if (consoleArr.length < 2) break;
                SharedPreferences.Editor edit = mainActivity.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
                edit.putString("SESSION", consoleArr[1]);
                edit.apply();
                break;
            case "checkToken":
                String id = prefs.getString("phoneId", "");
                String iOS_DeviceToken = prefs.getString("iOS_DeviceToken", null);
                if (iOS_DeviceToken != null) {
                    mainActivity.webView.loadUrl("javascript:updateToken('" + id + "', '" + iOS_DeviceToken + "')");
                }
                break;
            case "deleteToken":
                SharedPreferences.Editor editp = mainActivity.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
                editp.remove("iOS_DeviceToken");
                editp.apply();
                break;
            case "getToken":
                // Only a function name, so that the page's text runs no other script with the token.
                if (consoleArr.length < 2 || !consoleArr[1].matches("[\\w$.]+")) break;
                // getToken::app.onToken runs app.onToken with the stored token, or with '0' when
                // none is stored.
                String iOS_DeviceToken2 = prefs.getString("iOS_DeviceToken", null);
                if (iOS_DeviceToken2 != null) {
                    mainActivity.webView.loadUrl("javascript:" + consoleArr[1] + "('" + iOS_DeviceToken2 + "')");
                } else {
                    mainActivity.webView.loadUrl("javascript:" + consoleArr[1] + "('0')");
                }

                break;
            case "openUrl":
                if (consoleArr.length < 2) break;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(consoleArr[1]));
                mainActivity.startActivity(browserIntent);
                break;
        }
    }



}
