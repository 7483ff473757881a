package com.minolia.ottobuddy.view.partmart;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;

import java.util.Collections;

import app.claims.ApiClient;
import app.claims.ServerSetting;

/**
 * PartMart: the parts partner's site for one claim (extra "claimId"), signed in with the stored
 * token as the partner API client is.
 */
public class ActivityPartMart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.parts_partmart_title);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages the partner links to stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // "" when no token is saved; the page is loaded anyway.
        String token = getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("authToken", "");
        // Uri.encode keeps characters such as & or a space inside the claimId parameter.
        String url = ServerSetting.apply(ApiClient.PARTNER_URL) + "?claimId=" + Uri.encode(getIntent().getStringExtra("claimId"));
        // The header goes with this first request only; pages loaded after it do not carry it.
        webView.loadUrl(url, Collections.singletonMap("TokenAuthorization", token));
    }
}
