/*
 * Shows an emergency push alert as a dialog-style activity and tracks whether it still needs to be
 * shown again. On a first delivery the alert fields come from the JSON string in the "data" extra
 * of the original intent; on a re-fired one they come from a ready Bundle. onCreate fills the
 * title and message, loads the large icon in the background and wires the learn-more button, which
 * launches the alert's action. Every path that reaches the UI cancels the status-bar notification.
 * Unless the button was pressed, onDestroy passes all stored fields to
 * EmergencyNotificationHelp.enqueueNotification.
 */
package com.teltario.userfeedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.teltario.push.util.Util;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialogActivity extends Activity {
	/**
	 * Log tag passed to every LogUtils call in this class, including the inner download task.
	 */
	final static String TAG = NotificationDialogActivity.class.getSimpleName();
	
	private String mLargeIconUrl;
    private String mTitle;
    private String mMessage;
    String mIntentAction;
    String mIntentActionType;
    String mNotificationId;
    private Button mLearnMoreButton;
    private Date mReceivedTime;
    /**
     * Only the learn-more click clears this; while it stays true, onDestroy hands the alert to
     * enqueueNotification.
     */
    boolean mNeedToEnqueueNotification = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView at the layout step, or the platform
        // throws; the left-icon drawable set after the layout depends on it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	Intent intent = getIntent();
    	if(intent != null){
    		Bundle data;
    		// A first delivery carries the original intent under "original_intent" with a JSON
    		// string in "data"; a re-fired one already carries the parsed Bundle under "data".
    		if(!intent.getBooleanExtra("re_fired_notification", false)){
    			Intent intentFromGcm = intent.getParcelableExtra("original_intent");
    			data = intentFromGcm != null ? getParseJsonToBundle(intentFromGcm.getStringExtra("data")) : null;
    			// With no original intent or unparsable JSON the activity closes at once;
    			// mNotificationId is still null then, so onDestroy enqueues nothing.
    			if(data == null){
    				finish();
    				return;
    			}
    		}
    		else{
    			data = intent.getBundleExtra("data");
    		}
    		mNotificationId = data.getString("message_id", "");
    		mTitle = data.getString("title", "");
    		mMessage = data.getString("message", "");
    		mLargeIconUrl = data.getString("largeIcon", null);
    		mIntentAction = data.getString("action_intent_json", null);
    		mIntentActionType = data.getString("action_type", null);
    		
    		// Bundles built by getParseJsonToBundle hold only strings, so getLong finds no long
    		// there and returns -1; a first delivery is therefore stamped with the moment the
    		// dialog opens.
    		long receivedTime = data.getLong("received_time", -1);
    		if(receivedTime < 0){
    			receivedTime = System.currentTimeMillis();
    			mReceivedTime = new Date(receivedTime);
    		} else {
    			mReceivedTime = new Date(receivedTime);
    		}
    		
    		setContentView(R.layout.notification_dialog);
	    	getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.not_tip);
	    	// Set Title, Message and IconImage
    		((TextView)findViewById(R.id.notification_dialog_title)).setText(mTitle);
    		((TextView)findViewById(R.id.notification_dialog_message)).setText(mMessage);
    		if(mLargeIconUrl != null) {
    			ImageView imageView = (ImageView) findViewById(R.id.notification_dialog_icon);
    			// The download runs off the main thread, and the image view changes only if a
    			// bitmap was decoded.
    			new DownloadImageTask(imageView).execute(mLargeIconUrl);
			}
    		
    		mLearnMoreButton = (Button)findViewById(R.id.notification_dialog_learn_more_btn);
    		if(mLearnMoreButton != null){
    			mLearnMoreButton.setOnClickListener(new Button.OnClickListener(){

    				@Override
    				public void onClick(View view) {
    					// Removing the saved record and clearing the flag before finish() means
    					// the onDestroy that follows does not enqueue the alert again.
    					EmergencyNotificationHelp.removeEmergencyNotification(getApplicationContext(), mNotificationId);
    					mNeedToEnqueueNotification = false;
    					if(mIntentAction != null){
    						try{
    							Intent intent = Util.parseIntent(view.getContext(), mIntentAction);
	    						// An action_type of "service" in any letter case starts a service;
	    						// any other value, including null, starts an activity.
	    						if(mIntentActionType != null && mIntentActionType.equalsIgnoreCase("service")){
		    						LogUtils.d(TAG, "startService", "action", intent.getAction(), "component", intent.getComponent(), mIntentAction);
		    						startService(intent);
	    						} else {
		    						LogUtils.d(TAG, "startActivity", "action", intent.getAction(), "component", intent.getComponent(), mIntentAction);
		    						startActivity(intent);
	    						}
    						}
    						catch(Exception e)
    						{
    							// Parse or launch failures are only logged; the click still
    							// records the event and closes the dialog.
    							LogUtils.w(TAG, "Unable to handle action!", e);
    						}
    					}
    					MyApplication.sendEvent("Emergency alert", "Click learn more", mNotificationId, null);
    					finish();
    				}
    				
    			});
    		}    		
    		
    		// Only first deliveries are saved and counted as "Received", so re-shown alerts are
    		// not counted twice.
    		if(!intent.getBooleanExtra("re_fired_notification", false)){
    			EmergencyNotificationHelp.saveEmergencyNotification(getApplicationContext(), mNotificationId);
    			MyApplication.sendEvent("Emergency alert", "Received", mNotificationId, null);
    		}
    		
    		// Runs for both first and re-fired deliveries, keyed by the message id.
    		EmergencyNotificationHelp.cancelNotification(getApplicationContext(), mNotificationId);
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Leaving the dialog while the screen is on closes it, and onDestroy then re-enqueues it;
		// a pause caused by the screen turning off leaves the dialog open.
		if( pm.isScreenOn() ){
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){
		if(mNeedToEnqueueNotification && mNotificationId != null){
			EmergencyNotificationHelp.enqueueNotification(getApplicationContext(), mNotificationId, mTitle, mMessage, mLargeIconUrl, mIntentAction, mIntentActionType, mReceivedTime);
		}
		
		super.onDestroy();
	}
	
    /**
     * Copies each top-level key of a JSON object into a Bundle as a string, for example
     * {"title":"Hi","received_time":5} gives "Hi" and "5". Null, malformed or non-object input
     * returns null.
     */
    private Bundle getParseJsonToBundle(String jsonString) {
		Bundle pushMessage = new Bundle();
		JSONObject jObject;
		try {
			// The pretty-printed copy is only for the debug log; the Bundle is filled from the
			// org.json parse below.
			Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonString);
			String prettyJsonString = gson.toJson(je);
			LogUtils.d(TAG, "Parse JSON", prettyJsonString);

			jObject = new JSONObject(jsonString);
			Iterator<?> keys = jObject.keys();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				String value = jObject.getString(key);
				pushMessage.putString(key, value);
			}
		} catch (JSONException | RuntimeException e) {
			// no data, or data that is not a JSON object
			e.printStackTrace();
			return null;
		}
		
		return pushMessage;
	}
    
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView mImageView;

        DownloadImageTask(ImageView imageView) {
            this.mImageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute() is used.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch(Exception ex) {
            	LogUtils.w(TAG, "Cannot decode the image!", ex);
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after doInBackground; a null bitmap leaves the layout's default
         * image.
         */
        protected void onPostExecute(Bitmap result) {
            if(result != null)
            	mImageView.setImageBitmap(result);
        }
    }
}
