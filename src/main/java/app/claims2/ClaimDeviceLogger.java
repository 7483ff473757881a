/*
 * Builds an XML log record of one service call (claim number, encrypted user id, method, status,
 * URL, request text and response text) and posts it to a logging endpoint through Retrofit.
 * sendLog and sendNonCashLessLog take the original Retrofit response or exception, and once the
 * log post finishes, whether it succeeded or failed, they hand that original outcome to the
 * ResponseCallback. sendLogWithListener does the same with a plain response string and a
 * ResultListener. The constructor used decides which of these two targets is set: the two-argument
 * constructor goes with the first two methods, and the three-argument constructor goes with
 * sendLogWithListener.
 */
package app.claims2;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import app.claims.ApiClient;
import com.minolia.ottobuddy.APIHelper.APIInterface;
import app.util.CryptoUtils;
import app.callback.ResponseCallback;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
*
* Sends log details to the server.
* */

public class ClaimDeviceLogger {
    Activity activity;
    /**
     * Read only by sendLogWithListener. When true, the activity is passed to createLoginApi; when
     * false, null is passed.
     */
    boolean showProgress;
    /**
     * Set only by the three-argument constructor and used only by sendLogWithListener.
     */
    ResultListener listener;
    /**
     * Set only by the two-argument constructor; sendLog and sendNonCashLessLog report through it.
     */
    ResponseCallback callback;

