package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Facts about this device and its signed-in user: device id, network state, the saved
 * (encrypted) user id and password, and the user type. Not the protection SDK's
 * app.security.DeviceUtils.
 */
public class DeviceUtils {
    /**
     * LoginActivity writes the same preferences file, so these reads see what it stored at
     * sign-in.
     */
    private static final String PREFS = "demopref";

    /** The device's id (ANDROID_ID), "" when the system gives none; it keys AesUtils. */
    public static String getDeviceId(Context context) {
        return nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; then no network is reported instead of a crash.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The signed-in user's id, decrypted; null when none is saved. */
    public static String getSavedUserId(Context context) {
        return CryptoUtils.decryptString(context.getSharedPreferences(PREFS, 0).getString("userid", ""), context);
    }

    /** The signed-in user's password, decrypted; null when none is saved. */
    public static String getSavedPassword(Context context) {
        return CryptoUtils.decryptString(context.getSharedPreferences(PREFS, 0).getString("password", ""), context);
    }

    /** "GARAGE", "SURVEYOR" or "INTERNAL", as saved at login; "" before. */
    public static String getUserType(Context context) {
        return context.getSharedPreferences(PREFS, 0).getString("IEUserType", "");
    }

    /**
     * Case is ignored, so "surveyor" also matches; "GARAGE", and "" before login, give false.
     */
    public static boolean isSurveyorOrInternal(Context context) {
        String type = getUserType(context);
        return type.equalsIgnoreCase("SURVEYOR") || type.equalsIgnoreCase("INTERNAL");
    }

    /**
     * getPackageInfo declares NameNotFoundException; when it is thrown the name is "".
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
