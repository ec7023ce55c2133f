/*
 * Shows a contributor list page in a WebView inside a settings screen, preferring a copy
 * downloaded into the app's files directory over the bundled asset. On its first bind, it reads a
 * system property to pick the test or normal server. If a network is active, HtmlDataLoader runs
 * on a new thread: it fetches timestamp.txt and downloads contributor.html only when that stamp is
 * newer than the one kept in shared preferences. The loader then posts LoadWebView to mHandler,
 * and handleMessage loads the page on the handler's thread. With no network, or after the first
 * download attempt in the process, the cached file or the asset is loaded directly.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TranslatorPreference extends Preference implements Handler.Callback{

    public WebView mWebView;
    public TextView mVersionTextTitle;
    public ImageView mVersionBadge;
    public String mSummary;
    public Context mContext;
    public View mView;
    /**
     * Created with this object as its callback, so it uses the Looper of the thread that
     * constructs the preference. Messages sent from the loader thread are handled there, where the
     * WebView is touched.
     */
    public Handler mHandler = new Handler(this);
    
    public final static String ContributorList = "/contributor.html";
    public final static String AssetContributorHtml = "file:///android_asset/contributor.html";
    public static String normalWebsite="https://downloads.example/pub/LiveUpdate/Services/Rel/App/Support";
    public static String testWebsite ="https://cdntest.example/Support";
    public final static String TimeStamp = "/timestamp.txt";
    public final static int LoadWebView = 1;
    /**
     * Static, so it is shared by every instance in the process. Only the first bind that reaches
     * the download branch starts a fetch; later binds load whatever is already on disk.
     */
    public static boolean NeedDownload = true;
    /**
     * Per-instance guard so that onBindView sets up the WebView only once, even though the
     * framework may bind the view repeatedly.
     */
    public boolean Initialization = false;
    
    public TranslatorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The inflated view is kept and returned on every later call, so the WebView and its
        // loaded page survive rebinds instead of being rebuilt.
        if(mView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.asus_webview_layout, parent, false);
            return mView;
        }else{
            return mView;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        /* load translator information, once per preference instance */
        if(!Initialization){
            Initialization = true;
            mContext = getContext();
            mVersionTextTitle = (TextView) view.findViewById(R.id.version_text_title);
            mVersionTextTitle.setText(mContext.getResources().getString(R.string.UF_translation));
                ConnectivityManager mConnManager=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Null when no network is active; ShowContributeList uses that to choose between
                // downloading and loading local content.
                NetworkInfo aActiveInfo=mConnManager.getActiveNetworkInfo();
                mWebView = (WebView) view.findViewById(R.id.asus_version_webview);
                mWebView.setVerticalScrollBarEnabled(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.requestFocus();
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing URLs to another app.
                mWebView.setWebViewClient(new WebViewClient());
                try {
                    // The system property class is not public API, so it is reached by reflection.
                    // Any failure lands in the catch blocks below, and nothing is loaded for this
                    // bind.
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");  
                    Method get = systemProperties.getDeclaredMethod("get", String.class);
                    String prop = (String) get.invoke(null, "html_test");  
                    
                    // A case-insensitive match of the property value selects the test server; any
                    // other value selects the normal server.
                    boolean TestVersion = ("asus_amax".equalsIgnoreCase(prop))?true:false;
                    Log.v("GetData","Get the System Property:"+prop+",the comparsion result is:"+TestVersion);
                    //the system property selects the test or the normal server
                    if(NeedDownload){
                        NeedDownload = false;
                        if(TestVersion){
                            ShowContributeList(mWebView, aActiveInfo, testWebsite);
                        }else{
                            ShowContributeList(mWebView, aActiveInfo, normalWebsite);
                        }
                    }else{
                        // A download was already attempted in this process, so show the downloaded
                        // copy if it is present, otherwise the bundled asset.
                        File dataFile = new File(mContext.getFilesDir().getPath() + ContributorList);
                        if(dataFile.exists())
                            mWebView.loadUrl("file://" + mContext.getFilesDir().getPath() + ContributorList);
                        else if(!dataFile.exists())
                            mWebView.loadUrl(AssetContributorHtml);
                    }
                } catch (ClassNotFoundException e) {  
                    e.printStackTrace();  
                } catch (NoSuchMethodException e) {  
                    e.printStackTrace();  
                } catch (IllegalAccessException e) {  
                    e.printStackTrace();  
                } catch (IllegalArgumentException e) {  
                    e.printStackTrace();  
                } catch (InvocationTargetException e) {  
                    e.printStackTrace();  
                }
            
        }
    }
    
    /**
     * notifyChanged asks the hosting list to rebind this preference so the change is redrawn.
     */
    public void updateBadge() {
        notifyChanged();
    }

    public void setLanguageSummary(String str) {
        mSummary = str;
        notifyChanged();
    }
    
    /**
     * Non-lenient parsing rejects impossible values such as month 13 or day 32, so only a yyyyMMdd
     * string naming a real calendar day returns true.
     */
    public boolean CheckTimeStampVaild(String TimeStamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            format.parse(TimeStamp);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
    
    public void getHtmlData(final String path){  //get HTML data method
        // Runs the network work off the calling thread; results come back only through the
        // LoadWebView message that the loader sends on mHandler.
        new Thread(new HtmlDataLoader(TranslatorPreference.this,path)).start();
    }
    
    /**
     * Returns 1 when the first line of the file at path is a valid yyyyMMdd stamp greater than the
     * stored Last_Update value; otherwise returns 0, including on any IOException.
     */
    public int CheckNeedToUpdte(String path) {  // get timestamp and compare with the existed
        try {
            URL url = new URL(path);
            HttpURLConnection aConn = (HttpURLConnection) url.openConnection();
            aConn.connect();
            
            InputStream stream = (InputStream) aConn.getContent();
            InputStreamReader aHtmlReader = new InputStreamReader(stream);
            BufferedReader aReader = new BufferedReader(aHtmlReader);
            String TimeStampData = aReader.readLine();
            Log.v("GetData","behavior == 1, the timestamp is: " + TimeStampData);
            aReader.close();
            aConn.disconnect();
            
            boolean TimeStampVaild = CheckTimeStampVaild(TimeStampData);
            Log.v("GetData","TimeStampVaild? "+TimeStampVaild);
            if(TimeStampVaild){
                // Fixed-width yyyyMMdd digits compare as integers in the same order as the days
                // they name, so a later day always gives a larger number.
                int CurrentStamp = Integer.parseInt(TimeStampData);
                SharedPreferences aSharePermission = mContext.getSharedPreferences("Update_Time", 0);
                // Used when nothing is stored yet, so on first run any valid server stamp compares
                // greater and triggers a download.
                int DefaultValue = 19700101;
                final int LastStamp = aSharePermission.getInt("Last_Update", DefaultValue);
                if(CurrentStamp > LastStamp){
                    // The new stamp is committed before returning 1, so a later check against the
                    // same server file returns 0.
                    aSharePermission.edit().putInt("Last_Update", CurrentStamp).commit();
                    return 1;
                }else
                    return 0;
            }else{
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Downloads the page at path line by line and overwrites contributor.html in the app's files
     * directory. Returns 1 on success and 0 when an IOException occurs.
     */
    public int getContributorList(String path) {  // get the HTML data method
        
        FileWriter f2 = null;  
        BufferedWriter bw = null;
        HttpURLConnection aConnect = null;
        InputStream stream = null;
        InputStreamReader aHtmlReader = null;
        BufferedReader aReader = null;
        
        try {
            URL url = new URL(path);
            StringBuffer temp = new StringBuffer();  
            String line = "";  

            String DataDestination = getContext().getFilesDir().toString();
            Log.v("GetData","getFilesDir:"+getContext().getFilesDir().toString());
            aConnect = (HttpURLConnection) url.openConnection();
            aConnect.connect();
            stream = (InputStream) aConnect.getContent();
            aHtmlReader = new InputStreamReader(stream);
            aReader = new BufferedReader(aHtmlReader);
            // Passing false for append truncates any earlier copy, so the file holds only this
            // download.
            f2 = new FileWriter(DataDestination + ContributorList, false);  
            bw = new BufferedWriter(f2);  
            
            // line starts as a non-null empty string so the loop runs at least once. Each line
            // read is re-joined with a newline, and the loop ends when readLine returns null at
            // the end of the stream.
            while((line!=null)){  
            	line=aReader.readLine();  
                if(line!=null)  
                    temp.append(line+"\n");  
                
             }  
             bw.write(temp.toString());  //write the data to file
             bw.newLine();
             bw.close();  
             f2.close();  
             Log.v("GetData","behavior == 2,the html data is:"+temp.toString());
             aConnect.disconnect();
        }  catch (IOException e) {  
            e.printStackTrace();  
            return 0;
        }  finally{  
              // Closes again whatever was opened, which covers the path where an exception skipped
              // the closes inside the try block.
              try {
                if(bw != null)
                    bw.close();
                if(f2 != null)
                    f2.close();
                if(aReader != null)
                    aReader.close();
                if(aConnect != null)
                    aConnect.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 1;  
    }
    
    /**
     * With an active network it only starts the background fetch, so the page appears later
     * through handleMessage; otherwise it loads local content at once.
     */
    public void ShowContributeList(WebView aWebView, NetworkInfo mNetworkInfo, String path){
        if(mNetworkInfo != null){
            getHtmlData(path);//start to download html file from server
        }else if(mNetworkInfo == null){  //the network is NOT available
            File dataFile = new File(mContext.getFilesDir().getPath() + ContributorList);
            if(dataFile.exists()){  //no network, but the file is exist
                aWebView.loadUrl("file://" + mContext.getFilesDir().getPath() + ContributorList);  //load the update file first
                Log.v("GetData","compare_res = true, the network is unavailable but the file exists:"+mContext.getFilesDir().getPath());
            }else if(!dataFile.exists()){
                aWebView.loadUrl(AssetContributorHtml);  //load asset file if there is no network and no downloaded file
                Log.v("GetData","the file does not exist, access the html from asset");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on mHandler's thread after the loader finishes, whether or not a new file was
        // downloaded, so the newest local copy is shown, falling back to the asset.
        if(msg.what == LoadWebView){  //if the what is equal to LoadWebView, show the webview
            File dataFile = new File(mContext.getFilesDir().getPath() + ContributorList);
            if(dataFile.exists())
                mWebView.loadUrl("file://" + mContext.getFilesDir().getPath() + ContributorList);  //the file is exist and load it
            else if(!dataFile.exists()){  //the file does not exist and load asset file
                mWebView.loadUrl(AssetContributorHtml);
                Log.v("GetData","the file does not exist, access the html from asset");
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
    
}
