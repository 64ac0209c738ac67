/*
 * Drives MainActivity under Robolectric with LoadRecorder standing in for the WebView, and plays
 * the page by passing console messages straight to the activity's WebChromeClient. Each test
 * checks what follows: the URLs loaded into the WebView, the identity and token values in
 * SharedPreferences, or the intent the activity starts. Values written to the preferences within a
 * test carry over into the next launch in that test, so a second launch shows what the first one
 * stored.
 */
package cz.obvenix.livepick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.webkit.ConsoleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadRecorder.class)
public class MainActivityTest {

    /**
     * Every launch loads this URL first, so each list returned by page starts with it.
     */
    private static final String START_URL = Constants.WEB_URL + "/1.0";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the first load has
        // already happened when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands a message to the app's WebChromeClient as the page's console, and returns all that the WebView loaded. */
    private static List<String> page(MainActivity activity, String message) {
        // The source is empty and the line number is zero; only the message text is varied by
        // these tests.
        shadowOf(activity.webView).getWebChromeClient()
                .onConsoleMessage(new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
        // Returns the recorder's own list rather than a copy, so it holds every load since launch,
        // not only those caused by this message.
        return ((LoadRecorder) Shadow.extract(activity.webView)).loaded;
    }

    @Test
    public void firstLaunchStoresIdentityAndLoadsTheVersionUrl() {
        MainActivity activity = launch();

        assertNotNull(prefs().getString("phoneId", null));
        assertNotNull(prefs().getString("phoneName", null));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals(Color.rgb(42, 53, 72), shadowOf(activity.webView).getBackgroundColor());
        assertEquals(START_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void storedSessionGoesEncodedIntoTheNextLaunchAndIdentityIsKept() {
        MainActivity first = launch();
        // A bare "SESSION" comes first, and the value asserted below comes from the later
        // "SESSION::" message.
        page(first, "SESSION");
        page(first, "SESSION::a b/c");
        // Overwriting phoneId before the second launch shows that launch keeps an existing id
        // instead of making a new one.
        prefs().edit().putString("phoneId", "kept").apply();

        MainActivity second = launch();

        assertEquals("kept", prefs().getString("phoneId", null));
        // "a b/c" is form-encoded: the space becomes "+" and the slash becomes "%2F", giving
        // "/a+b%2Fc" after the version.
        assertEquals(START_URL + "/a+b%2Fc", shadowOf(second.webView).getLastLoadedUrl());
    }

    @Test
    public void appIsReadySendsPhoneIdAndName() {
        MainActivity activity = launch();

        assertEquals(Arrays.asList(START_URL,
                "javascript:receiveFromClient('phoneId::" + prefs().getString("phoneId", null) + "')",
                "javascript:receiveFromClient('phoneName::" + prefs().getString("phoneName", null) + "')"),
                page(activity, "APP_IS_READY"));
    }

    @Test
    public void withoutTokenCheckTokenLoadsNothingAndGetTokenAnswersZero() {
        MainActivity activity = launch();

        // With no stored token, checkToken loads nothing, and getToken calls the named page
        // function, here cb, with '0'.
        assertEquals(Arrays.asList(START_URL), page(activity, "checkToken"));
        assertEquals(Arrays.asList(START_URL, "javascript:cb('0')"), page(activity, "getToken::cb"));
    }

    @Test
    public void storedTokenGoesToThePageUntilDeleted() {
        // These are written before launch so the activity finds them at startup.
        prefs().edit().putString("phoneId", "id1").putString("iOS_DeviceToken", "t1").apply();
        MainActivity activity = launch();

        assertEquals("javascript:updateToken('id1', 't1')", last(page(activity, "checkToken")));
        assertEquals("javascript:cb('t1')", last(page(activity, "getToken::cb")));
        // Once the token is removed, getToken falls back to '0' again.
        page(activity, "deleteToken");
        assertEquals("javascript:cb('0')", last(page(activity, "getToken::cb")));
    }

    @Test
    public void openUrlOpensTheBrowser() {
        MainActivity activity = launch();
        page(activity, "openUrl::https://example.org/x");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/x", started.getDataString());
    }

    /**
     * The list is never empty here, because START_URL is always loaded first.
     */
    private static String last(List<String> loaded) {
        return loaded.get(loaded.size() - 1);
    }
}
