/*
 * Downloads a field user's assigned claims and performance figures over HTTP and stores them on
 * the device. fetchAssignedClaims posts an XML request and then parses the reply on a background
 * thread. Each claim element goes through parseClaim, which also writes salvage,
 * investigation-reason, address and garage records through saveSalvageDetails and
 * parseGarageDetails, before saveClaim inserts or updates the claim. When the loop ends, the main
 * thread passes the collected claimNumbers to deleteClaimsNotIn. fetchPerformance and
 * handleResponse request performance data one vehicle-type index at a time, sharing retryCount to
 * choose the preference keys savePerformanceData writes and whether another index follows.
 */
package app.peltatro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.APIHelper.APIInterface;
import com.minolia.ottobuddy.view.LoginActivity;
import com.minolia.ottobuddy.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.callback.ResponseCallback;
import app.claim.model.Claim;
import app.claim.model.ClaimStatus;
import app.claim.model.ClaimType;
import app.claim.model.Garage;
import app.logging.ErrorData;
import logging.ErrorLogger2;
import app.claim.data.ClaimDataHelper;
import app.claim.data.SurveyDatabaseHelper;
import app.claims.ApiClient;
import app.claims.ProgressHelper;
import app.util.AppConstants;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.DialogHelper;

/**
 * Registered as the ResponseCallback for the performance requests: the Retrofit callback in
 * fetchPerformance forwards failures to handleError and replies to handleResponse, so all three
 * work on this instance's retryCount.
 */
public class DataSyncHelper implements ResponseCallback {

    /**
     * Both are reloaded from DeviceUtils at the start of each request method; userId goes into the
     * performance URL and, encrypted, into the assigned-claims request body.
     */
    String userId = "", password = "";
    /**
     * Claim numbers gathered by parseClaim for every claim element with a non-zero PolicyId;
     * fetchAssignedClaims hands the list to deleteClaimsNotIn once its background loop has
     * finished.
     */
    private ArrayList claimNumbers = new ArrayList();
    private Activity activity;
    /**
     * Index of the vehicle type whose performance request is in flight, running 0 to 2 in the
     * chain handleResponse drives. fetchPerformance stores it before enqueueing, and
     * handleResponse reads it both as the preference-key index and to decide whether to request
     * index + 1.
     */
    int retryCount;
    /**
     * Working reference replaced by a new helper, with a different tag string, before each group
     * of table writes in the parsing methods; no method relies on a value left here by another.
     */
    private SurveyDatabaseHelper surveyDatabaseHelper;


