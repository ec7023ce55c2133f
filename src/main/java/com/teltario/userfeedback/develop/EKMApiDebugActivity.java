/*
 * Hosts EKMApiDebugFragment in the window's content view and adds it only on a fresh start. It
 * exposes the article list API address from EKMApiConfig through getCurrentRestApiServer.
 */
package com.teltario.userfeedback.develop;

import android.app.Activity;
import android.os.Bundle;

import com.uservoice.uservoicesdk.api.EKMApiConfig;

/**
 * Hosts the knowledge-base API debug page, for the article list API's address.
 */
public class EKMApiDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new EKMApiDebugFragment()).commit();
        }
    }

    public String getCurrentRestApiServer() {
        return EKMApiConfig.GET_KB_LIST_API_URL;
    }
}
