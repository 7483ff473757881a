package app.util;

import android.content.Context;
import android.util.Base64;

import com.minolia.ottobuddy.util.ApiList;
import com.minolia.ottobuddy.util.ClaimApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.ErrorLogger2;
import storage.StreamUtils;

/**
 * Encryption of stored claim text and photo files with a key made from the device id. The same
 * text and key always give the same ciphertext, so encrypted columns can be searched.
 */
public class AesUtils {

    private static Cipher cipher(int mode, String key) throws Exception {
        ApiList api = ClaimApplication.getInstance().getApiList();
        // The AES key is the first 16 bytes of the SHA-256 of the key text, so any key text gives
        // a 128-bit key.
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance(api.cipherAES());
        // The iv comes from ApiList, not from a random source. This is what makes equal text under
        // one key give equal ciphertext.
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(api.iv().getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** Base64 of the encryption of text under key; null stays null. */
    public static String encryptText(String key, String text) throws Exception {
        if (text == null) return null;
        // NO_WRAP keeps the Base64 on one line, so stored values compare exactly.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The text encryptText gave under key; null stays null. */
    public static String decryptText(String key, String text) throws Exception {
        if (text == null) return null;
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Writes data encrypted under key to dir/claimNo/label_claimNo_millis.jpg and returns that
     * path, or null when it cannot be written.
     */
    public static String saveEncryptedFile(byte[] data, String key, String dir, String claimNo, String label) {
        File folder = new File(dir, claimNo);
        // The mkdirs result is not checked. A folder that cannot be made fails at the write, and
        // the method then returns null.
        folder.mkdirs();
        // Millis in the name keep two saves of one label apart, for example RC_C1_<millis>.jpg.
        File file = new File(folder, label + "_" + claimNo + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The whole file is encrypted in memory. It holds only ciphertext, despite the .jpg
            // name.
            out.write(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data));
            return file.getPath();
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            return null;
        }
    }

    /** The plain bytes of a file saveEncryptedFile wrote under key, or null when unreadable. */
    public static byte[] decryptFile(Context context, String path, String key) {
        try (FileInputStream in = new FileInputStream(path)) {
            // Any read or decryption error is logged and gives null.
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(StreamUtils.readBytes(in));
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            return null;
        }
    }
}