    /**
     * The activity is the Context for every database helper, preference file, dialog and toast
     * here, and fetchAssignedClaims casts it to MainActivity after a non-empty claim sync, so that
     * path needs a MainActivity.
     */
    public DataSyncHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets a list's height to the sum of its rows, so a list placed in a scrolling screen shows
     * every row.
     */
    public static void refreshList(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view asks the adapter for a new row view for each
            // position instead of measuring a reused one.
            View row = adapter.getView(i, null, listView);
            // UNSPECIFIED in both directions lets each row report its natural height without being
            // limited by the list's current size.
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the gaps between them: three rows of 40 px with a 2 px divider give 120 + 2 ×
        // 2 = 124. The max keeps an empty adapter at zero dividers instead of minus one divider
        // height.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Alert used by handleResponse when a performance reply comes back with status 0.
     */
    private void showMessage(String message){
        DialogHelper.getInstance().showAlert(activity, message);
    }

    /**
     * Decides in saveGarageDetails between inserting a new garage row and the conditional update.
     */
    private boolean isGarageDetailSaved(SurveyDatabaseHelper databaseHelper,int garageID) {
        return databaseHelper.isGarageExist(garageID);
    }

    /**
     * Maps the first GarageDetails element under a claim element onto a Garage and stores it
     * through saveGarageDetails. No such element means nothing is written. Any exception, such as
     * a non-numeric Gd_Id or coordinate, is logged and swallowed here, so one bad garage does not
     * stop parseClaim from returning its claim.
     */
    private void parseGarageDetails(Element ShwclsElement){

        try{

            // getElementsByTagName searches all descendants, and item(0) yields null when there is
            // none, which the null check below relies on.
            Element GarageDetailsElement=(Element)ShwclsElement.getElementsByTagName("GarageDetails").item(0);

            Garage garageDetails=new Garage();
            if(GarageDetailsElement!=null)
            {
                // check for each node

                if(  XmlUtils.getText(GarageDetailsElement, "Gd_Id")!=null )
                    garageDetails.setGarageId(Integer.parseInt( XmlUtils.getText(GarageDetailsElement, "Gd_Id")));

                garageDetails.setGarageName( XmlUtils.getText( GarageDetailsElement,  "Gd_Name"));

                // A missing or empty coordinate is stored as 0.0 instead of being parsed; text
                // that is present but not numeric throws into the catch, and the garage is not
                // saved.
                if( XmlUtils.getText(GarageDetailsElement, "Gd_Latitude")!=null && !XmlUtils.getText(GarageDetailsElement, "Gd_Latitude").isEmpty()) {
                    garageDetails.setLatitude(Double.parseDouble(XmlUtils.getText(GarageDetailsElement, "Gd_Latitude")));
                }else {
                    garageDetails.setLatitude(0.0);
                }
                if( XmlUtils.getText(GarageDetailsElement, "Gd_Longitude")!=null && !XmlUtils.getText(GarageDetailsElement, "Gd_Longitude").isEmpty()) {
                    garageDetails.setLongitude(Double.parseDouble(XmlUtils.getText(GarageDetailsElement, "Gd_Longitude")));
                }else{
                    garageDetails.setLongitude(0.0);
                }

                garageDetails.setVerified( XmlUtils.getText( GarageDetailsElement,  "Gd_Varified"));
                garageDetails.setActiveFlag( XmlUtils.getText( GarageDetailsElement,  "Gd_ActiveFlag"));

                surveyDatabaseHelper=new SurveyDatabaseHelper(activity,"ShowGarageDetailDialog");
                garageDetails.setAddress1( XmlUtils.getText( GarageDetailsElement,  "Gd_Add1"));
                garageDetails.setAddress2( XmlUtils.getText( GarageDetailsElement,  "Gd_Add2"));
                garageDetails.setAddress3( XmlUtils.getText( GarageDetailsElement,  "Gd_Add3"));
                garageDetails.setCapability( XmlUtils.getText( GarageDetailsElement,  "Gd_Capibility"));
                garageDetails.setState( XmlUtils.getText( GarageDetailsElement,  "Gd_StateName"));
                garageDetails.setCity( XmlUtils.getText( GarageDetailsElement,  "Gd_CityName"));
                garageDetails.setLandmark( XmlUtils.getText( GarageDetailsElement,  "Gd_Landmark"));
                garageDetails.setPincode( XmlUtils.getText( GarageDetailsElement,  "Gd_Pincode"));
                garageDetails.setContactPerson( XmlUtils.getText( GarageDetailsElement,  "Gd_ContactPerson"));
                garageDetails.setContactNo( XmlUtils.getText( GarageDetailsElement,  "Gd_ContactNo"));
                garageDetails.setGarageType( XmlUtils.getText( GarageDetailsElement,  "Gd_GarageType"));

                // The numeric type 2 is passed unchanged to insertGarage or updateGarage.
                saveGarageDetails(garageDetails,2);
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            CryptoUtils.logEmpty("line 430: " + e.getLocalizedMessage(), "DataSyncHelper");
        }


    }

    /**
     * Reads the UcdInvestigateSalvage element of one claim and writes up to four local records
     * keyed by claim number: assigned investigation reasons, the policy address record, and two
     * salvage records. Each record is one string of fields joined with ~, so field order is part
     * of the stored value. Nothing is written when the local copy of the claim already has its
     * survey done.
     */
    private void saveSalvageDetails(Element selement, String policyNumber, String policyId, String claimNumber, String claimType, String claimOwner) {

        // May be null when the claim has no salvage block; the reasons lookup further down checks
        // for that before using it.
        Element SalvageElement = (Element) selement.getElementsByTagName("UcdInvestigateSalvage").item(0);

        ClaimDataHelper claimDataHelper = new ClaimDataHelper(activity);


        // If claim is locked on server then no need to download and show again so we can skip todownload and show it.
        Claim c2 = null;
        boolean isUploadedOnServer = false;
        if (claimNumber.equalsIgnoreCase("MOT01028655") || claimNumber.equalsIgnoreCase("MOT01024193")) {

        }
        // The local claim is looked up by number; a claim whose survey is already done returns
        // here, so this sync leaves all four of its stored records untouched.
        c2 = claimDataHelper.findClaimByNo(claimNumber);
        if (c2 != null && c2.isSurveyDone()) {
            isUploadedOnServer = true;
        }

        if (isUploadedOnServer) {
            return;
        }

        // Each field below follows the same pattern: read the tag text, then turn null or empty
        // into "", since TextUtils.isEmpty is true for both. That keeps the ~-joined strings built
        // later from containing the word null for absent tags.
        String Address1 = "";
        Address1 =  XmlUtils.getText( SalvageElement,  "Address1");
        if (TextUtils.isEmpty(Address1)) {
            Address1 = "";        }

        String Address2 = "";
        Address2=  XmlUtils.getText( SalvageElement,  "Address2");
        if (TextUtils.isEmpty(Address2)) {
            Address2 = "";        }



        String Address3 = "";
        Address3=  XmlUtils.getText( SalvageElement,  "Address3");
        if (TextUtils.isEmpty(Address3)) {
            Address3 = "";
        }

        String AssessmentCharges = "";
        AssessmentCharges=  XmlUtils.getText( SalvageElement,  "AssessmentCharges");
        if (TextUtils.isEmpty(AssessmentCharges)) {
            AssessmentCharges = "";
        }

        String BankLocation = "";
        BankLocation  =  XmlUtils.getText( SalvageElement,  "BankLocation");
        if (TextUtils.isEmpty(BankLocation)) {
            BankLocation = "";    }


        String BankName = "";
        BankName=  XmlUtils.getText( SalvageElement,  "BankName");
        if (TextUtils.isEmpty(BankName)) {
            BankName = "";        }

        String BuyerName = "";
        BuyerName=  XmlUtils.getText( SalvageElement,  "BuyerName");
        if (TextUtils.isEmpty(BuyerName)) {
            BuyerName = "";        }


        String BuyerTelNo  = "";
        BuyerTelNo=  XmlUtils.getText( SalvageElement,  "BuyerTelNo");
        if (TextUtils.isEmpty(BuyerTelNo)) {
            BuyerTelNo = "";        }

        String City = "";
        City =  XmlUtils.getText( SalvageElement,  "City");
        if (TextUtils.isEmpty(City)) {
            City = "";        }



        String ChassisNo = "";
        ChassisNo =  XmlUtils.getText( SalvageElement,  "ChassisNo");
        if (TextUtils.isEmpty(ChassisNo)) {
            ChassisNo = "";        }

        String Colour = "";
        // The tag read here is VehColour, not Colour, and further down VehEngineNo is read into
        // EngineNo.
        Colour =  XmlUtils.getText( SalvageElement,  "VehColour");
        if (TextUtils.isEmpty(Colour)) {
            Colour = "";        }


        String ContactNo1 = "";
        ContactNo1 =  XmlUtils.getText( SalvageElement,  "ContactNo1");
        if (TextUtils.isEmpty(ContactNo1)) {
            ContactNo1 = "";        }


        String ContactNo2 = "";
        ContactNo2 =  XmlUtils.getText( SalvageElement,  "ContactNo2");
        if (TextUtils.isEmpty(ContactNo2)) {
            ContactNo2 = "";        }


        String CurrentOutstandingForeclosureAmount  = "";
        CurrentOutstandingForeclosureAmount =  XmlUtils.getText( SalvageElement,  "CurrentOutstandingForeclosureAmount");
        if (TextUtils.isEmpty(CurrentOutstandingForeclosureAmount)) {
            CurrentOutstandingForeclosureAmount = "";        }


        String CustomerSatisfactionIndex = "";
        CustomerSatisfactionIndex =  XmlUtils.getText( SalvageElement,  "CustomerSatisfactionIndex");
        if (TextUtils.isEmpty(CustomerSatisfactionIndex)) {
            CustomerSatisfactionIndex = "";        }


        String ExpectedQuotation = "";
        ExpectedQuotation=  XmlUtils.getText( SalvageElement,  "ExpectedQuotation");
        if (TextUtils.isEmpty(ExpectedQuotation)) {
            ExpectedQuotation = "";        }


        String EngineNo  = "";
        EngineNo =  XmlUtils.getText( SalvageElement,  "VehEngineNo");
        if (TextUtils.isEmpty(EngineNo)) {
            EngineNo = "";        }

        String ExpectedSalvageQuote = "";
        ExpectedSalvageQuote =  XmlUtils.getText( SalvageElement,  "ExpectedSalvageQuote");
        if (TextUtils.isEmpty(ExpectedSalvageQuote)) {
            ExpectedSalvageQuote = "";        }

        String FuelType = "";
        FuelType=  XmlUtils.getText( SalvageElement,  "FuelType");
        if (TextUtils.isEmpty(FuelType)) {
            FuelType = "";        }

        String Garage_ID  = "";
        // Garage_ID and the Gd_ fields are the salvage record's own garage fields, separate from
        // the GarageDetails element handled by parseGarageDetails.
        Garage_ID=  XmlUtils.getText( SalvageElement,  "Garage_ID");

        if (TextUtils.isEmpty(Garage_ID)) {
            Garage_ID = "";        }

        String Gd_Address= "";
        Gd_Address=  XmlUtils.getText( SalvageElement,  "Gd_Address");
        if (TextUtils.isEmpty(Gd_Address)) {
            Gd_Address = "";        }


        String Gd_Contact_Number= "";
        Gd_Contact_Number=  XmlUtils.getText( SalvageElement,  "Gd_Contact_Number");
        if (TextUtils.isEmpty(Gd_Contact_Number)) {
            Gd_Contact_Number = "";
        }

        String Gd_Name= "";
        Gd_Name=  XmlUtils.getText( SalvageElement,  "Gd_Name");
        if (TextUtils.isEmpty(Gd_Name)) {
            Gd_Name = "";
        }

        String Gd_Person= "";
        Gd_Person=  XmlUtils.getText( SalvageElement,  "Gd_Person");
        if (TextUtils.isEmpty(Gd_Person)) {
            Gd_Person = "";
        }


        String IDVPostNegotiation  = "";
        IDVPostNegotiation=  XmlUtils.getText( SalvageElement,  "IDVPostNegotiation");
        if (TextUtils.isEmpty(IDVPostNegotiation)) {
            IDVPostNegotiation = "";        }

        String InvestigationStatus = "";
        InvestigationStatus=  XmlUtils.getText( SalvageElement,  "InvestigationStatus");
        if (TextUtils.isEmpty(InvestigationStatus)) {
            InvestigationStatus = "";        }


        String IsVehicleSuperdari= "";
        IsVehicleSuperdari=  XmlUtils.getText( SalvageElement,  "IsVehicleSuperdari");
        if (TextUtils.isEmpty(IsVehicleSuperdari)) {
            IsVehicleSuperdari = "";        }

        String Landmark = "";
        Landmark=  XmlUtils.getText( SalvageElement,  "Landmark");
        if (TextUtils.isEmpty(Landmark)) {
            Landmark = "";        }

        String LoanAccountNo = "";
        LoanAccountNo=  XmlUtils.getText( SalvageElement,  "LoanAccountNo");
        if (TextUtils.isEmpty(LoanAccountNo)) {
            LoanAccountNo = "";        }


        String ManufacturingYear = "";
        ManufacturingYear=  XmlUtils.getText( SalvageElement,  "ManufacturingYear");
        if (TextUtils.isEmpty(ManufacturingYear)) {
            ManufacturingYear = "";        }

        String MilageKM = "";
        MilageKM =  XmlUtils.getText( SalvageElement,  "MilageKM");
        if (TextUtils.isEmpty(MilageKM)) {
            MilageKM = "";        }

        String MaximumRepairLiability = "";

        MaximumRepairLiability =  XmlUtils.getText( SalvageElement,  "MaximumRepairLiability");
        if (TextUtils.isEmpty(MaximumRepairLiability)) {
            MaximumRepairLiability = "";
        }

        String MobileNo = "";
        MobileNo =  XmlUtils.getText( SalvageElement,  "MobileNo");
        if (TextUtils.isEmpty(MobileNo)) {
            MobileNo = "";        }

        String ModelVariant = "";
        ModelVariant =  XmlUtils.getText( SalvageElement,  "ModelVariant");
        if (TextUtils.isEmpty(ModelVariant)) {
            ModelVariant = "";        }


        String OwnershipSerialNo = "";
        OwnershipSerialNo =  XmlUtils.getText( SalvageElement,  "OwnershipSerialNo");
        if (TextUtils.isEmpty(OwnershipSerialNo)) {
            OwnershipSerialNo = "";        }

        String ParkingCharges = "";
        ParkingCharges =  XmlUtils.getText( SalvageElement,  "ParkingCharges");
        if (TextUtils.isEmpty(ParkingCharges)) {
            ParkingCharges = "";        }


        String PayeeNamePayableLocation = "";
        PayeeNamePayableLocation =  XmlUtils.getText( SalvageElement,  "PayeeNamePayableLocation");
        if (TextUtils.isEmpty(PayeeNamePayableLocation)) {
            PayeeNamePayableLocation = "";        }


        String Pin = "";
        Pin =  XmlUtils.getText( SalvageElement,  "Pin");
        if (TextUtils.isEmpty(Pin)) {
            Pin = "";        }


        String PreClosureAmountValidityDate = "";
        PreClosureAmountValidityDate =  XmlUtils.getText( SalvageElement,  "PreClosureAmountValidityDate");
        if (TextUtils.isEmpty(PreClosureAmountValidityDate)) {
            PreClosureAmountValidityDate = "";        }

        String QuotationAmount = "";
        QuotationAmount =  XmlUtils.getText( SalvageElement,  "QuotationAmount");
        if (TextUtils.isEmpty(QuotationAmount)) {
            QuotationAmount = "";        }

        String QuotationAvailableAny = "";
        QuotationAvailableAny =  XmlUtils.getText( SalvageElement,  "QuotationAvailableAny");
        if (TextUtils.isEmpty(QuotationAvailableAny)) {
            QuotationAvailableAny = "";        }

        String RegistrationDate = "";
        RegistrationDate =  XmlUtils.getText( SalvageElement,  "RegistrationDate");
        if (TextUtils.isEmpty(RegistrationDate)) {
            RegistrationDate = "";        }

        String Remarks = "";
        Remarks =  XmlUtils.getText( SalvageElement,  "Remarks");
        if (TextUtils.isEmpty(Remarks)) {
            Remarks = "";        }


        String SalvageFlag  = "";
        SalvageFlag =  XmlUtils.getText( SalvageElement,  "SalvageFlag");
        if (TextUtils.isEmpty(SalvageFlag)) {
            SalvageFlag = "";        }

        String InvestigateRemark  = "";
        InvestigateRemark =  XmlUtils.getText( SalvageElement,  "InvestigateRemark");
        if (TextUtils.isEmpty(InvestigateRemark)) {
            InvestigateRemark = "";        }


        String InvestigationFlag  = "";
        InvestigationFlag =  XmlUtils.getText( SalvageElement,  "InvestigationFlag");
        if (TextUtils.isEmpty(InvestigationFlag)) {
            InvestigationFlag = "";        }

        String State = "";
        State =  XmlUtils.getText( SalvageElement,  "State");
        if (TextUtils.isEmpty(State)) {
            State = "";        }

        String SuperdariStatus = "";
        SuperdariStatus =  XmlUtils.getText( SalvageElement,  "SuperdariStatus");
        if (TextUtils.isEmpty(SuperdariStatus)) {
            SuperdariStatus = ""; }

        String VehiclePartsMissingDetails   = "";
        VehiclePartsMissingDetails =  XmlUtils.getText( SalvageElement,  "VehiclePartsMissingDetails");
        if (TextUtils.isEmpty(VehiclePartsMissingDetails)) {
            VehiclePartsMissingDetails = ""; }

        String VehicleUnderHypothication   = "";
        VehicleUnderHypothication =  XmlUtils.getText( SalvageElement,  "VehicleUnderHypothication");
        if (TextUtils.isEmpty(VehicleUnderHypothication)) {
            VehicleUnderHypothication = ""; }

        // Accumulators for the Investigate entries under Reasons: ids and names each end up
        // _-separated, and Investigate_ID_Comma gets one _ per entry.
        String Investigate_ID = "";
        String Investigate_ID_Comma = "";
        String Investigate_Name = "";

        Element reasonElement = SalvageElement == null ? null : (Element) SalvageElement.getElementsByTagName("Reasons").item(0);

        // Without a UcdInvestigateSalvage or Reasons element there are no reasons to read.
        NodeList nodes = reasonElement == null ? null : reasonElement.getElementsByTagName("Investigate");
        String id,name;

        // Each Investigate entry appends its Id and Name with a trailing _. With two entries, ids
        // 4 and 9 and names A and B, the loop ends with 4_9_, A_B_ and __.
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            // Fetches the same element as nodes.item(i), since nodes came from the same call on
            // reasonElement.
            Element Leader = (Element) reasonElement.getElementsByTagName("Investigate").item(i);

            id =  XmlUtils.getText( Leader,  "Id");
            name =  XmlUtils.getText( Leader,  "Name");

            Investigate_ID_Comma = Investigate_ID_Comma  + "_";

            Investigate_ID = Investigate_ID  + id + "_";
            Investigate_Name = Investigate_Name + name + "_";

        }

        try
        {

            // Drops the trailing separator: 4_9_ becomes 4_9, A_B_ becomes A_B, and __ becomes _.
            // With a single entry Investigate_ID_Comma shrinks to an empty string, and with none
            // all three stay empty.
            if(Investigate_ID.length() !=0)
                Investigate_ID = Investigate_ID.substring(0,Investigate_ID.length()-1);
            else
                Investigate_ID = "";


            if(Investigate_ID_Comma.length() !=0)
                Investigate_ID_Comma = Investigate_ID_Comma.substring(0,Investigate_ID_Comma.length()-1);
            else
                Investigate_ID_Comma = "";


            if(Investigate_Name.length() !=0)
                Investigate_Name = Investigate_Name.substring(0,Investigate_Name.length()-1);
            else
                Investigate_Name = "";

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        if (TextUtils.isEmpty(InvestigateRemark)) {
            InvestigateRemark = ""; }

        if (TextUtils.isEmpty(InvestigationFlag)) {
            InvestigationFlag = ""; }

        surveyDatabaseHelper = new SurveyDatabaseHelper(activity,"Investigate2");
        // Upserts the assigned-reason row for this claim: update when one exists, insert
        // otherwise. Either write happens only when there is at least one reason id or
        // InvestigationFlag is A in any case, so a reply with no reasons and another flag leaves
        // any existing row as it was.
        if (surveyDatabaseHelper.hasInvestigationSecond(claimNumber)) {

            if (Investigate_ID.trim().length() > 0 || InvestigationFlag.equalsIgnoreCase("A")) {   // here inspection flag handling
                surveyDatabaseHelper.updateAssignedReason(claimNumber,
                        Investigate_ID,Investigate_ID_Comma,Investigate_Name, InvestigateRemark,InvestigationFlag);
            }

        } else {
            if (Investigate_ID.trim().length() > 0 || InvestigationFlag.equalsIgnoreCase("A")) {   // here inspection flag handling
                surveyDatabaseHelper.insertAssignedReason(claimNumber,
                        Investigate_ID,Investigate_ID_Comma,Investigate_Name, InvestigateRemark,InvestigationFlag);
            }
        }


        // Ucd_Detail
        if(TextUtils.isEmpty(ContactNo1)||TextUtils.isEmpty(ContactNo2))
        {
            // Reached when either number is empty, so the pair is stored only when both are
            // present: ContactNo1 123 with an empty ContactNo2 stores both as empty.
            ContactNo1 = "";
            ContactNo2 = "";
        }


        // Ucd_Detail
        if(!TextUtils.isEmpty(Address1)) {
            // Fourteen ~-joined fields, policy id first and satisfaction index last, written only
            // when Address1 is non-empty; an empty Address1 leaves any stored record unchanged.
            // Address2, Address3 and the rest may still be empty.
            String sPolicyDetails = policyId + "~" + claimType + "~" + claimOwner + "~" + Address1 + "~" + Address2 + "~" + Address3 + "~" +
                    Landmark + "~" + State + "~" + City + "~" + Pin + "~" + ContactNo1 + "~" + ContactNo2 + "~" + MobileNo + "~" + CustomerSatisfactionIndex;


            surveyDatabaseHelper = new SurveyDatabaseHelper(activity, "Ucd_Detail");
            // isUcdFilled picks update or insert for this claim number.
            if (surveyDatabaseHelper.isUcdFilled(claimNumber)) {
                surveyDatabaseHelper.updatePolicy(claimNumber, sPolicyDetails);
            } else {
                surveyDatabaseHelper.insertPolicy(claimNumber, sPolicyDetails);
            }
        }
        // Salvage detail

        String BankNameCB = "";
        // BankNameCB stores Yes or No for whether a bank name came back; it is written just before
        // BankName in the first salvage record.
        if(BankName!=null && BankName.length()>0)
        {
            BankNameCB = "Yes";

        }
        else
        {
            BankNameCB = "No";
        }



        try
        {
            if(TextUtils.isEmpty(IDVPostNegotiation)){
                IDVPostNegotiation = "";
            }
            if(TextUtils.isEmpty(ParkingCharges)){
                ParkingCharges = "";
            }
            if(TextUtils.isEmpty(AssessmentCharges)){
                AssessmentCharges = "";
            }
            if(TextUtils.isEmpty(BankLocation)){
                BankLocation = "";
            }
            if(TextUtils.isEmpty(LoanAccountNo)){
                LoanAccountNo = "";
            }
            if(TextUtils.isEmpty(CurrentOutstandingForeclosureAmount)){
                CurrentOutstandingForeclosureAmount = "";
            }
            if(TextUtils.isEmpty(PreClosureAmountValidityDate)){
                PreClosureAmountValidityDate = "";
            }
            if(TextUtils.isEmpty(PayeeNamePayableLocation)){
                PayeeNamePayableLocation = "";
            }
            if(TextUtils.isEmpty(ModelVariant)){
                ModelVariant = "";
            }
            if(TextUtils.isEmpty(EngineNo)){
                EngineNo = "";
            }
            if(TextUtils.isEmpty(ChassisNo)){
                ChassisNo = "";
            }
            if(TextUtils.isEmpty(Colour)){
                Colour = "";
            }
            if(TextUtils.isEmpty(MilageKM)){
                MilageKM = "";
            }

            if(TextUtils.isEmpty(SuperdariStatus)){
                SuperdariStatus = "";
            }

            if(TextUtils.isEmpty(InvestigationStatus)){
                InvestigationStatus = "";
            }

        }catch(Exception ex)
        {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);

        }

        if(TextUtils.isEmpty(SalvageFlag)){
            SalvageFlag = "";
        }

        boolean IsSalvageDeclineByCust = false;
        try {
            // True only for SalvageFlag A in any case; the boolean is concatenated into the
            // salvage record as the text true or false, just before the raw flag.
            IsSalvageDeclineByCust=SalvageFlag.equalsIgnoreCase("A");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }

        if (TextUtils.isEmpty(IDVPostNegotiation)
                && TextUtils.isEmpty(ExpectedSalvageQuote)
                && TextUtils.isEmpty(ParkingCharges)
                && TextUtils.isEmpty(AssessmentCharges)
                && TextUtils.isEmpty(MaximumRepairLiability)
                && TextUtils.isEmpty(BankName)
                && TextUtils.isEmpty(BankLocation)
                && TextUtils.isEmpty(LoanAccountNo)
                && TextUtils.isEmpty(CurrentOutstandingForeclosureAmount)
                && TextUtils.isEmpty(PreClosureAmountValidityDate)
                && TextUtils.isEmpty(PayeeNamePayableLocation)
                && TextUtils.isEmpty(RegistrationDate)
                && TextUtils.isEmpty(ManufacturingYear)
                && TextUtils.isEmpty(ModelVariant)
                && TextUtils.isEmpty(EngineNo)
                && TextUtils.isEmpty(ChassisNo)
                && TextUtils.isEmpty(Colour)
                && TextUtils.isEmpty(MilageKM)
                && TextUtils.isEmpty(FuelType)
                && TextUtils.isEmpty(SuperdariStatus)
                && TextUtils.isEmpty(InvestigationStatus)
                && TextUtils.isEmpty(Garage_ID)
                && TextUtils.isEmpty(Gd_Address)
                && TextUtils.isEmpty(Gd_Contact_Number)
                && TextUtils.isEmpty(Gd_Name)
                && TextUtils.isEmpty(Gd_Person))
        {

        }

        if(!isUploadedOnServer) {
            // The first salvage record holds 30 ~-joined fields. Its order differs from the
            // reading order above, with MaximumRepairLiability third and ParkingCharges fourth,
            // and position 23 is always an empty string, so positions must stay as they are when
            // fields are added. A failure is logged and does not stop the second record.
            try {
                // Salvage 1
                String sSalvage1Details = IDVPostNegotiation + "~" + ExpectedSalvageQuote + "~" + MaximumRepairLiability + "~" + ParkingCharges
                        + "~" + AssessmentCharges + "~" +
                        BankNameCB + "~" + BankName + "~" + BankLocation + "~" +
                        LoanAccountNo + "~" + CurrentOutstandingForeclosureAmount + "~" +
                        PreClosureAmountValidityDate + "~" + PayeeNamePayableLocation + "~" + RegistrationDate + "~" +
                        ManufacturingYear + "~" + ModelVariant + "~" + EngineNo + "~" + ChassisNo + "~" +
                        Colour + "~" + MilageKM + "~" + FuelType + "~" + SuperdariStatus + "~" + InvestigationStatus + "~" + "" + "~" + IsSalvageDeclineByCust + "~" + SalvageFlag
                        + "~" + Garage_ID + "~" + Gd_Address + "~" + Gd_Contact_Number + "~" + Gd_Name + "~" + Gd_Person;

                surveyDatabaseHelper = new SurveyDatabaseHelper(activity, "Salvage1");
                // isSalvageFirstFilled picks update or insert for this claim number.
                if (surveyDatabaseHelper.isSalvageFirstFilled(claimNumber)) {
                    surveyDatabaseHelper.updateSalvage(claimNumber, sSalvage1Details);
                } else {
                    surveyDatabaseHelper.insertSalvage(claimNumber, sSalvage1Details);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger2.getInstance().logException(ex);
            }
        }

        // Yes or No for whether a quotation amount came back, stored second in the second salvage
        // record, ahead of the amount itself.
        String QuotationAmountCB = "";
        if(QuotationAmount!=null && QuotationAmount.length()>0)
        {
            QuotationAmountCB = "Yes";

        }
        else
        {
            QuotationAmountCB = "No";
        }

        if(TextUtils.isEmpty(OwnershipSerialNo)
                && TextUtils.isEmpty(QuotationAmount)
                && TextUtils.isEmpty(ExpectedQuotation)
                && TextUtils.isEmpty(BuyerName)
                && TextUtils.isEmpty(BuyerTelNo)
                && TextUtils.isEmpty(VehicleUnderHypothication)
                && TextUtils.isEmpty(VehiclePartsMissingDetails)
                && TextUtils.isEmpty(Remarks))
        {

        }

        if(!isUploadedOnServer) {
            // The second salvage record holds nine ~-joined fields, from ownership serial number
            // to remarks; as with the first, a failure is only logged.
            try {
                // Salvage 2
                String sSalvage2Details = OwnershipSerialNo + "~" +
                        QuotationAmountCB + "~" +
                        QuotationAmount + "~" +
                        ExpectedQuotation + "~" +
                        BuyerName + "~" +
                        BuyerTelNo + "~" +
                        VehicleUnderHypothication + "~" +
                        VehiclePartsMissingDetails + "~" +
                        Remarks;

                surveyDatabaseHelper = new SurveyDatabaseHelper(activity, "Salvage2");
                // Existence is checked with isInvestigationSecondFilled, and the record then goes
                // through updateQuotation or insertQuotation.
                if (surveyDatabaseHelper.isInvestigationSecondFilled(claimNumber)) {
                    surveyDatabaseHelper.updateQuotation(claimNumber, sSalvage2Details);
                } else {
                    surveyDatabaseHelper.insertQuotation(claimNumber, sSalvage2Details);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger2.getInstance().logException(ex);
            }
        }

    }

    /**
     * Inserts a garage whose id is not stored yet. For a stored garage it updates only when the
     * incoming Verified is Y, or the stored ActiveFlag is N, both compared in any case; otherwise
     * the stored row is kept. Example: stored ActiveFlag Y and incoming Verified N writes nothing.
     */
    private void saveGarageDetails(Garage model, int type) {
        SurveyDatabaseHelper databaseHelper = new SurveyDatabaseHelper(activity,"ShowGarageDetailDialog");
        boolean isSaved = isGarageDetailSaved(databaseHelper,model.getGarageId());
        if (!isSaved) {
            databaseHelper.insertGarage(model,type);
        } else {
            // The stored copy is read only for its ActiveFlag; both update branches write the
            // incoming model.
            Garage garageFromDb = databaseHelper.getGarage(model.getGarageId(),false);
            if(null!=model.getVerified() && !model.getVerified().isEmpty() && model.getVerified().equalsIgnoreCase("Y")){
                //update garage
                databaseHelper.updateGarage(model,type,true);
            }else if(null!=garageFromDb.getActiveFlag() && !garageFromDb.getActiveFlag().isEmpty() &&
                    garageFromDb.getActiveFlag().equalsIgnoreCase("N")){
                databaseHelper.updateGarage(model,type,true);
            }

        }
    }


    /**
     * Copies one claim element into c1 and returns the same object. A missing or zero PolicyId
     * returns c1 untouched. Otherwise, besides filling c1, it records the claim number and, as
     * side effects, writes the salvage, reason and address records and, for surveyor or internal
     * users, the garage.
     */
    private Claim parseClaim(Element Leader,Claim c1) {

        Integer policyId = XmlUtils.getInteger(Leader, "PolicyId");
        // claims without a policy id are returned unchanged
        if (policyId != null && policyId != 0) {

            // The number is collected before the survey-done check, so a claim the caller later
            // skips still counts as present when deleteClaimsNotIn runs.
            claimNumbers.add(XmlUtils.getText(Leader, "ClaimNumber"));

            // Assigning DMS flag
            c1.setIsDmsUploaded(XmlUtils.getInteger(Leader, "IsDMSUploaded"));

            // FtPkId holds the PolicyId; saveClaim uses it with the claim number to find an
            // existing row, and the caller skips claims where it is 0.
            c1.setFtPkId(XmlUtils.getInteger(Leader,"PolicyId"));

            c1.setClaimNo(XmlUtils.getText(Leader, "ClaimNumber"));

            String claimStatus = XmlUtils.getText(Leader, "ClaimStatus");
            c1.setClaimStatus(claimStatus);

            // Each ClaimTrackerDetails element with child nodes becomes one ClaimStatus in
            // document order; empty ones are skipped. The history is replaced even when the list
            // ends up empty.
            if (Leader.getElementsByTagName("ClaimTrackerDetails") != null) {
                NodeList daasList = Leader.getElementsByTagName("ClaimTrackerDetails");
                List<ClaimStatus> dummyClaimStatuslist = new ArrayList<>();

                if (daasList != null) {
                    for (int i = 0; i < daasList.getLength(); i++) {
                        Element element = (Element) daasList.item(i);
                        if (element.getChildNodes().getLength() > 0) {
                            ClaimStatus statusObj = new ClaimStatus();

                            statusObj.setId(XmlUtils.getInteger(element, "ClaimStatusID"));

                            statusObj.setName(XmlUtils.getText(element, "ClaimStatusName"));

                            statusObj.setStatusUpdatedOn(XmlUtils.getText(element, "StatusUpdatedOn"));
                            dummyClaimStatuslist.add(statusObj);
                        }
                    }
                    c1.setStatusHistory(dummyClaimStatuslist);
                }
            }

            c1.setDateOfLoss(XmlUtils.getText(Leader, "DateOfLoss"));

            c1.setIntimationDate(XmlUtils.getText(Leader, "IntimationDate"));

            c1.setDriverNo(XmlUtils.getText(Leader, "DriverName"));

            c1.setClaimOwner(XmlUtils.getText(Leader, "ClaimOwner"));

            c1.setEngineNo(XmlUtils.getText(Leader, "EngineNumber"));

            c1.setChasisNo(XmlUtils.getText(Leader, "ChasisNumber"));

            c1.setVehicleRegNo(XmlUtils.getText(Leader, "VehicleRegNo"));

            c1.setFraudStatus(XmlUtils.getText(Leader, "FraudStatus"));
            // The survey registration number falls back to VehicleRegistrationNumber only when
            // VehicleRegNo is null or empty.
            if (c1.getVehicleRegNo() != null && !c1.getVehicleRegNo().equals("")) {
                c1.setVehSurRegNo(c1.getVehicleRegNo());
            } else
                c1.setVehSurRegNo(XmlUtils.getText(Leader, "VehicleRegistrationNumber"));

            c1.setIdvAmount(XmlUtils.getText(Leader, "IDVAmount"));

            c1.setInsuredName(XmlUtils.getText(Leader, "InsuredName"));

            c1.setInsuredContactNumber(XmlUtils.getText(Leader, "InsuredContactNumber"));


            c1.setPolicyId(XmlUtils.getText(Leader, "PolicyId"));

            c1.setPolicyNumber(XmlUtils.getText(Leader, "PolicyNumber"));

            c1.setAltPolicyNumber(XmlUtils.getText(Leader, "AlternatePolicyNumber"));

            c1.setEstAmount(XmlUtils.getDouble(Leader, "EstimatedAmount"));

            c1.setEstRepairDays(XmlUtils.getText(Leader, "EstimatedDaysToRepair"));

            // RegistrationType is inverted into RegType below: Y gives N, and anything else,
            // including lowercase y or a missing tag, gives Y.
            String isVehicleRegCompulsory = XmlUtils.getText(Leader, "RegistrationType");

            // These optional fields are set only when their tag yields non-null text, so c1 keeps
            // its defaults otherwise.
            if (XmlUtils.getText(Leader, "FirstPhotoDateTime") != null) {
                c1.setFirstPhotoDateTime(XmlUtils.getText(Leader, "FirstPhotoDateTime"));
            }
            if (XmlUtils.getText(Leader, "VehicleReported") != null) {
                c1.setVehicleNotReported(XmlUtils.getText(Leader, "VehicleReported"));
            }
            if (XmlUtils.getText(Leader, "RepairApproval") != null) {
                c1.setRepairApprovalGiven(XmlUtils.getText(Leader, "RepairApproval"));
            }
            if (XmlUtils.getText(Leader, "ReasonRepairApproval") != null) {
                c1.setRangReason(XmlUtils.getText(Leader, "ReasonRepairApproval"));
            }
            if (XmlUtils.getText(Leader, "RepairApprovalDate") != null) {
                c1.setRepairApprovalDate(XmlUtils.getText(Leader, "RepairApprovalDate"));
            }
            if (isVehicleRegCompulsory != null && isVehicleRegCompulsory.equals("Y")) {
                c1.setRegType("N");
            } else
                c1.setRegType("Y");

            c1.setSurveyType(XmlUtils.getText(Leader, "SurveyType"));

            // Unlike the fields just above, an empty PossibleTypeOfLoss is ignored as well as a
            // missing one.
            if (!TextUtils.isEmpty(XmlUtils.getText(Leader, "PossibleTypeOfLoss"))) {
                c1.setPossibleTypeOfLoss(XmlUtils.getText(Leader, "PossibleTypeOfLoss"));
            }
            c1.setVehGarReportDate(XmlUtils.getText(Leader, "VehicleReportDate"));
            c1.setUntagReason(XmlUtils.getText(Leader, "TagRemark"));

            c1.setEstLiabAmt(XmlUtils.getText(Leader, "EstimatedLiabilityAmount"));

            c1.setConfEstLiabAmt(XmlUtils.getText(Leader, "ConfrmEstimatedLiabilityAmount"));

            c1.setNol(XmlUtils.getText(Leader, "NOL"));

            c1.setSubProductCode(XmlUtils.getText(Leader, "SubProductCode"));

            // The remark starts as the server value. If the local claim of the same number has its
            // survey done, c1 is marked survey done and takes the local remark instead, and that
            // flag is what makes the caller skip saveClaim. A null remark ends as an empty string.
            try {
                c1.setInvestigationNoRemark(XmlUtils.getText(Leader, "InvestigateRemark"));
                ClaimDataHelper claimDataHelper = new ClaimDataHelper(activity);
                Claim c2 = null;
                try {
                    c2 = claimDataHelper.findClaimByNo(XmlUtils.getText(Leader, "ClaimNumber"));
                    if (c2 != null && c2.isSurveyDone()) {
                        c1.setSurveyDone(true);

                        if (TextUtils.isEmpty(c2.getInvestigationNoRemark()))
                            c1.setInvestigationNoRemark("");
                        else
                            c1.setInvestigationNoRemark(c2.getInvestigationNoRemark());
                    }
                } catch (Exception ex) {
                    ErrorLogger2.getInstance().logException(ex);
                }
                if (TextUtils.isEmpty(c1.getInvestigationNoRemark()))
                    c1.setInvestigationNoRemark("");
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger2.getInstance().logException(ex);
            }

            // Flags read as plain text; an exception here is logged and does not stop the salvage
            // and garage writes below.
            try
            {
                c1.setBo(XmlUtils.getText( Leader,  "Bo"));
                c1.setEs(XmlUtils.getText( Leader,  "Es"));
                c1.setIsMobile(XmlUtils.getText( Leader,  "IsMobile"));
                c1.setLaes(XmlUtils.getText( Leader,  "Laes"));
                c1.setPra(XmlUtils.getText( Leader,  "Pra"));
                c1.setRepair(XmlUtils.getText( Leader,  "Repair"));
                c1.setSalvage(XmlUtils.getText( Leader,  "Salvage"));


            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErrorLogger2.getInstance().logException(e);
            }


            // Passes the assigned-claim type code as claimType, which becomes the second field of
            // the policy address record.
            saveSalvageDetails(Leader,
                    XmlUtils.getText( Leader,  "PolicyNumber"),
                    XmlUtils.getText( Leader,  "PolicyId"),
                    XmlUtils.getText( Leader,  "ClaimNumber"),
                    ClaimType.ASSIGNED_CLAIM.getCode(),
                    XmlUtils.getText( Leader,  "ClaimOwner"));

            // Garage details are parsed only when DeviceUtils reports a surveyor or internal user.
            if(DeviceUtils.isSurveyorOrInternal(activity)) {
                parseGarageDetails(Leader);
            }
        }

        return c1;

    }

    /**
     * Inserts the claim when no row matches its number and FtPkId, that is a null or 0 id, and
     * returns true; otherwise sets the found id, updates, and returns false. A document-validation
     * row is inserted first on every call, keyed by the alternate policy number for ALT_CLAIM
     * claims and by the claim number otherwise.
     */
    private boolean saveClaim(Claim claim) {

        ClaimDataHelper claimDataHelper = new ClaimDataHelper(activity);
        boolean isNewClaim;
        Integer claimID = claimDataHelper.findClaimId(claim.getClaimNo(),claim.getFtPkId());
        String claimID1=claim.getClaimType().equals(ClaimType.ALT_CLAIM)?claim.getAltPolicyNumber():claim.getClaimNo();
        SurveyDatabaseHelper logHelper = new SurveyDatabaseHelper(activity,"log");

        logHelper.insertDocumentValidation(claimID1);

        if (claimID == null || claimID == 0) {
            claimDataHelper.insertFullClaim(claim);
            isNewClaim = true;
        } else {
            claim.setId(claimID);
            claimDataHelper.updateFullClaim(claim);// This method get the database to update the claim.
            isNewClaim = false;
        }
        return isNewClaim;
    }

    /**
     * Stores one vehicle type's performance figures from a reply into the demopref preferences. It
     * reads the first child of the first PerformanceData element, strips every % from 16 values,
     * so 85.5% is stored as 85.5, and writes each under vehicleTypeCodes[retry] plus a suffix. A
     * reply without PerformanceData, or whose first child is not an element, throws inside the try
     * and is only logged, so nothing is stored for that index.
     */
    public void savePerformanceData(Document doc, int retry) {
        try {
            Element element = (Element) doc.getElementsByTagName("PerformanceData").item(0);
            Element firstChild = (Element) element.getFirstChild();
            if (firstChild != null && firstChild.getChildNodes() != null) {
                String acs_ytd_achieved = XmlUtils.getText( firstChild, "acs_ytd_achieved_parcentage");
                acs_ytd_achieved = acs_ytd_achieved.replaceAll("%", "");
                String acs_mtd_achieved = XmlUtils.getText( firstChild, "acs_mtd_achieved_parcentage");
                acs_mtd_achieved = acs_mtd_achieved.replaceAll("%", "");
                String acs_prev_mtd_achieved = XmlUtils.getText( firstChild, "acs_prev_mtd_achieved_parc");
                acs_prev_mtd_achieved = acs_prev_mtd_achieved.replaceAll("%", "");
                String acs_prev_mtd_benchmark = XmlUtils.getText( firstChild, "acs_prev_mtd_benchmark_parc");
                acs_prev_mtd_benchmark = acs_prev_mtd_benchmark.replaceAll("%", "");


                String sih_ytd_achieved = XmlUtils.getText( firstChild, "sih_ytd_achieved_parcentage");
                sih_ytd_achieved = sih_ytd_achieved.replaceAll("%", "");
                String sih_mtd_achieved = XmlUtils.getText( firstChild, "sih_mtd_achieved_parcentage");
                sih_mtd_achieved = sih_mtd_achieved.replaceAll("%", "");
                String sih_prev_mtd_achieved = XmlUtils.getText( firstChild, "sih_prev_mtd_achieved_parc");
                sih_prev_mtd_achieved = sih_prev_mtd_achieved.replaceAll("%", "");
                String sih_prev_mtd_benchmark = XmlUtils.getText( firstChild, "sih_prev_mtd_benchmark_parc");
                sih_prev_mtd_benchmark = sih_prev_mtd_benchmark.replaceAll("%", "");


                String tat_mtd_achiv_parcentage_cl = XmlUtils.getText( firstChild, "tat_mtd_achiv_parcentage_cl");
                tat_mtd_achiv_parcentage_cl = tat_mtd_achiv_parcentage_cl.replaceAll("%", "");
                String tat_prev_mtd_achiv_parc_cl = XmlUtils.getText( firstChild, "tat_prev_mtd_achiv_parc_cl");
                tat_prev_mtd_achiv_parc_cl = tat_prev_mtd_achiv_parc_cl.replaceAll("%", "");
                String tat_ytd_achiv_parcentage_cl = XmlUtils.getText( firstChild, "tat_ytd_achiv_parcentage_cl");
                tat_ytd_achiv_parcentage_cl = tat_ytd_achiv_parcentage_cl.replaceAll("%", "");
                String tat_prev_mtd_benmk_parc_cl = XmlUtils.getText( firstChild, "tat_prev_mtd_benmk_parc_cl");
                tat_prev_mtd_benmk_parc_cl = tat_prev_mtd_benmk_parc_cl.replaceAll("%", "");

                String tat_mtd_achiv_parcentage_ncl = XmlUtils.getText( firstChild, "tat_mtd_achiv_parcentage_ncl");
                tat_mtd_achiv_parcentage_ncl = tat_mtd_achiv_parcentage_ncl.replaceAll("%", "");
                String tat_prev_mtd_achiv_parc_ncl = XmlUtils.getText( firstChild, "tat_prev_mtd_achiv_parc_ncl");
                tat_prev_mtd_achiv_parc_ncl = tat_prev_mtd_achiv_parc_ncl.replaceAll("%", "");
                String tat_ytd_achiv_parcentage_ncl = XmlUtils.getText( firstChild, "tat_ytd_achiv_parcentage_ncl");
                tat_ytd_achiv_parcentage_ncl = tat_ytd_achiv_parcentage_ncl.replaceAll("%", "");
                String tat_prev_mtd_benmk_parc_ncl = XmlUtils.getText( firstChild, "tat_prev_mtd_benmk_parc_ncl");
                tat_prev_mtd_benmk_parc_ncl = tat_prev_mtd_benmk_parc_ncl.replaceAll("%", "");

                // cache performance data
                SharedPreferences sp = activity.getSharedPreferences("demopref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Keys are the vehicle code at index retry joined with a metric suffix, so each
                // index writes its own prefixed set of 16 keys.
                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.acsSuffixes[0], acs_ytd_achieved);
                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.acsSuffixes[1], acs_mtd_achieved);
                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.acsSuffixes[2], acs_prev_mtd_achieved);
                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.acsSuffixes[3], acs_prev_mtd_benchmark);

                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.sihSuffixes[0], sih_ytd_achieved);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.sihSuffixes[1], sih_mtd_achieved);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.sihSuffixes[2], sih_prev_mtd_achieved);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.sihSuffixes[3], sih_prev_mtd_benchmark);

                // As for acs and sih, suffix 0 takes the YTD value and suffix 1 the MTD value,
                // although the tat tags are read MTD first.
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatClaimSuffixes[0], tat_ytd_achiv_parcentage_cl);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatClaimSuffixes[1], tat_mtd_achiv_parcentage_cl);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatClaimSuffixes[2], tat_prev_mtd_achiv_parc_cl);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatClaimSuffixes[3], tat_prev_mtd_benmk_parc_cl);

                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatNonClaimSuffixes[0], tat_ytd_achiv_parcentage_ncl);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatNonClaimSuffixes[1], tat_mtd_achiv_parcentage_ncl);
                editor.putString( AppConstants.vehicleTypeCodes[retry]+AppConstants.tatNonClaimSuffixes[2], tat_prev_mtd_achiv_parc_ncl);
                editor.putString(AppConstants.vehicleTypeCodes[retry]+AppConstants.tatNonClaimSuffixes[3], tat_prev_mtd_benmk_parc_ncl);

                // isPerformanceSynced is set whenever a reply is stored, for any index; commit
                // writes synchronously before the method returns.
                editor.putBoolean("isPerformanceSynced",true);
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        }

    }

    /**
     * Shows a non-cancelable Invalid Login dialog whose button opens LoginActivity with CLEAR_TASK
     * and NEW_TASK, so the existing task is cleared and the user cannot go back to the current
     * screens. Called after a 401 has wiped the stored credentials.
     */
    public void showInvalidLoginDialog(){
        try{
            final Dialog dialog = new Dialog(activity,R.style.dialogBoxTheme);
            dialog.setContentView(R.layout.dialog_message);
            TextView textView = (TextView) dialog.findViewById(R.id.textViewMessage);
            String invalidLogin = "Invalid Login";

            textView.setText(invalidLogin);
            Button button = (Button) dialog.findViewById(R.id.buttonOk);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(loginIntent);

                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception ex)
        {
            ex.printStackTrace();

            ErrorLogger2.getInstance().logException(ex);

        }

    }

    /**
     * Ends a failed performance request: refreshes the session time and hides the progress. No
     * message is shown here; the network toast comes from fetchPerformance's onFailure before it
     * calls this.
     */
    @Override
    public void handleError(Throwable throwable) {

        // Time save
        CryptoUtils.saveSessionTime(activity);
        ProgressHelper.getInstance().hideProgress(activity);
    }

    /**
     * Handles one performance reply. The body is parsed as XML, the last StatusCode element
     * decides the status, and the figures are saved under the current retryCount whatever the
     * status. Status 1 requests the next vehicle type until index 2 is done, and status 0 hides
     * the progress and shows the server's message or a generic error.
     */
    @Override
    public void handleResponse(Response response) {
        // Time save
        CryptoUtils.saveSessionTime(activity);
        // The call is declared as Call<String>, so the body is cast to String.
        String strResult = (String)response.body();
        XmlParser  mXmlParser = new XmlParser();
        Document doc = mXmlParser.parse(strResult);

        ErrorData errorData = XmlUtils.parseStatus(doc);
        String status = "0";
        NodeList itemStatus = doc.getElementsByTagName("StatusCode");
        Log.i("TAG", "status list " + itemStatus.toString());
        // Later StatusCode elements overwrite earlier ones: 1 then 0 leaves status 0. An element
        // with no children counts as 0.
        for (int i = 0; i < itemStatus.getLength(); i++) {
            Element Leader = (Element) itemStatus.item(i);
            if (Leader.getChildNodes().getLength() > 0) {
                status = Leader.getChildNodes().item(0).getNodeValue().toString();
                Log.d("StatusCode=", status);
            } else {
                status = "0";
            }
        }

        // Saved under this reply's index, before a retry below moves retryCount on.
        savePerformanceData(doc, retryCount);

        if (status.equals("1")) {
            // Started at 0, the chain runs 0, 1, 2: replies at 0 and 1 fetch the next index, and
            // the reply at 2 hides the progress.
            if (this.retryCount < 2) {
                fetchPerformance(retryCount + 1);
            } else {
                ProgressHelper.getInstance().hideProgress(activity);
            }
        } else if (status.equals("0")) {
            ProgressHelper.getInstance().hideProgress(activity);
            // A non-empty message from parseStatus is preferred; a missing or empty one falls back
            // to the generic error string.
            if (errorData != null && errorData.getMessage() != null && errorData.getMessage().length() > 0) {
                showMessage(errorData.getMessage());
            } else {
                showMessage(activity.getString(R.string.error_generic));
            }
        }

    }

    /**
     * Requests performance figures for AppConstants.vehicleTypes[retryCount] and the saved user.
     * The call runs asynchronously, with the reply handled by handleResponse and failures by
     * handleError.
     */
    public void fetchPerformance(final int retryCount) {
        CryptoUtils.checkSessionTimeout(activity);
        DeviceUtils deviceUtils = new DeviceUtils();
        userId = deviceUtils.getSavedUserId(activity);
        String vehicleType = AppConstants.vehicleTypes[retryCount];
        String urlToCall = String.format("https://api.example/mobile/agent.svc/GetMyPerformance/%s/%s", userId,vehicleType);
        // Only spaces are encoded: a vehicle type a b becomes a%20b in the path.
        urlToCall = urlToCall.replaceAll(" ", "%20");

        // Set before enqueueing so handleResponse and savePerformanceData use this request's
        // index; the parameter shadows the field, hence this.
        this.retryCount = retryCount;
        APIInterface api = ApiClient.getInstance().createWebsiteApi("","",false,activity);
        Log.e("URLper",urlToCall);
        Call<String> call = api.getMyPerformance(urlToCall);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // IOException covers network failures such as no connection, which get a toast;
                // every failure then goes to handleError.
                if( t instanceof IOException){

                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                }
                handleError(t);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);

            }
        });


    }


    /**
     * Posts an XML request with the encrypted user id, then stores each returned assigned claim
     * while a non-cancelable progress dialog is shown. Claims are parsed and saved on a background
     * thread, after which the main thread passes claimNumbers to deleteClaimsNotIn, refreshes the
     * workbench count and dismisses the dialog. A 401 clears the saved credentials and shows the
     * invalid login dialog.
     */
    public void fetchAssignedClaims()
    {
        DeviceUtils deviceUtils = new DeviceUtils();
        userId = deviceUtils.getSavedUserId(activity);
        password=deviceUtils.getSavedPassword(activity);

        String assigneddata= null;
        try {
            // The user id is encrypted by CryptoUtils before it is placed inside the UserId
            // element.
            assigneddata = "<n0:AssignedTaskSearchRequest xmlns:n0=\"http://schemas.example.com/ILModel\">\n" +
                    "   <n0:UserId>" +
                    CryptoUtils.encryptString(userId,activity)+
                    "</n0:UserId>\n" +
                    "</n0:AssignedTaskSearchRequest>";


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("assigneddata",assigneddata);

        CryptoUtils.checkSessionTimeout(activity);


        // The dialog is shown through runOnUiThread and later dismissed from the Retrofit
        // callbacks or the main-thread handler.
        final ProgressDialog dialog = new ProgressDialog(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setMax(100);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Please wait...");
                dialog.show();


            }

        });
        final ProgressDialog finalDialog = dialog;





        // The request body is the XML string sent with the application/xml media type.
        Call<String> call = ApiClient.getInstance().createMobileApi(activity,false).assignedClaim(
                RequestBody.create(MediaType.parse("application/xml"), assigneddata));
        call.enqueue(new Callback() {

            String status = "0";
            ErrorData errorData = null;
            @Override
            public void onFailure(Call call, Throwable t) {

                ProgressHelper.getInstance().hideProgress(activity);
                Log.e("pleasecheck2",t.getMessage());
                finalDialog.dismiss();
                // On a 401, or an Unauthorized message, the LoginDetails and Pass tables are
                // emptied and the saved userid and password preferences blanked before the invalid
                // login dialog appears.
                if(t instanceof HttpResponseException)
                {
                    HttpResponseException httpEx = (HttpResponseException)t;
                    if(httpEx.getStatusCode() ==401 || httpEx.getLocalizedMessage().equals("Unauthorized")){
                        SurveyDatabaseHelper surveyDatabaseHelper = new SurveyDatabaseHelper(activity,"Validations");
                        surveyDatabaseHelper.deleteFromTable("LoginDetails");
                        surveyDatabaseHelper.deleteFromTable("Pass");
                        SharedPreferences sp = activity.getSharedPreferences("demopref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("password","");
                        editor.putString("userid","");
                        editor.commit();
                        showInvalidLoginDialog();
                    }

                }else if( t instanceof IOException){

                    // Network failures get a toast and nothing else.
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                }else{
                    if(errorData!=null)
                    {
                        showMessage(activity.getString(R.string.error_server));
                    }


                }

            }

            @Override
            public void onResponse(Call call, Response response) {

                Log.e("pleasecheck",String.valueOf(response.code()));


                // Only successful HTTP responses are parsed; any other code just dismisses the
                // dialog.
                if(response.isSuccessful())
                {
                    CryptoUtils.saveSessionTime(activity);

                    try
                    {
                        String strResult = (String)response.body();
                        XmlParser mXmlParser = new XmlParser();
                        Document doc = mXmlParser.parse(strResult);

                        // status ends as the text of the last StatusCode element, as in
                        // handleResponse.
                        NodeList itemStatus = doc.getElementsByTagName("StatusCode");

                        if(itemStatus != null)
                        {
                            for (int i = 0; i < itemStatus.getLength(); i++)
                            {
                                Element Leader = (Element) itemStatus.item(i);
                                if(Leader.getChildNodes().getLength()>0)
                                {
                                    status = Leader.getChildNodes().item(0).getNodeValue().toString();
                                }
                                else status = "0";
                            }
                        }

                        // Claims are the children of the first child of the first AssignedClaims
                        // element. A reply without AssignedClaims throws here and is caught below,
                        // which dismisses the dialog.
                        Node nodes = (Element) ((Element) doc.getElementsByTagName("AssignedClaims").item(0)).getFirstChild();
                        if(nodes!=null && nodes.getChildNodes()!=null && nodes.getChildNodes().getLength() > 0) {
                            final NodeList finalNode = nodes.getChildNodes();
                            // Parsing and database writes run on a new single-thread executor so
                            // the main thread stays free; the handler posts the final steps back
                            // to the main looper.
                            Executor myExecutor = Executors.newSingleThreadExecutor();
                            final Handler handler = new Handler(Looper.getMainLooper());

                            myExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < finalNode.getLength(); i++) {
                                        Element Leader = (Element) finalNode.item(i);
                                        // Each claim element gets a fresh Claim marked
                                        // ASSIGNED_CLAIM before parseClaim fills it.
                                        Claim c1 = new Claim();
                                        c1.setClaimType(ClaimType.ASSIGNED_CLAIM);
                                        c1 = parseClaim(Leader, c1);

                                        // Claims with FtPkId 0 are skipped; parseClaim sets it
                                        // only for a non-zero PolicyId.
                                        if (c1 == null || c1.getFtPkId() == 0)
                                            continue;
                                        // If claim is locked on server then no need to download and show again so we can skip todownload and show it.
                                        if (!c1.isSurveyDone())
                                            saveClaim(c1);
                                    }
                                    // Posted after the loop, so the final steps run once every
                                    // claim element in this reply has been handled.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // deleteClaimsNotIn receives every number collected by
                                            // parseClaim, including survey-done claims that were
                                            // not saved in this run.
                                            new ClaimDataHelper(activity).deleteClaimsNotIn(claimNumbers);
                                            ((MainActivity) activity).refreshWorkbenchCount();
                                            ProgressHelper.getInstance().hideProgress(activity);
                                            finalDialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            // An empty AssignedClaims wrapper dismisses the dialog without calling
                            // deleteClaimsNotIn, so local claims are kept.
                            finalDialog.dismiss();
                        }
                    }
                    catch (Exception e) {
                        // A parse failure on the main thread only prints the trace and dismisses
                        // the dialog.
                        e.printStackTrace();
                        finalDialog.dismiss();
                    }

                }
                else {
                    finalDialog.dismiss();
                }


            }
        });



    }


}
