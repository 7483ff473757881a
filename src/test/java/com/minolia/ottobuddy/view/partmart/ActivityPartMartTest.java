/*
 * Checks that ActivityPartMart, given a claimId extra, loads a URL made of the server base from a
 * system property with the claim id as a query parameter. It also checks that the saved authToken
 * preference is sent as the TokenAuthorization header. The property is set inside the test and
 * cleared afterwards.
 */
package com.minolia.ottobuddy.view.partmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.claims.ServerSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPartMartTest {

    @After
    public void clear() {
        // Runs after a failing test too, so a later test never reads this base address.
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void opensThePartnersSiteForTheClaim() {
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:8123");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("demopref", Context.MODE_PRIVATE).edit().putString("authToken", "T1").commit();
        Intent start = new Intent(app, ActivityPartMart.class).putExtra("claimId", "MOT01000101");
        ActivityPartMart screen = Robolectric.buildActivity(ActivityPartMart.class, start).setup().get();
        // The WebView is taken as the first child of the content frame, which means the screen
        // must set it as its whole content view.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8123/?claimId=MOT01000101", shadowOf(web).getLastLoadedUrl());
        assertEquals("T1", shadowOf(web).getLastAdditionalHttpHeaders().get("TokenAuthorization"));
    }
}
