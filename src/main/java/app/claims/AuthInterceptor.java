/*
 * An OkHttp interceptor that attaches credentials to outgoing calls and, on a 401, fetches a fresh
 * token and replays the call once. Calls to the document-service host get a bearer token only on
 * the S3 path. Other calls, when interception is on and the path is not excluded, get either an
 * encrypted Authorization header (mobile-token mode) or a stored TokenAuthorization token. The
 * mode flags useMobileToken and useOtpToken are instance state that both intercept and
 * refreshToken change, so one instance's behaviour shifts across calls. All stored values come
 * from one private preferences file.
 */
package app.claims;

import app.peltatro.XmlParser;
import app.peltatro.XmlUtils;

import app.util.CryptoUtils;
import app.util.DeviceUtils;

import exceptions.NoInternetException;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.minolia.ottobuddy.APIHelper.APIInterface;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AuthInterceptor implements Interceptor {
    private Context context;
    private boolean interceptAuth = false;
    private boolean debugMode = false;
    /**
     * Mutable mode flags shared across calls. intercept resets useOtpToken on each request while
     * useMobileToken is on. A successful refresh clears useMobileToken and may set useOtpToken.
     */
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
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("authToken", "");
    }

    private String getOtpToken(Context context) {
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("authOTPToken", "");
    }

    /**
     * In OTP mode the stored mobile number is encrypted. Otherwise the basic-auth user id and
     * password are joined with a pipe and encrypted, for example "u1" and "p" become "u1|p". If
     * encryption throws, the trace is printed and null is returned.
     */
    private String buildEncryptedAuth(boolean useOtpToken) {
        String encryQuery = null;

        if (useOtpToken) {
            String mobile = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("mobile", "");
            try {
                encryQuery = CryptoUtils.encryptString(mobile, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            String username = getUserId(context, true);
            String password = getPassword(context);
            String credentials = username + "|" + password;
            try {
                encryQuery = CryptoUtils.encryptString(credentials, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return encryQuery;
    }

    /**
     * Posts an XML body built from userId to requestPath and reads the "token" element from the
     * XML reply. If the reply is not successful, or an IOException occurs, it returns the original
     * 401 response untouched. On success it stores the token and replays chain.request(), the
     * request as it entered this interceptor, with only the new TokenAuthorization header set.
     */
    private okhttp3.Response refreshToken(Interceptor.Chain chain, okhttp3.Response unauthorized, String requestPath, String userId) throws IOException {
        String requestXml = null;
        try {
            requestXml = XmlUtils.buildRequestXml(userId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody fbody = RequestBody.create(MediaType.parse("application/xml"), requestXml);
        APIInterface apiService = ApiClient.getInstance().createMobileApiWithAuth(context, true, true);
        Call<String> call = null;
        Response<String> response = null;
        Document tokenReply = null;
        String authToken;

        try {
            call = apiService.getAuthorizationToken(fbody, requestPath);
            response = call.execute();
            // A failed token call hands the original 401 straight back to the caller.
            if (!response.isSuccessful()) return unauthorized;
            tokenReply = new XmlParser().parse(response.body());
            Element aResponse = tokenReply.getDocumentElement();
            authToken = XmlUtils.getText(aResponse, "token");

            SharedPreferences sharedPreferences = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Tokens from the OTP endpoint go under a separate key, and OTP mode is switched on so
            // later requests send that token.
            if (requestPath.contains("GenerateAccessTokenForSubmitWithOTP")) {
                editor.putString("authOTPToken", authToken);
                useOtpToken = true;
            } else {
                editor.putString("authToken", authToken);
            }

            // commit writes synchronously, so the new token is readable by the next intercept
            // call.
            editor.commit();
            // Once a token exists, later requests use TokenAuthorization instead of the encrypted
            // credentials.
            useMobileToken = false;
        } catch (IOException e) {
            e.printStackTrace();
            return unauthorized;
        }
        // retry the original request with the new token; the caller gets this reply
        unauthorized.close();
        return chain.proceed(chain.request().newBuilder().header("TokenAuthorization", authToken).build());
    }

    /**
     * isBasicAuth chooses between the basic-auth id and the plain user id key. A missing key or a
     * failure yields "".
     */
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

    /**
     * Returns false when there is no ConnectivityManager or no connected active network.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Response response = null;
        try {
            Headers headers;
            // No network throws before any request is built; the second online check also shows a
            // message, on the main thread, before it throws.
            if (isNetworkAvailable(context) == false) {
                throw new NoInternetException();
            }
            if (DeviceUtils.isNetworkAvailable(context)) {

                // Both markers are lower-cased because every match below is a substring test
                // against the lower-cased URL.
                String clmsGenDocWSPath = "https://dms.insurer.example/GenericDMS/".toLowerCase();
                String s3AuthPath = "/api/MotorS3Bucket".toLowerCase();
                Request originalRequest = chain.request();
                String requestPath = originalRequest.url().toString();

                if (!(requestPath.toLowerCase().contains(clmsGenDocWSPath))) {
                    // The request passes without added headers when interception is off, or for
                    // the photo-download and UpdateDataNewV1 paths.
                    if (!interceptAuth
                            || requestPath.toLowerCase().contains("DownloadPhotoService.svc".toLowerCase())
                            || requestPath.toLowerCase().contains("/UpdateDataNewV1".toLowerCase())) {
                        originalRequest = originalRequest.newBuilder().build();
                    } else {
                        // In mobile-token mode the assigned-claims service gets the encrypted
                        // mobile number and every other path gets the encrypted credentials. The
                        // useOtpToken value set here persists into later calls.
                        if (useMobileToken) {
                            if (requestPath.toLowerCase().contains("AssignedClaimsServiceNew.svc".toLowerCase()))
                                useOtpToken = true;
                            else
                                useOtpToken = false;

                            // add appends, so an Authorization header already on the request is
                            // kept alongside the new one.
                            headers = originalRequest.headers().newBuilder().add("Authorization", buildEncryptedAuth(useOtpToken)).build();
                        } else {
                            // In token mode the OTP token or the regular token is chosen by the
                            // current useOtpToken flag.
                            if (useOtpToken)
                                headers = originalRequest.headers().newBuilder().add("TokenAuthorization", getOtpToken(context)).build();
                            else
                                headers = originalRequest.headers().newBuilder().add("TokenAuthorization", getAuthToken(context)).build();
                        }

                        Log.e("TAG", "authorization header set");
                        originalRequest = originalRequest.newBuilder().headers(headers).build();
                    }
                } else {
                    // On the document host, only the S3 path gets a bearer header, built from the
                    // stored token; other document calls pass unchanged.
                    if (requestPath.toLowerCase().contains(s3AuthPath)) {
                        String s3AuthToken = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("MYTOKEN", null);
                        headers = originalRequest.headers().newBuilder().add("Authorization", "Bearer " + s3AuthToken).build();
                        originalRequest = originalRequest.newBuilder().headers(headers).build();
                    } else {
                        originalRequest = originalRequest.newBuilder().build();
                    }
                }

                response = chain.proceed(originalRequest);
                // on 401 fetch a fresh token, except for document service calls
                if (!useMobileToken) {
                    if (response.code() == 401 && !(requestPath.toLowerCase().contains(clmsGenDocWSPath))) {
                        // The OTP token endpoint takes the encrypted mobile number as its user id.
                        // The regular endpoint takes the plain stored user id.
                        if (useOtpToken == true) {
                            String encryptedMobile = null;
                            SharedPreferences claimPrefs = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
                            try {
                                encryptedMobile = CryptoUtils.encryptString(claimPrefs.getString("mobile", ""), context);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            response = refreshToken(chain, response, "SendOTP.svc/GenerateAccessTokenForSubmitWithOTP", encryptedMobile);
                        } else {
                            response = refreshToken(chain, response, "UserLoginServiceNew.svc/GenerateAccessToken", getUserId(context, false));
                        }
                    } else {
                        response.code();
                    }
                }

            } else {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Please check Internet Connection", Toast.LENGTH_SHORT).show());
                throw new NoInternetException();
            }
        } catch (Exception ex) {
            throw ex;
        }
        return response;
    }

    /**
     * Being protected, it can be overridden to supply the basic-auth password another way.
     */
    protected String getPassword(Context context) {
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("basic_password", "");
    }
}
