package ids;

import com.minolia.ottobuddy.R;

/** View ids of the customer and garage screens, under the names their code reads them by. */
public final class GarageViewIds {
    // OTP login and dashboard
    public static final int resendOtpButton = R.id.tvResend;
    /**
     * Each constant equals the R.id of the same name; resendOtpButton is the one alias, for
     * tvResend. Renaming a layout id breaks the build here.
     */
    public static final int btnCreateCashlessClaim = R.id.btnCreateCashlessClaim;
    public static final int btnViewCashlessClaim = R.id.btnViewCashlessClaim;
    // New garage
    public static final int etGarageContact = R.id.etGarageContact;
    public static final int actvGarageState = R.id.actvGarageState;
    public static final int actvGarageCity = R.id.actvGarageCity;
    public static final int etGarageName = R.id.etGarageName;
    public static final int etGarageAddress = R.id.etGarageAddress;
    public static final int etGarageMobile = R.id.etGarageMobile;
    public static final int btnSubmitGarage = R.id.btnSubmitGarage;
    // Non-cashless garage details
    public static final int firstDetailInput = R.id.firstDetailInput;
    public static final int secondDetailInput = R.id.secondDetailInput;
    public static final int submitButton = R.id.submitButton;
    public static final int addGarageButton = R.id.addGarageButton;
    // Garage search dialog and the chosen garage on the claim
    public static final int stateInput = R.id.stateInput;
    public static final int cityInput = R.id.cityInput;
    public static final int errorText = R.id.errorText;
    public static final int searchButton = R.id.searchButton;
    public static final int garageTable = R.id.garageTable;
    public static final int garageNameText = R.id.garageNameText;
    public static final int garageEmailText = R.id.garageEmailText;

    /**
     * Not instantiable; only the constants are used.
     */
    private GarageViewIds() {
    }
}
