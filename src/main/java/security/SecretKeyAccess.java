package security;

/**
 * Token that a caller presents to show it may handle secret key material.
 */
public final class SecretKeyAccess {
}
