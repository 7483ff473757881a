package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.claim.model.Claim;

/** Values shared across the app. */
public class AppConstants {
    /** Form of the stored break-in dates (Breakin_Cases.CreatedDateTime). */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /** Request code of the location-settings resolution. */
    public static final int locationSettingsRequestCode = 404;
    /** The claim open in the detail screen. */
    public static Claim currentClaim;
    /** Labels of the claim documents, in the order rc, dl, claim form, policy, estimate. */
    public static final String[] claimDocTypes = {"RC", "DL", "Claim Form", "Policy Form", "Estimate"};
    /** Vehicle types of the "my performance" service, and the codes its figures are saved under. */
    public static final String[] vehicleTypes = {"Private Car", "Two Wheeler", "Commercial Vehicle"};
    /**
     * Index-aligned with vehicleTypes: PC is Private Car, TW is Two Wheeler, CV is Commercial
     * Vehicle.
     */
    public static final String[] vehicleTypeCodes = {"PC", "TW", "CV"};
    /** Preference key suffixes of the performance figures: ytd, mtd, previous mtd, previous benchmark. */
    public static final String[] acsSuffixes = {"_acs_ytd", "_acs_mtd", "_acs_prev_mtd", "_acs_prev_benchmark"};
    /**
     * Same period order as acsSuffixes, so one index picks the same period in each set.
     */
    public static final String[] sihSuffixes = {"_sih_ytd", "_sih_mtd", "_sih_prev_mtd", "_sih_prev_benchmark"};
    /**
     * The tat figures are split into claim (_cl) and non-claim (_ncl) sets, each in the same
     * period order.
     */
    public static final String[] tatClaimSuffixes = {"_tat_ytd_cl", "_tat_mtd_cl", "_tat_prev_mtd_cl", "_tat_prev_benchmark_cl"};
    public static final String[] tatNonClaimSuffixes = {"_tat_ytd_ncl", "_tat_mtd_ncl", "_tat_prev_mtd_ncl", "_tat_prev_benchmark_ncl"};
}
