/*
 * Builds the login form. On sign-in it checks the fields, saves the credentials and user type, and
 * sends an XML token request carrying the encrypted user id. When a token comes back, it stores
 * the token, records the user and device, and moves to the main screen. The OTP button only opens
 * the customer OTP login. Each failure is shown as a toast, and the screen stays open.
 */
package com.minolia.ottobuddy.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ui.otpLogin.LoginWithOTPActivity;

import app.claim.data.SurveyDatabaseHelper;
import app.claims.ApiClient;
import app.claims2.DeviceDetailsSender;
import app.peltatro.XmlParser;
import app.peltatro.XmlUtils;
import app.util.CryptoUtils;

import org.w3c.dom.Element;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's login screen, opened after the splash and on logout. The surveyor signs in with user
 * id, password and user type: the sign-in service gives the access token, and what the other
 * screens read is saved in "demopref" before the main screen opens. It also opens the customer
 * OTP login.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText userIdField;
    private EditText passwordField;
    private Spinner userTypeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userIdField = findViewById(R.id.etUserId);
        passwordField = findViewById(R.id.etPassword);
        userTypeSpinner = findViewById(R.id.spUserType);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.btnLoginWithOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LoginWithOTPActivity.class));
            }
        });
    }

    private void signIn() {
        String userId = userIdField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The user id is trimmed before this check but the password is not, so a password of only
        // spaces passes and is sent as typed.
        if (userId.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.empty_login_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner's visible text is the user type, and only GARAGE turns on the tracking flag
        // saved below.
        String userType = userTypeSpinner.getSelectedItem().toString();
        // This same encrypted id is both saved and put into the request XML.
        String encryptedUserId = CryptoUtils.encryptString(userId, this);
        // the basic credentials go in the Authorization header of the sign-in request
        getSharedPreferences("demopref", MODE_PRIVATE).edit()
                .putString("userid", encryptedUserId)
                .putString("password", CryptoUtils.encryptString(password, this))
                .putString("basic_userid", userId)
                .putString("basic_password", password)
                .putString("IEUserType", userType)
                .putBoolean("isTrakingEnabled", userType.equals("GARAGE"))
                .commit();
        // The credentials were committed just above, so they stay saved even if building the
        // request or signing in fails. commit writes them synchronously, before the request is
        // made.
        String body;
        try {
            body = XmlUtils.buildRequestXml(encryptedUserId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is resolved against the client's base URL, and the reply is parsed below as XML
        // text.
        ApiClient.getInstance().createMobileApiWithAuth(this, true, true)
                .getAuthorizationToken(RequestBody.create(MediaType.parse("application/xml"), body),
                        "UserLoginServiceNew.svc/GenerateAccessToken")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A failed HTTP status leaves token null, and the check below treats that
                        // the same as a reply without a token.
                        String token = null;
                        String ppn = "";
                        if (response.isSuccessful()) {
                            Element answer = new XmlParser().parse(response.body()).getDocumentElement();
                            token = XmlUtils.getText(answer, "token");
                            ppn = XmlUtils.getText(answer, "IS_PPN");
                        }
                        // A missing or empty token both show login_failed and keep the user on
                        // this screen.
                        if (token == null || token.isEmpty()) {
                            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The token and IS_PPN are written only after a token arrives, so a failed
                        // attempt leaves any earlier saved token in place.
                        SharedPreferences.Editor editor = getSharedPreferences("demopref", MODE_PRIVATE).edit();
                        // IS_PPN: whether the claim rows offer the parts partner (part mart)
                        editor.putString("authToken", token).putString("IS_PPN", ppn).commit();
                        // the signed-in user whose claims the outbox uploads
                        new SurveyDatabaseHelper(LoginActivity.this, "login").insertUserId(userId);
                        // The device details are sent for this user id and type before the main
                        // screen opens.
                        new DeviceDetailsSender(userId, "Mobile", userType, LoginActivity.this).sendDeviceDetails();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen from the back stack, so pressing back
                        // on the main screen does not return here.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // onFailure covers errors where no reply arrives; a reply with an error
                        // status is handled in onResponse instead.
                        Toast.makeText(LoginActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