    /**
     * Leaves callback null, so an instance built this way suits only sendLogWithListener.
     */
    public ClaimDeviceLogger (boolean showProgress, Activity activity, ResultListener listener){
        this.showProgress = showProgress;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Either response or servicesException must be non-null, because the RESPONSE element falls
     * back to the exception's message when response is null. status is written into the record as
     * given; DeviceDetailsSender passes 1 for a reply and 0 for a transport failure.
     */
    public void sendLog(String claimNumber, String userId, String method, int status, String url, String requestBody, Response response, Throwable servicesException){

        String data = "";
        String resString = "";
        if(response == null){
            resString = servicesException.getMessage();
        } else {
            resString = (String) response.body();
        }
        // Values are concatenated without XML escaping. If encryption throws, data stays empty and
        // an empty body is still posted.
        try {
            data = "<Claims><CLAIM_NUMBER>"+claimNumber+"</CLAIM_NUMBER>" +
                    "    <USER_ID>"+ CryptoUtils.encryptString(userId, activity)+"</USER_ID>" +
                    "    <METHOD>"+method+"</METHOD>" +
                    "    <STATUS>"+status+"</STATUS>" +
                    "    <Url>"+url+"</Url>" +
                    "    <REQUEST>"+requestBody+"</REQUEST>" +
                    "    <RESPONSE>"+resString+"</RESPONSE>" +
                    "</Claims>";
        } catch (Exception e){
            e.printStackTrace();
        }
        // Writes the whole record, including the request and response text, to logcat under the
        // tag deviceinfo.
        Log.e("deviceinfo", data);
        CryptoUtils.checkSessionTimeout(activity);
        RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
        APIInterface api = ApiClient.getInstance().createMobileApi(activity, false);
        Call< String > logCall = api.sendLogToODBServer(xmlBody);
        // The log post is asynchronous, and the caller's callback fires only from inside this
        // Callback, so the original outcome reaches the caller after the log request completes.
        logCall.enqueue(new Callback< String >() {

            @Override
            public void onResponse(Call< String > call, Response< String > logResponse) {
                // logResponse is only logged; its success or failure does not change what is
                // forwarded below.
                Log.e("deviceinfo", String.valueOf(logResponse));
                try {
                    // Forwarding is keyed on the original response, not on logResponse. A null
                    // response means the wrapped call failed, so its exception goes to
                    // handleError.
                    if(response == null) {
                        callback.handleError(servicesException);
                    } else {
                        callback.handleResponse(response);
                    }
                } catch (Exception e){
                    // Exceptions thrown by the caller's callback are caught and logged here
                    // instead of escaping onResponse.
                    Log.e("deviceinfo error",e.getLocalizedMessage());
                }
            }



            @Override
            public void onFailure(Call< String > call, Throwable t) {
                // The original outcome is still forwarded when the log post itself fails, so a
                // logging outage does not swallow the caller's result.
                if(response == null) {
                    callback.handleError(servicesException);
                } else {
                    callback.handleResponse(response);
                }
                // Only I/O failures of the log post raise the connectivity toast; other failures
                // are silent here.
                if(t instanceof IOException) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds the same record and forwards the outcome the same way as sendLog, but posts through
     * the scalar API client to the non-cashless endpoint and writes no logcat line.
     */
    public void sendNonCashLessLog(String claimNumber, String userId, String method, int status, String url, String requestBody, Response response, Throwable servicesException){

        String data = "";
        String resString = "";
        if(response == null){
            resString = servicesException.getMessage();
        } else {
            resString = (String) response.body();
        }
        try {
            data = "<Claims><CLAIM_NUMBER>"+claimNumber+"</CLAIM_NUMBER>" +
                    "    <USER_ID>"+ CryptoUtils.encryptString(userId, activity)+"</USER_ID>" +
                    "    <METHOD>"+method+"</METHOD>" +
                    "    <STATUS>"+status+"</STATUS>" +
                    "    <Url>"+url+"</Url>" +
                    "    <REQUEST>"+requestBody+"</REQUEST>" +
                    "    <RESPONSE>"+resString+"</RESPONSE>" +
                    "</Claims>";
        } catch (Exception e){
            e.printStackTrace();
        }
        CryptoUtils.checkSessionTimeout(activity);
        RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
        APIInterface api = ApiClient.getInstance().createScalarApi(activity, false);
        Call< String > logCall = api.sendLogToODBServerNonCashLess(xmlBody);
        logCall.enqueue(new Callback< String >() {

            @Override
            public void onResponse(Call< String > call, Response< String > logResponse) {
                // Unlike sendLog, an exception thrown by the callback here propagates out of
                // onResponse.
                if(response == null) {
                    callback.handleError(servicesException);
                } else {
                    callback.handleResponse(response);
                }
            }

            @Override
            public void onFailure(Call< String > call, Throwable t) {
                if(response == null) {
                    callback.handleError(servicesException);
                } else {
                    callback.handleResponse(response);
                }
                if(t instanceof IOException) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * response is already text here. The literal string "null", in any letter case, marks a failed
     * call and sends servicesException to listener.onError with an empty message; for example,
     * String.valueOf of a null body yields "null" and takes the error path.
     */
    public void sendLogWithListener(String claimNumber, String userId, String method, int status, String url, String requestBody, String response, Throwable servicesException){
        String data = "";

        try {
            data = "<Claims><CLAIM_NUMBER>"+claimNumber+"</CLAIM_NUMBER>" +
                    "    <USER_ID>"+ CryptoUtils.encryptString(userId, activity)+"</USER_ID>" +
                    "    <METHOD>"+method+"</METHOD>" +
                    "    <STATUS>"+status+"</STATUS>" +
                    "    <Url>"+url+"</Url>" +
                    "    <REQUEST>"+requestBody+"</REQUEST>" +
                    "    <RESPONSE>"+response+"</RESPONSE>" +
            "</Claims>";
        } catch (Exception e){
            e.printStackTrace();
        }
        CryptoUtils.checkSessionTimeout(activity);
        RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);

        APIInterface api;
        // The base URL is the same in both branches; only the activity argument differs.
        if(showProgress)
            api = ApiClient.getInstance().createLoginApi("https://mobile-services.example/MobileServices/", false, activity);
        else
            api = ApiClient.getInstance().createLoginApi("https://mobile-services.example/MobileServices/", false, null);

        // Same endpoint method as sendLog, but called on the login API client built above.
        Call< String > logCall = api.sendLogToODBServer(xmlBody);
        logCall.enqueue(new Callback< String >() {

            @Override
            public void onResponse(Call< String > call, Response< String > logResponse) {
                try {
                    // The listener's outcome depends only on the response text passed in, not on
                    // whether the log post succeeded.
                    if(response.equalsIgnoreCase("null")) {
                        listener.onError(servicesException, "");
                    } else {
                        listener.onSuccess(response);
                    }
                } catch (Exception e){
                    Log.e("deviceinfo error 2",e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call< String > call, Throwable t) {
                if(response.equalsIgnoreCase("null")) {
                    listener.onError(servicesException, "");
                } else {
                    listener.onSuccess(response);
                }
                if(t instanceof IOException) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Receiver for sendLogWithListener: onSuccess gets the original response text, and onError
     * gets the original exception with an empty message.
     */
    public interface ResultListener {
        void onSuccess(String response);
        void onError(Throwable e, String message);
    }

    /**
     * Constructor for sendLog and sendNonCashLessLog; it leaves listener null and showProgress
     * false.
     */
    public ClaimDeviceLogger(Activity activity, ResponseCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

}
