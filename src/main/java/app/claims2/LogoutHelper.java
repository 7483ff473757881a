/*
 * Sends the user to the login screen and asks the server to deactivate the access token. logout
 * calls exitToLogin before any network work. It then picks an endpoint and payload by logout type,
 * wraps the payload in request XML and posts it. The callbacks only hide the progress indicator
 * and, on an error status, show the error body in a toast. exitToLogin may clear stored claims,
 * then finishes the current activity with no animation and starts LoginActivity.
 */
package app.claims2;

import app.claims.ApiClient;
import app.claims.ClaimFileManager;
import app.claims.ProgressHelper;
import app.peltatro.XmlUtils;
import app.util.CryptoUtils;

import app.peltatro.XmlParser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.minolia.ottobuddy.APIHelper.APIInterface;
import com.minolia.ottobuddy.view.LoginActivity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutHelper implements  ClaimDeviceLogger.ResultListener {

    Activity activity;

    public LogoutHelper(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onError(Throwable cause, String request) {

    }

    /**
     * Sends the server request to deactivate the access token while returning to the login screen.
     * exitToLogin runs once, right away, so the screen change never waits for the network.
     */
    public void logout(String logoutType, int from) {
        exitToLogin(from);
        String logoutUrl = "";
        SharedPreferences sharedPreferences;
        String data = "";
        // Same "demopref" preferences that ValidationFetcher clears userid and password from on a
        // 401.
        sharedPreferences = activity.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        // "LogOut", in any letter case, sends the saved user id to the token endpoint. Any other
        // type sends the encrypted mobile number to the OTP endpoint. If encryption throws, data
        // stays empty and the request is still sent.
        if (logoutType.equalsIgnoreCase("LogOut")) {
            data = sharedPreferences.getString("userid", "");
            Log.d("logoutuserid",data);
            logoutUrl = "UserLoginServiceNew.svc/DeactivateAccessToken";
        } else {
            logoutUrl = "SendOTP.svc/DeactivateAccessTokenForSubmitWithOTP";
            try {
                Log.d("mobilelogout","");
                data = CryptoUtils.encryptString(sharedPreferences.getString("mobile", ""), activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String body = null;
        try {
            body = XmlUtils.buildRequestXml(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/xml"), body);
        APIInterface apiInterfaceMobile = ApiClient.getInstance().createMobileApiWithAuth(activity, true, true);
        // Copied to a local that is never reassigned so the anonymous callback can read it.
        String finalLogoutUrl = logoutUrl;
        Log.e("logoutrequest", body);
        apiInterfaceMobile.logOutAndDeactivateAccess(requestFile, logoutUrl).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A failure only hides the progress indicator; no message is shown, because the
                // screen has already moved to login.
                ProgressHelper.getInstance().hideProgress(activity);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.e("logout", finalLogoutUrl);
                Log.e("logoutrequest", String.valueOf(response.code()));
                Log.e("logoutrequest", String.valueOf(response.body()));
                try {
                    ProgressHelper.getInstance().hideProgress(activity);
                    if (response.isSuccessful()) {
                        XmlParser xmlParser = new XmlParser();
                        // A reply that does not parse throws into the catch, which hides the
                        // progress indicator again.
                        Document doc = xmlParser.parse((String) response.body());
                        XmlUtils.getText(doc.getDocumentElement(), "Message");
                    } else {
                        Toast.makeText(activity, response.errorBody().toString(), Toast.LENGTH_SHORT).show();
                        Log.d("logouterror", response.errorBody().toString());

                    }
                } catch (Exception e) {
                    ProgressHelper.getInstance().hideProgress(activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public void exitAfterLogout(String from,int to){
        // Ends at the login screen through the same path as logout, with the second argument
        // deciding whether claims are cleared.
        exitToLogin(to);
    }

    public void exitToLogin(int from) {
        // Only 0 wipes all saved claims. For example, exitToLogin(1) keeps them.
        if(from == 0){
            new ClaimFileManager(activity).clearAllClaims();
        }
        activity.finish();
        // Passing 0 for both animations closes the screen with no transition.
        activity.overridePendingTransition(0, 0);
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
