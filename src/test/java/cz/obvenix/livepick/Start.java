package cz.obvenix.livepick;

import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its Android host here, as the launcher does, and plays the page's part.
 * Each line of standard input is handed to the app's WebChromeClient as a console message, as WebView would;
 * what the app then loads into its WebView or starts is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadRecorder.class)
public class Start {

    public static void main(String[] args) {
        // Running through JUnit lets the Robolectric runner supply the Android environment; the
        // exit code is 1 if run() fails.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadRecorder webView = Shadow.extract(activity.webView);
        WebChromeClient client = webView.getWebChromeClient();
        ShadowActivity host = shadowOf(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int printed = 0;
        // Starting with an empty line prints the launch's own loads before any input is read; end
        // of input ends the loop.
        for (String line = ""; line != null; line = in.readLine()) {
            // Empty lines reach no client but still print whatever has happened since the last
            // line.
            if (!line.isEmpty()) {
                client.onConsoleMessage(new ConsoleMessage(line, "", 0, ConsoleMessage.MessageLevel.LOG));
            }
            // Loads accumulate, so printed counts those already shown and only newer ones are
            // printed.
            for (; printed < webView.loaded.size(); printed++) {
                System.out.println("load  " + webView.loaded.get(printed));
            }
            // This drains every activity started since the last line, e.g. the browser opened by
            // openUrl.
            for (Intent started; (started = host.getNextStartedActivity()) != null; ) {
                System.out.println("start " + started.getAction() + " " + started.getDataString());
            }
        }
    }
}
