/*
 * Downloads the status tracker master list and passes the raw reply string to StatusListLoader to
 * save. Both callbacks hide the progress indicator by casting the context to Activity, so callers
 * must pass an Activity. Only a success status refreshes the session time and saves the reply;
 * error statuses are dropped without a message.
 */
package app.claims2;

import app.claims.ApiClient;
import app.claims.ProgressHelper;
import app.util.CryptoUtils;
import app.util.StatusListLoader;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.minolia.ottobuddy.APIHelper.APIInterface;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class StatusTrackerFetcher {

    public static void fetch(Context context){
        CryptoUtils.checkSessionTimeout(context);

        APIInterface api = ApiClient.getInstance().createMobileApi(context, false);
        api.getStatusTrackerMasterList().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                ProgressHelper.getInstance().hideProgress((Activity) context);
                // Only network IO failures show a toast; any other failure just hides the progress
                // indicator.
                if (t instanceof IOException) {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                ProgressHelper.getInstance().hideProgress((Activity) context);
                if (response.isSuccessful()) {
                    CryptoUtils.saveSessionTime(context);
                    StatusListLoader loader = new StatusListLoader(context);
                    loader.saveResponse((String) response.body());
                }
            }
        });
    }
}
