/*
 * Fetches claim validation rules from the server and replaces the rows in the local Validations
 * table with them. The single instance is reached through getInstance. fetchValidations checks the
 * session and enqueues the request. On success, the callback parses the XML, clears the old rows
 * and inserts one row per validation item. On an HttpResponseException with status 401, or the
 * message "Unauthorized", it deletes the stored login tables and blanks the saved user id and
 * password.
 */
package app.claims2;

import app.claim.data.SurveyDatabaseHelper;
import app.claims.ApiClient;
import app.peltatro.XmlParser;
import app.util.CryptoUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger2;

public class ValidationFetcher {

    private ValidationFetcher() {
    }

    /**
     * Created once when the class loads; the private constructor keeps other code from making
     * more.
     */
    private static final ValidationFetcher
            instance = new ValidationFetcher();

    public static ValidationFetcher getInstance() {
        return instance;
    }

    public void fetchValidations(final String samplingReqBody, final String samplingId, final Activity context) {
        CryptoUtils.checkSessionTimeout(context);

        ApiClient.getInstance().createMobileApi(context, false).iLValidationsService().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                if (t instanceof HttpResponseException) {
                    t.printStackTrace();
                    ErrorLogger2.getInstance().logException(t);
                    HttpResponseException exception = (HttpResponseException) t;
                    // Either the 401 code or the "Unauthorized" message is enough to wipe the
                    // stored credentials.
                    if (exception.getStatusCode() == 401 || exception.getLocalizedMessage().equals("Unauthorized")) {
                        SurveyDatabaseHelper databaseHelper = new SurveyDatabaseHelper(context.getApplicationContext(), "Validations");
                        databaseHelper.deleteFromTable("LoginDetails");
                        databaseHelper.deleteFromTable("Pass");
                        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("demopref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("password", "");
                        editor.putString("userid", "");
                        // commit writes the blanked values synchronously before the callback
                        // returns.
                        editor.commit();
                    }
                } else if (t instanceof IOException) {
                    // Network IO failures show a toast; other failure types do nothing.
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        CryptoUtils.saveSessionTime(context);
                        try {
                            XmlParser xmlParser = new XmlParser();
                            Document doc = xmlParser.parse((String) response.body());
                            NodeList nl = doc.getElementsByTagName("ClaimValidationResponse");
                            Element e;
                            SurveyDatabaseHelper databaseHelper = new SurveyDatabaseHelper(context.getApplicationContext(), "Validations");
                            // Old rows are deleted before any ResponseStatus is read. A parsed
                            // reply whose status is not "true" therefore leaves the table empty.
                            if (databaseHelper.getEvrCount() > 0) {
                                databaseHelper.deleteFromTable("Validations");
                            }

                            for (int i = 0; i < nl.getLength(); i++) {
                                e = (Element) nl.item(i);
                                String responseStatus = xmlParser.getTagValue(e, "ResponseStatus");
                                // The match is exact, so "True" or "TRUE" inserts nothing.
                                if (responseStatus.equals("true")) {
                                    // Items are looked up across the whole document, not under e.
                                    // Each response element with status "true" inserts every list
                                    // item in the document.
                                    NodeList nl1 = doc.getElementsByTagName("ClaimValidationListResponse");
                                    Element e1;
                                    for (int j = 0; j < nl1.getLength(); j++) {
                                        e1 = (Element) nl1.item(j);
                                        // An item with an empty MinValue or MaxValue gets 0.
                                        int minValue = 0, maxValue = 0;
                                        String evrStatus = xmlParser.getTagValue(e1, "EVRStatus");
                                        if (xmlParser.getTagValue(e1, "MaxValue").length() != 0) {
                                            // For example, MaxValue "12" stores 12. A value that
                                            // is not a number throws into the inner catch, which
                                            // keeps rows already inserted and skips the rest.
                                            maxValue = Integer.parseInt(xmlParser.getTagValue(e1, "MaxValue"));
                                        }
                                        if (xmlParser.getTagValue(e1, "MinValue").length() != 0) {
                                            minValue = Integer.parseInt(xmlParser.getTagValue(e1, "MinValue"));
                                        }
                                        String nol_code = xmlParser.getTagValue(e1, "NOL");
                                        String nol_name = xmlParser.getTagValue(e1, "NOL_NAME");
                                        String subProductCode = xmlParser.getTagValue(e1, "SubProductCode");
                                        String subProductName = xmlParser.getTagValue(e1, "SubProductName");
                                        databaseHelper.insertEvr(evrStatus, minValue, maxValue, nol_code, nol_name, subProductCode, subProductName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse and database errors are logged here. The outer catch only
                            // prints anything thrown outside this block.
                            e.printStackTrace();
                            ErrorLogger2.getInstance().logException(e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
