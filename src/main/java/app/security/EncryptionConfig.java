package app.security;

/** The credential scheme of the login services; "encry_A" sends Basic credentials as LoginAuthorization. */
public final class EncryptionConfig {
    /**
     * Not final, so code elsewhere may replace the scheme at runtime.
     */
    public static String encryptionPrefix = "encry_A";

    private EncryptionConfig() {
    }
}
