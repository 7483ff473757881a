package app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.minolia.ottobuddy.util.ApiList;
import com.minolia.ottobuddy.util.ClaimApplication;
import com.minolia.ottobuddy.view.LoginActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.claims2.TimeoutConfig;
import logging.ErrorLogger2;

/**
 * App-wide text encryption with the key and iv of the native ApiList (stored user id, password
 * and the ids sent to the servers), the session clock, and small log helpers.
 */
public class CryptoUtils {
    private static final String PREFS = "demopref";
    private static final String SESSION_TIME = "sessionTime";

    private static Cipher cipher(int mode) throws Exception {
        ApiList api = ClaimApplication.getInstance().getApiList();
        Cipher c = Cipher.getInstance(api.cipherAES());
        // The UTF-8 bytes of the key text are the raw AES key, so they must be 16, 24 or 32 bytes
        // long.
        c.init(mode, new SecretKeySpec(api.key().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(api.iv().getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** Base64 of the AES encryption of text; null when text is null or encryption fails. */
    public static String encryptString(String text, Context context) {
        if (text == null) return null;
        try {
            // context is not used. Errors are logged and give null.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            return null;
        }
    }

    /** The text encryptString gave; null when text is null or is no such encryption. */
    public static String decryptString(String text, Context context) {
        if (text == null) return null;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Unlike encryptString, failures are not logged. Text that is no such encryption just
            // gives null.
            return null;
        }
    }

    /** Records now as the time of the last server exchange. */
    public static void saveSessionTime(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(SESSION_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Ends the session when the last server exchange is older than TimeoutConfig allows: the
     * login screen opens on a new task. Returns whether the session had timed out.
     */
    public static boolean checkSessionTimeout(Context context) {
        long last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(SESSION_TIME, 0);
        // A zero time (never saved) never times out, and a time exactly at the limit still counts
        // as live. For example, with a limit of 600000 ms, an exchange 600001 ms ago times out.
        if (last == 0 || System.currentTimeMillis() - last <= TimeoutConfig.getTimeoutMillis())
            return false;
        Intent login = new Intent(context, LoginActivity.class);
        // CLEAR_TASK drops the back stack, so back cannot return to the session's screens.
        // NEW_TASK lets a non-activity context start it.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
        return true;
    }

    /** Logs message as an error under tag. */
    public static void logEmpty(String message, String tag) {
        // The concatenation makes a null message log as "null".
        Log.e(tag, "" + message);
    }

    /**
     * Appends entry to the claim's JSON fragment in the AZURE folder, which
     * ApiClient.uploadJsonFiles wraps in braces and sends.
     */
    public static void writeAzureJson(String entry, String claimNo, Context context) {
        // Uses app-specific external storage, which needs no storage permission.
        File dir = new File(context.getExternalFilesDir(null), "AZURE");
        dir.mkdirs();
        // Opened in append mode, so each call adds to the claim's file; nothing is written between
        // entries.
        try (FileWriter w = new FileWriter(new File(dir, claimNo + ".txt"), true)) {
            w.write(entry);
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        }
    }
}
