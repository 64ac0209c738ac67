/*
 * Computes and stores a device identifier and a readable device name in the shared preferences
 * file, each only once, so the web bridge and messaging service read stable values; the context
 * field must be set before any method is called.
 */
package cz.obvenix.livepick;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Functions {

    public MainActivity context;

    /**
     * The identifier is written only when the key is absent, so an existing value survives later
     * launches.
     */
    public void savePhoneId() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        if (!prefs.contains("phoneId")){
            SharedPreferences.Editor edit = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
            edit.putString("phoneId", getPhoneId());
            edit.apply();
        }
    }

    public void savePhoneName() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        if (!prefs.contains("phoneName")){
            SharedPreferences.Editor edit = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit();
            edit.putString("phoneName", getDeviceName());
            edit.apply();
        }
    }

    public String getPhoneId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Each part stays empty if the system refuses access, and concatenation turns a null
        // result into the text null.
        String imei = "";
        try {
            imei = "" + telephonyManager.getDeviceId();
        } catch (SecurityException se) {

        }

        String subscriberId = "";
        try {
            subscriberId = "" + telephonyManager.getSimSerialNumber();
        } catch (SecurityException se) {

        }

        String androidId = "";
        try {
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        // The Android ID hash fills the high 64 bits, the IMEI hash the upper half of the low 64
        // and the SIM serial hash its lower half; the mask stops a negative hash from
        // sign-extending, so hashes 1 and -1 give 0x00000001FFFFFFFF.
        UUID deviceUuid = new UUID(
                androidId.hashCode(),
                ((long)imei.hashCode() << 32) | (subscriberId.hashCode() & 0xffffffffL)
        );

        return deviceUuid.toString();

    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: maker abc with model abc 5 gives Abc 5, and with model Z2
        // gives Abc Z2.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
