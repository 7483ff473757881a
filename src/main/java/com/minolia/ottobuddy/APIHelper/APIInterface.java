package com.minolia.ottobuddy.APIHelper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The insurer's services as Retrofit calls. ApiClient binds it to a base URL: the MobileServices
 * gateway (replies read as text with the scalars converter) or a Gson service. A path is the
 * method's own name unless the caller passes one; XML and JSON bodies are POSTed.
 */
public interface APIInterface {

    // Sign-in: the caller passes the token or logout path under MobileServices.
    @POST
    Call<String> getAuthorizationToken(@Body RequestBody body, @Url String path);

    /**
     * Same gateway as the token call; the caller passes the logout path.
     */
    @POST
    Call<String> logOutAndDeactivateAccess(@Body RequestBody body, @Url String path);

    // OTP login of a customer
    @POST("sendMobileOTP")
    Call<String> sendMobileOTP(@Body RequestBody body);

    /**
     * Relative paths like this resolve against ApiClient's base URL, which Retrofit requires to
     * end with "/".
     */
    @POST("validateLoginOTP")
    Call<String> validateLoginOTP(@Body RequestBody body);

    // Policy look-up and claim intimation
    @POST("getPoliceDetailsEDW")
    Call<String> getPoliceDetailsEDW(@Body RequestBody body);

    @POST("submitPoliceDetailsEDW")
    Call<String> submitPoliceDetailsEDW(@Body RequestBody body);

    @POST("nonCashlessClaimIntimation")
    Call<String> nonCashlessClaimIntimation(@Body RequestBody body);

    /**
     * Typed Object, so this works only on a Gson-bound client; the scalars converter reads String
     * and primitives only.
     */
    @GET("getIntimationShertPdf")
    Call<Object> getIntimationShertPdf(@Query("claimNo") String claimNo);

    // Non-cashless garages
    @POST("createNewNonCashlessGarage")
    Call<String> createNewNonCashlessGarage(@Body RequestBody body);

    @POST("findNonCashlessGarage")
    Call<String> findNonCashlessGarage(@Body RequestBody body);

    // Surveyor: assigned claims, performance, validations, status tracker
    @POST("assignedClaim")
    Call<String> assignedClaim(@Body RequestBody body);

    @GET
    Call<String> getMyPerformance(@Url String url);

    @GET("iLValidationsService")
    Call<String> iLValidationsService();

    @GET("getStatusTrackerMasterList")
    Call<String> getStatusTrackerMasterList();

    @POST("getClaimTrackerOTP")
    Call<String> getClaimTrackerOTP(@Body RequestBody body);

    @POST("saveClaimTrackerDetails")
    Call<String> saveClaimTrackerDetails(@Body RequestBody body);

    @POST("validateClaimTrackerOTP")
    Call<String> validateClaimTrackerOTP(@Body RequestBody body);

    // Video survey
    @POST("getLinkeGoogleMeetCall")
    Call<String> getLinkeGoogleMeetCall(@Body RequestBody body);

    /**
     * No leading "/", so the path is appended to the base URL's path; the id is path-encoded into
     * one segment.
     */
    @GET("macros/s/{deploymentId}/exec")
    Call<Object> getMeetUrl(@Path("deploymentId") String deploymentId, @Query("meetLink") String meetLink);

    // Uploads of a surveyed claim
    @POST("iLUpdateDataService")
    Call<String> iLUpdateDataService(@Body RequestBody body);

    /**
     * Parts go out in parameter order. Retrofit rejects a name on a MultipartBody.Part, so the
     * document's name and file name are set where that part is built.
     */
    @Multipart
    @POST("uploadPdfS3Bucketnew")
    Call<String> uploadPdfS3Bucketnew(@Part("ClaimNumber") RequestBody claimNumber,
                                      @Part("Identity") RequestBody identity,
                                      @Part MultipartBody.Part document,
                                      @Part("Source") RequestBody source,
                                      @Part("Description") RequestBody description,
                                      @Part("UserId") RequestBody userId,
                                      @Part("DocumentType") RequestBody documentType);

    @POST("sendDatatoAzure")
    Call<String> sendDatatoAzure(@Body RequestBody body);

    // Logs and device details
    @POST("sendLogToODBServer")
    Call<String> sendLogToODBServer(@Body RequestBody body);

    @POST("sendLogToODBServerNonCashLess")
    Call<String> sendLogToODBServerNonCashLess(@Body RequestBody body);

    @POST("getDeviceDeatils")
    Call<String> getDeviceDeatils(@Body RequestBody body);
}
