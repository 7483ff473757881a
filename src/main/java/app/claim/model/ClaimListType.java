package app.claim.model;

/** The claim list tabs. */
public enum ClaimListType { ASSIGNED_CLAIM, OUTBOX, IL_CLAIM, ALT_CLAIM }
