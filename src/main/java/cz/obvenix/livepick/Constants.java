/*
 * Holds the web page and server addresses and the preferences file name built from the app name.
 */
package cz.obvenix.livepick;

public class Constants {

    public static final String WEB_URL = "https://webapp.example/app/run/android/index";

    public static String SERVER_URL = "https://webapp.example";

    public static final String APP_NAME = "LIVEPICK";

    public static final String SHARED_PREF = "OBVENIX_PREF_" + Constants.APP_NAME;
}
