package cz.obvenix.livepick;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Host side of the WebView: keeps every URL that the app loads into it, in order. */
@Implements(WebView.class)
public class LoadRecorder extends ShadowWebView {

    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        // Calling the parent keeps ShadowWebView's own record, such as the last loaded URL, which
        // the tests also read.
        super.loadUrl(url);
    }
}
