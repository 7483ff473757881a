/*
 * Builds Retrofit instances of APIInterface for several backends and uploads pending JSON files
 * from app storage. Each factory method builds a new OkHttpClient with certificate pins, timeouts
 * and interceptors, then wraps it in Retrofit with either a plain-string (scalars) or a Gson
 * converter. Callbacks are always posted to the main thread through MAIN_THREAD. Where an
 * AuthInterceptor is used, it is added before pointAtServer, so it sees the request before its URL
 * is rewritten. uploadJsonFiles reuses createMobileApiSecure and deletes a file only after the
 * server confirms it was saved.
 */
package app.claims;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import json.JsonFieldReader;
import app.logging.ApiLogger;
import app.security.EncryptionConfig;

import com.minolia.ottobuddy.APIHelper.APIInterface;
import com.minolia.ottobuddy.util.ClaimApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private static MediaType multipartType = MediaType.parse("multipart/form-data");
    /**
     * The instance is created lazily on the first getInstance call. It holds no fields, so every
     * factory method behaves the same on any instance.
     */
    private static ApiClient instance = null;

    /**
     * Replies reach their callbacks on the main thread, as Retrofit does by itself on a device (on a
     * plain JVM it would call them on OkHttp's threads).
     */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private ApiClient() {}

    /**
     * Sends the request to the address of the server setting (ServerSetting) when it is set, so
     * that tests talk to stand-ins on this machine. Added after the auth interceptor, which reads
     * the real URL.
     */
    private static okhttp3.Response pointAtServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // newBuilder keeps the original method, headers and body. Only the URL is replaced, by the
        // string that ServerSetting.apply returns for the original URL.
        return chain.proceed(request.newBuilder().url(ServerSetting.apply(request.url().toString())).build());
    }

    public static ApiClient getInstance() {
        // The null check and the assignment are not synchronized, so the single instance rests on
        // getInstance being reached from one thread at a time.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private CertificatePinner createCertificatePinner() {
        // A TLS connection to a listed host succeeds only if its certificate chain has a public
        // key whose SHA-256 matches one of that host's pins. Listing several pins per host lets
        // any one of them match. Entries name exact hosts with no wildcard, so a subdomain is not
        // covered by its parent's entry. Hosts not listed get no pin check.
        return new CertificatePinner.Builder()
                .add("app-gateway.insurer.example", "sha256/K3UP6EjWmv5icJF7ueyRNPqmaPeA6wxafyt23etuzGU=")
                .add("app-gateway.insurer.example", "sha256/V2bMFRf8bRdaD+w9+rrUD2CErEhFrCCfZ39nZRyIuOo=")
                .add("app-gateway.insurer.example", "sha256/Douxi77vs4G+Ib/BogbTFymEYq0QSFXwSgVCaZcI09Q=")

                .add("survey-vendor.example", "sha256/x4QzPSC810K5/Y01qYjA1UW00azNCdzV6Qm40bFRkTy9uRVcvVGQ0PQ==")
                .add("survey-vendor.example", "sha256/dlJVKzE3QkRUMmlHc1h2T2k3NkU3VFFNY1RMWEFxajArakdQZFc3TDF2TT0=")

                .add("insurer.example", "sha256/bSF87uOUIgT0afcLBed9ppGSisXyixTwHJ8NQRRkM0I=")
                .add("insurer.example", "sha256/5kJvNEMw0KjrCAu7eXY5HZdvyCS13BbA0VJG1RSP91w=")
                .add("insurer.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")

                .add("services.insurer.example", "sha256/du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=")
                .add("services.insurer.example", "sha256/bb+uANN7nNc/j7R95lkXrwDg3d9C286sIMF8AnXuIJU=")
                .build();
    }

    private OkHttpClient.Builder createTrustAllClient(Context ctx, boolean interceptAuth, boolean debugMode, boolean useMobileToken) {
        try {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }};

            // TLS version comes from the app config
            String tlsVersion = ClaimApplication.getInstance().getApiList().Tls();

            // The protocol name comes from the app config. If the platform doesn't support it,
            // getInstance throws, and the outer catch rethrows that as a RuntimeException, so
            // building this client fails for every caller.
            SSLContext sslContext = SSLContext.getInstance(tlsVersion);
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // The socket factory is built but never set on the client
            sslContext.getSocketFactory();

            OkHttpClient.Builder client = new OkHttpClient.Builder();

            // OkHttp runs application interceptors in the order they are added. Auth handling
            // therefore runs first, then pointAtServer. The last argument is false here, as in
            // createAuthClient.
            client.addInterceptor(new app.claims.AuthInterceptor(ctx, interceptAuth, debugMode, useMobileToken, false));
            client.addInterceptor(ApiClient::pointAtServer);

            // All clients built here share one pin set, so changing a pin in
            // createCertificatePinner affects every API at once.
            client.certificatePinner(createCertificatePinner());

            // The same 300-second value is passed to both read and connect timeouts. To change it,
            // edit both calls.
            int timeoutSeconds = 300;
            client.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
            client.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            return client;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Argument order carries through to createTrustAllClient unchanged: ctx, then the three flags.
     * Responses are read as plain strings.
     */
    private Retrofit createTrustAllRetrofit(String domain, Context ctx, boolean interceptAuth, boolean debugMode, boolean useMobileToken) {
        // A new OkHttpClient is built on each call, so each factory call gets its own connection
        // pool and interceptor instances.
        return new Retrofit.Builder()
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(domain)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createTrustAllClient(ctx, interceptAuth, debugMode, useMobileToken).build())
                .build();
    }

    private OkHttpClient.Builder createClient(Context context, boolean isDebug) {
        try {
            // Logging Interceptor
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

            // Unlike the other AuthInterceptor clients, this one passes true as the fifth argument
            // and fixes useMobileToken at false. Only isDebug comes from the caller.
            okHttpClient.addInterceptor(new app.claims.AuthInterceptor(context, true, isDebug, false, true));
            okHttpClient.addInterceptor(ApiClient::pointAtServer);
            okHttpClient.certificatePinner(createCertificatePinner());

            int timeoutSeconds = 300;
            okHttpClient.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
            okHttpClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the three flags to createAuthClient in the same order. Callers below pass true as
     * interceptAuth, and their own logout and isDebug parameters land in the debugMode and
     * useMobileToken slots.
     */
    private Retrofit createAuthRetrofit(String domain, Context ctx, boolean interceptAuth, boolean debugMode, boolean useMobileToken) {
        return new Retrofit.Builder()
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(domain)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createAuthClient(ctx, interceptAuth, debugMode, useMobileToken).build())
                .build();
    }

    private Retrofit createGsonRetrofit(String domain) {
        // Gson clients carry no AuthInterceptor, so requests go out with only the headers the
        // APIInterface method itself declares.
        TrustManager[] trustAllCerts;
        HostnameVerifier hostnameVerifier;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        okHttpClient.certificatePinner(createCertificatePinner());

        try {
            trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }};

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // The socket factory is built but never set on the client
            sslContext.getSocketFactory();

            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Hostname checks are handed to the platform default verifier, so host
                    // matching follows the standard HTTPS rules.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };

            okHttpClient.hostnameVerifier(hostnameVerifier);

        } catch (Exception e) {
            // If the SSL setup throws, only the stack trace is printed. The client then keeps
            // OkHttp's own hostname verifier, and building continues.
            e.printStackTrace();
        }

        // The read timeout is 50000 seconds (about 13.9 hours), while connecting still gives up
        // after 300 seconds.
        okHttpClient.readTimeout(50000L, TimeUnit.SECONDS);
        okHttpClient.connectTimeout(300L, TimeUnit.SECONDS);
        okHttpClient.addInterceptor(ApiClient::pointAtServer);

        // GsonConverterFactory turns JSON response bodies into the declared return types, where
        // the other factories return raw strings.
        return new Retrofit.Builder()
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build();

    }

    /**
     * login and password are only used when login_already is true. Otherwise requests go out with
     * no auth header from this client.
     */
    private Retrofit createLoginRetrofit(String domain, String login, String password, boolean login_already, Context context) {
        // Logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        okHttpClient.certificatePinner(createCertificatePinner());
        // Apply Auth only if already logged in
        if (login_already) {
            // The constructor of BasicAuthInterceptor also shows the progress dialog. Both paths
            // therefore show it, and both cast context to Activity.
            okHttpClient.addInterceptor(new BasicAuthInterceptor(login, password, context));
        } else {
            if (context != null) {
                // context must be an Activity here. Any other Context fails the cast with a
                // ClassCastException.
                ProgressHelper.getInstance().showProgress((Activity) context, "Please wait...");
            }
        }

        // Manual timeout (in seconds)
        int timeoutSeconds = 300;
        okHttpClient.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        okHttpClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // pointAtServer is added after BasicAuthInterceptor, so the auth header is set first and
        // then the URL is rewritten.
        okHttpClient.addInterceptor(ApiClient::pointAtServer);

        // Retrofit instance
        return new Retrofit.Builder()
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(domain)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient.build())
                .build();
    }

    private OkHttpClient.Builder createAuthClient(Context context, boolean interceptAuth, boolean debugMode, boolean useMobileToken) {
        try {
            // Logging
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

            // The three flags are passed through in the caller's order, with false as the fifth
            // argument.
            okHttpClient.addInterceptor(new app.claims.AuthInterceptor(context, interceptAuth, debugMode, useMobileToken, false));
            okHttpClient.addInterceptor(ApiClient::pointAtServer);

            // Certificate Pinner
            okHttpClient.certificatePinner(createCertificatePinner());

            int timeoutSeconds = 300;
            okHttpClient.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
            okHttpClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stream is decoded with the platform default charset. Each line is appended with "\n", so
     * "a\r\nb" comes back as "a\nb\n".
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufreader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder fileContent = new StringBuilder();
        String line;
        while ((line = bufreader.readLine()) != null) {
            fileContent.append(line);
            fileContent.append("\n");
        }
        // Closing the reader also closes the stream passed in.
        bufreader.close();
        return fileContent.toString();
    }

    // Uploads every pending JSON file; a file is deleted once the server confirms it was saved
    public static void uploadJsonFiles(Context context) {
        try
        {
            // getAbsolutePath drops the trailing slash, so the check below adds it back before
            // file names are appended.
            final String dirPath = new File(context.getExternalFilesDir(null) + "/AZURE/").getAbsolutePath();
            String mPath = dirPath;

            if (!mPath.endsWith("/"))
                mPath += "/";

            Log.d("Files", "Path: " + mPath);
            // listFiles returns null when the folder is missing or is not a directory. The .length
            // below then throws, and the outer catch logs it as onFailure4.
            File[] files = new File(mPath).listFiles();

            // An empty folder is logged as onFailure3 and nothing is sent.
            if (files.length > 0)
            {
                for (int pos = 0; pos < files.length; pos++)
                {
                    Log.d("Files", "FileName:" + files[pos].getName());

                    final File file = new File(mPath + files[pos].getName());
                    boolean flagCsv;
                    boolean flagImage;
                    String json = "";
                    try {
                        // Each file is expected to hold JSON members without the outer braces. For
                        // example, the content "9":"a","10":"b" becomes {"9":"a","10":"b"}.
                        json = "{" + readFileTrimmed(file.getPath()) + "}";

                        JsonFieldReader jsonFieldReader = new JsonFieldReader(json);
                        // A file is sent only if the reader reports both key "10" and key "9". Any
                        // exception while reading or parsing sets both flags to false, and the
                        // file is then only logged as onFailure2.
                        flagCsv = jsonFieldReader.hasKey("10");
                        try {
                            flagImage = jsonFieldReader.hasKey("9");
                        } catch (Exception e) {
                            flagImage = false;
                        }

                    } catch (Exception e) {
                        flagImage = false;
                        flagCsv = false;
                    }

                    if (flagCsv && flagImage) {
                        try
                        {
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

                            // json is reassigned above, so it is not effectively final. The
                            // anonymous callback can only capture this final copy.
                            final String finalJson1 = json;
                            // enqueue returns right away, so the loop starts requests for every
                            // qualifying file without waiting. A new Retrofit client is built for
                            // each file. Callbacks arrive later on the main thread.
                            ApiClient.getInstance().createMobileApiSecure(context,false, false).sendDatatoAzure(requestBody).enqueue(new Callback() {

                                @Override
                                public void onFailure(Call call, Throwable ex) {
                                    try {
                                        // If the exception has no message, getLocalizedMessage()
                                        // is null and the call throws. That is swallowed here, as
                                        // with every logging call in this method.
                                        new ApiLogger(context).log("json Upload API onFailure", ex.getLocalizedMessage().toString(), "", "");
                                    } catch (Exception e) {
                                    }
                                    ex.printStackTrace();
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    try {
                                        // The body is cast to String, which matches the scalars
                                        // converter that createMobileApiSecure's Retrofit uses.
                                        new ApiLogger(context).log("json Upload API", response.toString(), "REQUEST:" + finalJson1 + " : File Name: " + file.getName(), (String) response.body());
                                    } catch (Exception e) {
                                    }
                                    if (response.code() == 200) {
                                        // The file is deleted only on HTTP 200 with a body
                                        // containing "JSON content saved". Any other reply leaves
                                        // it in place, so the next call to uploadJsonFiles sends
                                        // it again.
                                        if (response.body() != null && ((String) response.body()).contains("JSON content saved")) {
                                            file.delete();
                                        }
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            try {
                                // This catches exceptions thrown while building the client or the
                                // request, before anything is enqueued.
                                new ApiLogger(context).log("json Upload API onFailure1", e.getLocalizedMessage().toString(), "", "");
                            } catch (Exception ae) {
                            }
                        }
                    }
                    else
                    {
                        try {
                            new ApiLogger(context).log("json Upload API onFailure2", "flag csv:" + flagCsv, "flag image:" + flagImage, "");
                        } catch (Exception ae) {
                        }
                    }
                }

            } else
            {
                try {
                    new ApiLogger(context).log("json Upload API onFailure3", "file length may be zero", "", "");
                } catch (Exception ae) {
                }
            }
        }
        catch (Exception e)
        {
            try {
                new ApiLogger(context).log("json Upload API onFailure4", e.getLocalizedMessage().toString(), "", "");
            } catch (Exception ae) {
            }
        }
    }

    /**
     * readStream adds a trailing "\n" to each line, and trim removes it along with any leading or
     * trailing whitespace.
     */
    public static String readFileTrimmed(String path) throws java.io.IOException {
        File file = new File(path);

        FileInputStream fis = new FileInputStream(file);
        String contents = readStream(fis);

        // Close the stream
        fis.close();

        return contents.trim();
    }


    /**
     * This is an inner, non-static class, so it can only be created from an ApiClient instance, as
     * createLoginRetrofit does.
     */
    public class BasicAuthInterceptor implements Interceptor {
        private String authValue;
        private Context context;

        public BasicAuthInterceptor(String login, String password, Context context) {
            // Credentials.basic Base64-encodes "login:password". With the empty strings from
            // createLoginApi, the value is "Basic Og==".
            this.authValue = Credentials.basic(login, password);
            // The cast has no null check, unlike the one in createLoginRetrofit, so context must
            // be a non-null Activity.
            ProgressHelper.getInstance().showProgress((Activity) context, "Please wait...");
            this.context = context;
        }

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // The header name depends on an == test of encryptionPrefix against the literal
            // "encry_A": LoginAuthorization if the test is true, otherwise Authorization. header()
            // replaces any existing value under that name.
            return chain.proceed((
                    EncryptionConfig.encryptionPrefix=="encry_A"?
                            originalRequest
                            .newBuilder()
                            .header("LoginAuthorization", authValue)
                            .build():
                            originalRequest
                                    .newBuilder()
                                    .header("Authorization", authValue)
                                    .build()))
                    ;
        }
    }

    /**
     * Via createAuthRetrofit, the AuthInterceptor receives interceptAuth=true, debugMode=true and
     * useMobileToken=this method's logout.
     */
    public APIInterface createMobileApi(Context context, boolean logout) {
        return createAuthRetrofit("https://app-gateway.insurer.example/MobileServices/", context, true, true, logout).create(APIInterface.class);
    }
    public APIInterface createMobileApiWithAuth(Context context, boolean logout, boolean isDebug) {
        // Here logout fills the interceptor's debugMode slot and isDebug fills useMobileToken.
        // createPartnerApi and createMobileApiFast use the same mapping.
        return createAuthRetrofit("https://app-gateway.insurer.example/MobileServices/", context, true, logout, isDebug).create(APIInterface.class);
    }

    /**
     * isDebug lands in the interceptor's debugMode slot and isSecure in its useMobileToken slot.
     */
    public APIInterface createMobileApiSecure(Context context, boolean isDebug, boolean isSecure) {

        // uploadJsonFiles calls this with both flags set to false.
        return  createAuthRetrofit("https://app-gateway.insurer.example/MobileServices/", context, true, isDebug, isSecure).create(APIInterface.class);
    }

    public APIInterface createClaimSurveyApi() {
        // Gson clients send no AuthInterceptor headers and read the body as JSON.
        return createGsonRetrofit("https://services.insurer.example/ClaimSurveyApp/api/").create(APIInterface.class);
    }

    public APIInterface createFastTrackApi() {
        return createGsonRetrofit("https://services.insurer.example/ClaimsFlowAPI/api/").create(APIInterface.class);
    }
    /** The parts partner's site, also opened by the PartMart screen. */
    public static final String PARTNER_URL = "https://staging.parts-partner.example/";

    public APIInterface createPartnerApi(Context context, boolean logout, boolean isDebug) {
        // Requests go to PARTNER_URL with the same interceptors and pins as the mobile gateway
        // clients.
        return createAuthRetrofit(PARTNER_URL, context, true, logout, isDebug).create(APIInterface.class);
    }
    public APIInterface createMobileApiFast(Context context, boolean logout, boolean isDebug) {
        return createAuthRetrofit("https://app-gateway.insurer.example/MobileServices/", context, true, logout, isDebug).create(APIInterface.class);
    }

    public APIInterface createFieldInvestigatorApi() {
        // The %20 in the base URL is already percent-encoded, so the path segment with spaces
        // reaches the server as is.
        return createGsonRetrofit("https://services.insurer.example/Field%20Investigator%20API/api/UsefullMethods/").create(APIInterface.class);
    }

    public APIInterface createScriptApi() {
        // This uses the same Gson client setup as the insurer APIs, including the shared pin set.
        return createGsonRetrofit("https://script.google.com/").create(APIInterface.class);
    }

    public APIInterface createLoginApi(String domain, boolean login_already, Context context) {
        // Login and password are passed as empty strings, so once login_already is true the header
        // holds empty credentials.
        return createLoginRetrofit(domain, "", "", login_already, context).create(APIInterface.class);
    }

    public APIInterface createWebsiteApi(String domain, String aToken, boolean login_already, Context context) {
        // The domain argument is sent as the login and aToken as the password. The base URL is
        // fixed.
        return createLoginRetrofit("https://www.insurer.example/mobile/", domain, aToken, login_already, context).create(APIInterface.class);
    }

    public  APIInterface createScalarApi(Context context, boolean isDebug) {
        // Goes through createClient, which sets useMobileToken to false and passes true as the
        // interceptor's fifth argument.
        return createScalarRetrofit("https://app-gateway.insurer.example/MobileServices/", context, isDebug).create(APIInterface.class);
    }

    public  APIInterface createFastTrackMobileApi(Context context, boolean logout, boolean isDebug) {
        // Argument order is ctx, then interceptAuth=true, then logout as debugMode, then isDebug
        // as useMobileToken.
        return createTrustAllRetrofit("https://gateway.insurer.example/MobileServices/", context, true, logout, isDebug).create(APIInterface.class);
    }

    private Retrofit createScalarRetrofit(String domain, Context ctx, boolean isDebug) {
        return new Retrofit.Builder()
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(domain)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createClient(ctx, isDebug).build())
                .build();
    }

}
