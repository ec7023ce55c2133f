package com.teltario.userfeedback.widget;

import android.os.Message;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Runs on a worker thread, off the main thread: it downloads the page only when the server
 * timestamp is newer, then asks the main thread to show it.
 */
class HtmlDataLoader implements Runnable {
    
    private final String path;

    HtmlDataLoader(TranslatorPreference preference, String path) {
        this.preference = preference;
        this.path=path;
    }
    
    final TranslatorPreference preference;

    @Override
        public void run() {
            try{
                //---get the new timestamp and compare with the existed one---
                int aUpdate = preference.CheckNeedToUpdte(path+TranslatorPreference.TimeStamp);
                if(aUpdate == 1){  //new timestamp greater than existed, start to update or download
                    preference.getContributorList(path+TranslatorPreference.ContributorList);
                }
                //tell main thread to show the webview
                Message message = new Message();
                // Sent even when nothing was downloaded, so the view still gets the stored file or
                // the asset page.
                message.what = TranslatorPreference.LoadWebView;
                preference.mHandler.sendMessage(message);
            }catch (Exception e){
                e.printStackTrace();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer, true));
                Log.v("GetData", writer.toString());
            }
        }
}
