package app.claims;

import xml.XmlParser;
import xml.XmlUtils;

import app.util.CryptoUtils;
import app.util.DeviceUtils;

import exceptions.NoInternetException;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.minolia.ottobuddy.APIHelper.APIInterface;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import q4.A_2;
import q4.B_2;
import q4.C_2;
import q4.s_2;
import q4.u_2;
import q4.v_2;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds authentication headers to outgoing requests and refreshes the stored token after a 401
 * reply.
 */
public class AuthInterceptor implements u_2 {
    private Context context;
    private boolean interceptAuth = false;
    private boolean debugMode = false;
    private boolean useMobileToken, useOtpToken;

    public AuthInterceptor(Context context, boolean interceptAuth, boolean debugMode, boolean useMobileToken,
                           boolean useOtpToken) {
        this.context = context;
        this.interceptAuth = interceptAuth;
        this.debugMode = debugMode;
        this.useMobileToken = useMobileToken;
        this.useOtpToken = useOtpToken;
    }

    private String getAuthToken(Context context) {
        String oldMyToken = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("authToken", "");
        return oldMyToken;
    }

    private String getOtpToken(Context context) {
        String oldMyToken = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("authOTPToken", "");
        return oldMyToken;
    }

    private String buildEncryptedAuth(boolean useOtpToken) {
        String encryQuery = null;

        if (useOtpToken) {
            String username = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("mobile", "");
            try {
                encryQuery = CryptoUtils.encryptString(username, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            String username = getUserId(context, true);
            String password = getPassword(context);
            // Credentials are joined with "|" before encryption, so the receiver is expected to
            // split on that character.
            String attachment = username + "|" + password;
            try {
                encryQuery = CryptoUtils.encryptString(attachment, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return encryQuery;
    }

    private void refreshToken(u_2.a_2 chain, String requestPath, String reqBody) {
        String strResponse = null;
        try {
            strResponse = XmlUtils.buildTokenRequest(reqBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
        B_2 fbody = B_2.create(v_2.d("application/xml"), strResponse);
        APIInterface apiService = ApiClient.getInstance().createMobileApiWithAuth(context, true, true);
        Call<String> call = null;
        Response<String> response = null;
        Document claimDetails = null;

        try {
            call = apiService.getAuthorizationToken(fbody, requestPath);
            response = call.execute();
            // On a failed token request the stored tokens are left unchanged and no retry happens.
            if (!response.isSuccessful()) return;
            claimDetails = new XmlParser().parse(response.body());
            Element aResponse = claimDetails.getDocumentElement();
            String authToken = XmlUtils.getTagValue(aResponse, "token");

            SharedPreferences sharedPreferences = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The request path picks which stored token is replaced, and after a refresh the
            // interceptor leaves mobile-token mode for all later requests.
            if (requestPath.contains("GenerateAccessTokenForSubmitWithOTP")) {
                editor.putString("authOTPToken", authToken);
                useOtpToken = true;
            } else {
                editor.putString("authToken", authToken);
            }

            editor.commit();
            useMobileToken = false;

            // retry the original request with the new token
            try {
                chain.d(chain.request());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getUserId(Context context, boolean isBasicAuth) {
        String decryUserName = "";
        try {
            SharedPreferences claimPrefs = null;
            claimPrefs = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
            if (isBasicAuth)
                decryUserName = claimPrefs.getString("basic_userid", "");
            else
                decryUserName = claimPrefs.getString("userid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryUserName;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public C_2 a(u_2.a_2 chain) throws IOException {
        C_2 response = null;
        try {
            s_2 request;
            // No network throws before any request is built; the second online check returns null
            // and shows a message instead of throwing.
            if (isNetworkAvailable(context) == false) {
                throw new NoInternetException();
            }
            if (DeviceUtils.isNetworkAvailable(context)) {

                String clmsGenDocWSPath = "https://dms.insurer.example/GenericDMS/".toLowerCase();
                String s3AuthPath = "/api/MotorS3Bucket".toLowerCase();
                A_2 originalRequest = chain.request();
                String requestPath = originalRequest.h().toString();

                // Requests to the document service skip the login headers; only its S3 path gets a
                // bearer token from the stored value.
                if (!(requestPath.toLowerCase().contains(clmsGenDocWSPath))) {
                    if (!interceptAuth
                            || requestPath.toLowerCase().contains("DownloadPhotoService.svc".toLowerCase())
                            || requestPath.toLowerCase().contains("/UpdateDataNewV1".toLowerCase())) {
                        originalRequest = originalRequest.g().b();
                    } else {
                        // While the mobile token mode is on, the assigned-claims service is sent
                        // the encrypted mobile number, all other services the encrypted basic user
                        // id and password.
                        if (useMobileToken) {
                            if (requestPath.toLowerCase().contains("AssignedClaimsServiceNew.svc".toLowerCase()))
                                useOtpToken = true;
                            else
                                useOtpToken = false;

                            request = originalRequest.d().f().a("Authorization", buildEncryptedAuth(useOtpToken)).d();
                        } else {
                            if (useOtpToken)
                                request = originalRequest.d().f().a("TokenAuthorization", getOtpToken(context)).d();
                            else
                                request = originalRequest.d().f().a("TokenAuthorization", getAuthToken(context)).d();
                        }

                        Log.e("TAG", "authorization header set");
                        originalRequest = originalRequest.g().d(request).b();
                    }
                } else {
                    if (requestPath.toLowerCase().contains(s3AuthPath)) {
                        String s3AuthToken = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("MYTOKEN", null);
                        request = originalRequest.d().f().a("Authorization", "Bearer " + s3AuthToken).d();
                        originalRequest = originalRequest.g().d(request).b();
                    } else {
                        originalRequest = originalRequest.g().b();
                    }
                }

                response = chain.d(originalRequest);
                // on 401 fetch a fresh token, except for document service calls
                if (!useMobileToken) {
                    if (response.d() == 401 && !(requestPath.toLowerCase().contains(clmsGenDocWSPath))) {
                        if (useOtpToken == true) {
                            String username = null;
                            SharedPreferences claimPrefs = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
                            try {
                                username = CryptoUtils.encryptString(claimPrefs.getString("mobile", ""), context);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            refreshToken(chain, "SendOTP.svc/GenerateAccessTokenForSubmitWithOTP", username);
                        } else {
                            refreshToken(chain, "UserLoginServiceNew.svc/GenerateAccessToken", getUserId(context, false));
                        }
                    } else {
                        response.d();
                    }
                }

            } else {
                Toast.makeText(context, "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception ex) {
            throw ex;
        }
        return response;
    }

    protected String getPassword(Context context) {
        String decryPassword = "";
        decryPassword = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("basic_password", "");
        return decryPassword;
    }
}
