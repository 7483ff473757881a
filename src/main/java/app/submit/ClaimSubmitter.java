package app.submit;

import android.util.Log;

import app.callback.ResponseCallback;
import app.claim.data.SurveyDatabaseHelper;
import app.claims.ApiClient;

import com.minolia.ottobuddy.util.ClaimApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a claim's saved FT request (the survey data XML the outbox still owes the insurer) to the
 * data service that "Snyc Data to FT" names, iLUpdateDataService. The callback, when one is given,
 * gets the reply.
 */
public class ClaimSubmitter {
    private final ResponseCallback callback;

    public ClaimSubmitter(ResponseCallback callback) {
        this.callback = callback;
    }

    public void submit(String claimNumber, String ftRequest, SurveyDatabaseHelper db) {
        Log.e("TAG", "submit FT request of " + claimNumber);
        // Sent as a raw XML body, not as form fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/xml"), ftRequest);
        ApiClient.getInstance().createMobileApiWithAuth(ClaimApplication.getInstance(), false, false)
                .iLUpdateDataService(body).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Non-2xx replies arrive here too, not in onFailure, so the callback must
                        // check the response.
                        if (callback != null) {
                            callback.handleResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Only network or conversion failures come here.
                        if (callback != null) {
                            callback.handleError(t);
                        }
                    }
                });
    }
}
