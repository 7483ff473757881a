/*
 * Collects device and location details for an agent, posts them as XML through the mobile API, and
 * routes the reply or failure through ClaimDeviceLogger. ClaimDeviceLogger logs the exchange and
 * then calls this class back as its ResponseCallback. handleResponse parses the reply's status
 * into parsedStatus. For an HttpResponseException with code 401 or message "Unauthorized",
 * handleError clears the stored login details and the saved user id and password.
 * sendDeviceDetails replaces agentId with its encrypted form, so a second call on the same
 * instance would encrypt the already encrypted value.
 */
package app.claims2;

import app.peltatro.XmlParser;
import app.peltatro.XmlUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.claims.ApiClient;
import com.minolia.ottobuddy.APIHelper.APIInterface;
import app.claims.ProgressHelper;
import app.claim.data.SurveyDatabaseHelper;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.GpsLocationService;
import app.callback.ResponseCallback;
import app.logging.ErrorData;
import logging.ErrorLogger2;

/*
*
* Sends the agent's device details to the server.
* */

public class DeviceDetailsSender implements ResponseCallback{
    Activity activity;
    String userId;
    String agentId;
    /**
     * These stay 0.0 when no location is available, and 0.0 is then sent.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    String deviceSubType;
    String appType;
    /**
     * Filled by handleResponse from a successful reply; null until then.
     */
    ErrorData parsedStatus = null;

    public DeviceDetailsSender(String agentId, String deviceSubType,String appType, Activity activity){
        this.agentId = agentId;
        this.deviceSubType = deviceSubType;
        this.appType = appType;
        this.activity = activity;

    }

