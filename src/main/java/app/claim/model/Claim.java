package app.claim.model;

import java.io.Serializable;

/** A claim as the app stores, lists and passes it between screens. */
public class Claim implements Serializable {
}
