package app.claims;

import java.net.URI;

/**
 * The one setting that points every server the app calls at another address: the system property
 * {@code ottobuddy.server} (for example {@code http://127.0.0.1:8080}). Unset, URLs stay as the code
 * gives them. Tests and the README's start command set it to the stand-ins on this machine.
 */
public final class ServerSetting {
    public static final String PROPERTY = "ottobuddy.server";

    private ServerSetting() {
    }

    /** The address every server is pointed at, or null when the URLs stay as given. */
    public static String address() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : value;
    }

    /** The URL with its scheme, host and port replaced by the setting's when it is set. */
    public static String apply(String url) {
        String address = address();
        if (address == null || url == null) {
            return url;
        }
        // A malformed setting or URL makes URI.create throw IllegalArgumentException.
        URI target = URI.create(address);
        URI original = URI.create(url);
        String rest = original.getRawPath() == null ? "" : original.getRawPath();
        if (original.getRawQuery() != null) {
            rest += "?" + original.getRawQuery();
        }
        return target.getScheme() + "://" + target.getRawAuthority() + rest;
    }
}
