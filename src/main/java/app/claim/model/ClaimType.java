package app.claim.model;

/** Kind of claim; the code is what the claims table stores in claim_type. */
public enum ClaimType {
    ASSIGNED_CLAIM("I"), IL_CLAIM("IL"), IL_CLAIM_TEMP("ILT"), UNTAGGED_CLAIM("U"), ALT_CLAIM("A");

    private final String code;

    ClaimType(String code) { this.code = code; }

    public String getCode() { return code; }

    /** The type stored under code, or null for an unknown code. */
    public static ClaimType fromCode(String code) {
        // First match wins, so codes must stay unique. The comparison is case-sensitive, and a
        // null code matches nothing.
        for (ClaimType t : values())
            if (t.code.equals(code)) return t;
        return null;
    }
}
