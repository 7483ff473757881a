/*
 * Sets up the process at start: it registers fonts, replaces the StrictMode VM policy and
 * configures the AppRuntime SDK from values returned by native methods in the same library ApiList
 * uses. attachBaseContext stores the instance before onCreate runs, so getInstance and getApiList
 * work from then on. configureSdk initializes AppRuntime, fills a ServiceInfo from the native
 * getters plus fixed version values, hands it over and then shows the splash. The static lists,
 * map, counters and selected claim are shared across the whole process.
 */
package com.minolia.ottobuddy.util;

import app.claim.model.Claim;

import app.util.TypefaceLoader;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.guard.AppRuntime;

import com.minolia.ottobuddy.R;

import service.ServiceInfo;

public class ClaimApplication extends Application
{
    public static ArrayList sharedList1 = new ArrayList();
    public static ArrayList sharedList2 = new ArrayList();
    public static ArrayList skippedClaimNos = new ArrayList();
    public static Claim selectedClaim = null;
    public static int pendingCount ;
    public static HashMap sharedMap = new HashMap();
    public static int requestCount ;

    public static Context appContext;
    static {
        System.loadLibrary("native-lib");
    }

    private static ClaimApplication instance = null;
    Integer firstCode=0;
    Integer secondCode=0;
    private String sessionKey;
  /**
   * Returns null until attachBaseContext has run.
   */
  public static ClaimApplication getInstance() {
      return instance;
  }

    public native String appPackageName();
    public native String appName();
    public native String channelLicenseKey();
    public native String clientId();
    public native String channelId();
    public native String password();

    public void configureSdk() {
        AppRuntime.Companion.initialize(this);
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setPackageName(appPackageName());
        serviceInfo.setAppName(appName());
        serviceInfo.setChannelLicenseKey(channelLicenseKey());
        // clientId and channelId must return decimal integer text. Otherwise parseInt throws
        // NumberFormatException, and because this runs from onCreate, startup fails.
        serviceInfo.setClientId(Integer.parseInt(clientId()));
        serviceInfo.setChannelId(Integer.parseInt(channelId()));
        serviceInfo.setPassword(password());
        serviceInfo.setMainAppVersionCode(String.valueOf(49));
        // Concatenation gives the version name 1.65_prod.
        serviceInfo.setAppVersionName("1.65" + '_' + "prod");
        AppRuntime.Companion.setServiceInfo(serviceInfo);
        new AppRuntime(this).showSplash("SplashScreen", R.layout.activity_splash, R.mipmap.ic_launcher, 0, "release", 1, "prod", "2025-11-16 10:55:33");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, so the instance is available as early as the framework
        // allows, including to getApiList.
        instance = this;
    }

    private Integer retryCount;
    private ApiList apiList;

    /**
     * Runs before attachBaseContext, so no context exists yet. It only resets the codes, labels
     * and retry count to zero or empty.
     */
    public ClaimApplication() {
        firstCode=0;
        secondCode=0;
        firstLabel ="";
        secondLabel="";
        thirdLabel="";
        fourthLabel="";
        retryCount=0;
    }

    public ApiList getApiList() {
        if (apiList == null) {
            // Created on the first call and reused afterwards. It receives the stored instance, so
            // attachBaseContext must have run.
            apiList = new ApiList(instance);
        }
        return apiList;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    String firstLabel;
    String secondLabel;
    String thirdLabel;
    String fourthLabel;

    public void setFourthLabel(String forthLabel) {
        this.fourthLabel = forthLabel;
    }

    public void setThirdLabel(String thirdLabel) {
        this.thirdLabel = thirdLabel;
    }

    public void setSecondLabel(String secondLabel) {
        this.secondLabel = secondLabel;
    }

    public void setFirstLabel(String firstLabel) {
        this.firstLabel = firstLabel;
    }

    public void setSecondCode(Integer secondCode) {
        this.secondCode = secondCode;
    }

    public void setFirstCode(Integer firstCode) {
        this.firstCode = firstCode;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceLoader.applyFontAsset(this, "DEFAULT", "fonts/Roboto-Condensed.ttf");
        TypefaceLoader.applyFontAsset(this, "MONOSPACE", "fonts/Roboto-Condensed.ttf");
        TypefaceLoader.applyFontAsset(this, "SERIF", "fonts/Roboto-Light.ttf");
        TypefaceLoader.applyFontAsset(this, "SANS_SERIF", "fonts/Roboto-Light.ttf");
        // A builder with nothing enabled yields a policy that detects nothing, and it replaces any
        // VM policy set earlier in the process.
        StrictMode.VmPolicy newpolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(newpolicy);
        configureSdk();
        // The trust id is read only after configureSdk has initialized AppRuntime.
        Log.i("TrustID:", (AppRuntime.Companion.getTrustId(this)));

    }


}