    public void sendDeviceDetails(){

        // One Calendar instant is formatted three times, so LASTLOGINDATE, CREATEDDATE and
        // MODIFIEDDATE are identical, in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        GpsLocationService gpsLocationService = new GpsLocationService(activity);
        if (gpsLocationService.isLocationAvailable()) {
            latitude = gpsLocationService.getLatitude();
            longitude = gpsLocationService.getLongitude();
        }
        CryptoUtils.checkSessionTimeout(activity);
        try {
            // userId keeps the plain id for the log record, which encrypts it itself; agentId is
            // overwritten with the encrypted id sent as UserID. If encryption throws, the plain id
            // stays in agentId and is sent.
            userId = agentId;
            agentId = CryptoUtils.encryptString(agentId, activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Values are not XML-escaped.
        String data = "<AgentCovernotesResponse><UserID>"+agentId+"</UserID>" +
                "<DEVICEID>"+ Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID)+"</DEVICEID><IMEINO1>"+ DeviceUtils.getDeviceId(activity)+"</IMEINO1>" +
                "<IMEINO2></IMEINO2><DEVICETOKEN ></DEVICETOKEN ><ISLOGGEDIN>true</ISLOGGEDIN>" +
                "<LASTLOGINDATE>"+ df.format(cal.getTime())+"</LASTLOGINDATE>" +
                "<PLATFORM>Android</PLATFORM><ISDEVICEACTIVE>true</ISDEVICEACTIVE>" +
                "<DEVICEOSVERSION>"+android.os.Build.VERSION.RELEASE+"</DEVICEOSVERSION>" +
                "<APPVERSION>"+ DeviceUtils.getAppVersionName(activity)+"</APPVERSION>" +
                "<MANUFACTURER>"+android.os.Build.MANUFACTURER+"</MANUFACTURER>" +
                "<MODEL>"+android.os.Build.MODEL+"</MODEL><PRODUCT>"+ Build.PRODUCT +"</PRODUCT>" +
                "<DEVICESUBTYPE>"+deviceSubType+"</DEVICESUBTYPE>" +
                "<BRAND>"+android.os.Build.BRAND+"</BRAND>" +
                "<HARDWARE>"+android.os.Build.HARDWARE+"</HARDWARE>" +
                "<CREATEDDATE>"+ df.format(cal.getTime())+"</CREATEDDATE>" +
                "<MODIFIEDDATE>"+df.format(cal.getTime())+"</MODIFIEDDATE>" +
                "<Longitude>"+longitude+"</Longitude><Latitude>"+latitude+"</Latitude>" +
                "<APPTYPE>"+appType+"</APPTYPE></AgentCovernotesResponse>";


        // The body has empty IMEINO2 and DEVICETOKEN elements, and ISLOGGEDIN and ISDEVICEACTIVE
        // are fixed to true.
        RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
        APIInterface api = ApiClient.getInstance().createMobileApi(activity, false);
        Call< String > detailsCall = api.getDeviceDeatils(xmlBody);
        detailsCall.enqueue(new Callback< String >() {

            @Override
            public void onResponse(Call< String > call, Response< String > response) {

                 // Any HTTP reply, including an error code, is logged with status 1 and the
                 // Response object. ClaimDeviceLogger passes it to handleResponse after its own
                 // post completes.
                 new ClaimDeviceLogger(activity, DeviceDetailsSender.this).sendLog("",
                         userId, "AND_GetAgentDeviceDetails", 1, call.request().url().toString(),
                         data, response, null );

            }

            @Override
            public void onFailure(Call< String > call, Throwable t) {

                // A transport failure is logged with status 0 and the throwable, which later
                // reaches handleError. The toast below appears at once, without waiting for the
                // log post.
                new ClaimDeviceLogger(activity, DeviceDetailsSender.this).sendLog("",
                        userId, "AND_GetAgentDeviceDetails", 0, call.request().url().toString(),
                        data, null, t );
                if(t instanceof IOException) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    /**
     * Called by ClaimDeviceLogger with the original failure. It hides the progress first, then
     * checks for an unauthorized error.
     */
    @Override
    public void handleError(Throwable error) {

        try {

            ProgressHelper.getInstance().hideProgress(activity);
            CryptoUtils.checkSessionTimeout(activity);

            // Clears the stored credentials on unauthorized access
            try {
                if (error instanceof HttpResponseException) {
                    HttpResponseException httpException = (HttpResponseException) error;
                    // Either a 401 status or the exact message "Unauthorized" triggers the wipe:
                    // the LoginDetails and Pass tables of the "Validations" store are emptied, and
                    // the saved password and userid are blanked, with commit writing them
                    // synchronously.
                    if(httpException.getStatusCode()==401 || httpException.getLocalizedMessage().equals("Unauthorized")) {
                        SurveyDatabaseHelper databaseHelper = new SurveyDatabaseHelper(activity, "Validations");
                        databaseHelper.deleteFromTable("LoginDetails");
                        databaseHelper.deleteFromTable("Pass");
                        SharedPreferences pref = activity.getSharedPreferences("demopref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEdit = pref.edit();
                        prefEdit.putString("password", "");
                        prefEdit.putString("userid", "");
                        prefEdit.commit();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                ErrorLogger2.getInstance().logException(e);
            }


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-2xx reply is ignored apart from hiding the progress. For a 2xx reply, the body text is
     * parsed and parseStatus stores its result in parsedStatus; a parse error is printed and
     * leaves the previous parsedStatus in place.
     */
    @Override
    public void handleResponse(Response response) {

        try {
            ProgressHelper.getInstance().hideProgress(activity);
            CryptoUtils.checkSessionTimeout(activity);
            if(response.isSuccessful()){

                XmlParser parser = new XmlParser();
                Document doc = parser.parse(response.body().toString());
                parsedStatus = XmlUtils.parseStatus(doc);
                String code = XmlUtils.getText(doc.getDocumentElement(), "StatusCode");
                String message = XmlUtils.getText(doc.getDocumentElement(), "StatusMessage");
                String type = XmlUtils.getText(doc.getDocumentElement(), "StatusType");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
