/*
 * Builds a contact screen with training and FAQ links, a list of device details and an optional
 * log report entry. The training and FAQ rows are hidden when their URL string resource cannot be
 * found. The device rows are rebuilt on every resume, so a phone-state permission changed in
 * system settings shows up on return. Whether the log report entry is shown is decided off the
 * main thread by GTMUtils, and if it is not disabled there, by two system properties. Tapping the
 * device-id row starts a permission flow of dialogs, and the request result is recorded so later
 * taps can send the user to settings instead.
 */
package com.teltario.userfeedback;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.GTMUtils;
import com.teltario.userfeedback.util.UserFeedbackUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContactActivity extends BaseActivity implements OnClickListener{

	Context mContext;
	private String AppName;
	private String CombinedTitle;

	/**
	 * Log tag shared by every log call in this activity.
	 */
	private final static String TAG = "LogToolService";
	/**
	 * Default returned when no "Query_Reponse" value is stored, which marks that the report flow
	 * has never been answered; it must differ from any value stored under that key.
	 */
	private static final int FirstTimeUse = -1000;
	/**
	 * System property keys read through SystemProperties.get; the log report entry is shown only
	 * when both hold non-empty values.
	 */
	private static final String LOGTOOL_PACKAGE = "logtool.package";
	private static final String LOGTOOL_CLASS = "logtool.class";
	
	private SharedPreferences LogToolSettings;
	/**
	 * Private preferences holding the "never_ask_again" flag set when the user blocks further
	 * phone-state permission prompts.
	 */
	private SharedPreferences PermissionHintRecord;
	/**
	 * Holds FirstTimeUse or the stored "Query_Reponse" value; it is only read when the report row
	 * is clicked, and that click listener is set in the same branch that loads it.
	 */
	private int FirstTime;
	
    private static final int TYPE_SW_VERSION = 0;
    private static final int TYPE_SERIAL = 1;
    private static final int TYPE_IMEI = 2;
    private static final int TYPE_OPERATOR = 3;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE = 0; /* Permission Request */
    /**
     * Display order of the device info rows; refreshDeviceInfo inflates one row per entry in this
     * order.
     */
    private final int[] mInfos = new int[] { TYPE_SW_VERSION, TYPE_SERIAL, TYPE_IMEI, TYPE_OPERATOR };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		// The up arrow is routed to onBackPressed in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        AppName = UserFeedbackUtil.getAppName(this);
        CombinedTitle = String.format(getResources().getString(R.string.combined_dialog_title), AppName);
        // Read again in startPermissionAcquisitionFlow and written in onRequestPermissionsResult,
        // so it must be set before any row can be tapped.
        PermissionHintRecord = getSharedPreferences("permission_hint_prefs", Activity.MODE_PRIVATE);
		
		View trainingContainer = findViewById(R.id.btn_training_container);
		try{
			// The string is only looked up to test whether the resource exists; onClick reads it
			// again when the row is tapped.
			getResources().getString(R.string.configs_training_url);
		} catch (Resources.NotFoundException e) {
			trainingContainer.setVisibility(View.GONE);
		}
		trainingContainer.setOnClickListener(this);
		
		View FAQContainer = findViewById(R.id.btn_faq_container);
		try{
			getResources().getString(R.string.configs_faq_url);
		} catch (Resources.NotFoundException e) {
			FAQContainer.setVisibility(View.GONE);
		}
		FAQContainer.setOnClickListener(this);
		// Set here, before onResume runs, because the background task in
		// checkLogReportEnabledByDevice reads it.
		mContext = this;
		
		AppName = UserFeedbackUtil.getAppName(this);
		Log.v(TAG, "The app name is :" + AppName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshDeviceInfo(); //refresh layout in onResume because the permission will be adjusted in App Setting
		
		checkLogReportEnabledByDevice(); //check if log report functionality is enabled or disabled
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        // The second argument is a mask, so only the custom-view flag changes; onDestroy clears
        // the same bit with a zero value.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Clears the container and adds one freshly inflated row per mInfos entry, so repeated calls
     * never duplicate rows; nothing happens if the layout lacks the container.
     */
    private void refreshDeviceInfo() {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.devices_info_general_information);
        if (parentLayout != null) {
            parentLayout.removeAllViews();
            for (int infos : mInfos) {
                parentLayout.addView(getViewByInfoType(infos));
            }
        }
    }

    /**
     * Inflates a label/value row and fills it for one info type; an unknown type returns the row
     * with its default text.
     */
    private View getViewByInfoType(int infoType) {
        View view = LinearLayout.inflate(this, R.layout.devices_info_layout, null);
        TextView text_info_type = (TextView) view.findViewById(R.id.info_type);
        TextView text_info_value = (TextView)view.findViewById(R.id.info_value);
        switch (infoType) {
            case TYPE_SW_VERSION:
                text_info_type.setText(R.string.devices_info_model_version);
                // Falls back when no CSC version is set: with a vendor version "V", product "P"
                // and model "M" the value becomes "V_P_M", and with no vendor version it becomes
                // "P_M".
                String cscVersion = getCSCVersion();
                if (TextUtils.isEmpty(cscVersion)) {
                    cscVersion = getAsusVersion();
                    if (!TextUtils.isEmpty(cscVersion)) {
                        cscVersion = cscVersion + "_";
                    }
                    cscVersion += Build.PRODUCT;
                    cscVersion = cscVersion + "_";
                    cscVersion = cscVersion + Build.MODEL;
                }
                text_info_value.setText(cscVersion);
                break;
            case TYPE_SERIAL:
                text_info_type.setText(R.string.devices_info_serial);
                // An empty value is shown as "-", as in the other rows.
                if (TextUtils.isEmpty(Build.SERIAL)) {
                    text_info_value.setText("-");
                } else {
                    text_info_value.setText(Build.SERIAL);
                }
                break;
            case TYPE_IMEI:
                text_info_type.setText(R.string.devices_info_imei);
                // Without telephony hardware the row shows "-" and the permission check is
                // skipped.
                boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                Log.v(TAG, "FEATURE_TELEPHONY functionality:" + hasTelephony);
                if (hasTelephony) {
                	int PermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                	if (PermissionCheck == PackageManager.PERMISSION_GRANTED){
                		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        if (TextUtils.isEmpty(manager.getDeviceId())) {
                            text_info_value.setText("-");
                        } else {
                            text_info_value.setText(manager.getDeviceId());
                        }
                	} else {
                		// When the permission is missing the value turns into a tappable prompt;
                		// tapping starts startPermissionAcquisitionFlow.
                		text_info_value.setText(R.string.devices_info_get_permission);
                		text_info_value.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								startPermissionAcquisitionFlow();
							}
                		});
				    }
                    break;
                } else {
                    text_info_value.setText("-");
                }
                break;
            case TYPE_OPERATOR:
                text_info_type.setText(R.string.devices_info_sim_carrier_info);
                TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                if (TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
                    text_info_value.setText("-");
                } else {
                    text_info_value.setText(telephonyManager.getNetworkOperatorName());
                }
                break;
            default:
                break;
        }
        return view;
    }
    
    /**
     * Reads the "ro.build.csc.version" property through the hidden SystemProperties.get by
     * reflection; on any reflection failure the stack trace is printed and "" is returned.
     */
    private static String getCSCVersion(){
    	String CSCVersion = "";
    	
    	try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
            try {
            	// get is static, so the receiver passed to invoke is ignored.
            	CSCVersion = (String)get.invoke(c, "ro.build.csc.version" );
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
    	
    	return CSCVersion;
    }

    /**
     * Same reflective lookup as getCSCVersion for the "ro.build.asus.version" property, returning
     * "" on failure.
     */
    private static String getAsusVersion(){
    	String AsusVersion = "";

    	try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			try{
				AsusVersion = (String)get.invoke(c, "ro.build.asus.version");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

    	return AsusVersion;
    }

	@Override
	public void onClick(View view) { //training, FAQ and log report containers
		if(view.getId()==R.id.btn_training_container){
			Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			urlIntent.setData(Uri.parse(getResources().getString(R.string.configs_training_url))); 
			startActivity(urlIntent);
		} else if (view.getId() == R.id.btn_faq_container) {
			Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			urlIntent.setData(Uri.parse(getResources().getString(R.string.configs_faq_url)));
			startActivity(urlIntent);
		} else if(view.getId()==R.id.btn_report_start){
			// The report row opens LegalStatement until a "Query_Reponse" value has been stored,
			// and LogStateActivity after that.
			if(FirstTime==FirstTimeUse){
				Intent intent = new Intent(this,LegalStatement.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LogStateActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch(requestCode){
		case MY_PERMISSIONS_REQUEST_READ_PHONE:{
			// grantResults may be empty when the request is interrupted, hence the length check
			// before indexing.
			if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
				getViewByInfoType(TYPE_IMEI);
				refreshDeviceInfo(); //permission granted, refresh layout
			} else {
				if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_DENIED){
					// After a denial, a false rationale result means the user chose not to be
					// asked again, so the flag is stored and startPermissionAcquisitionFlow will
					// show the settings hint next time.
					if(!shouldShowRequestPermissionRationale(permissions[0])){
						PermissionHintRecord.edit().putBoolean("never_ask_again", true).apply();
						Log.v(TAG, "User Clicks [Never ask again]");
					}
				}
			}
			return;
		}
		
		}
	}

	/**
	 * Shows the report row and wires its click only when both log tool properties are non-empty,
	 * otherwise hides it; it also loads FirstTime, which onClick needs for that row.
	 */
	public void checkLogReportEnableBySystemProperty(View reportItemContainer) {
		//Get system properties
		try {
			  Class<?> c = Class.forName("android.os.SystemProperties");
			  Method get = c.getDeclaredMethod("get",String.class);
			  String LogReportPackagerName = (String) get.invoke(null,LOGTOOL_PACKAGE);
			  String LogReportClassName = (String) get.invoke(null,LOGTOOL_CLASS);
			  Log.v(TAG, "(ContactActivity) LogTool PackageName is :" + LogReportPackagerName + ", LogTool ClassName is :" + LogReportClassName);
			  // Either property being empty disables the entry; for example a package name with an
			  // empty class name still hides the row.
			  boolean emptyPackage = LogReportPackagerName.equalsIgnoreCase("");
			  boolean emptyClass = LogReportClassName.equalsIgnoreCase("");
			  //LogTool is enabled when both system properties are not empty
			  if(emptyPackage || emptyClass){
				  reportItemContainer.setVisibility(View.GONE);
			  } else{
				  Log.v(TAG, "(ContactActivity) Enable the Log Report functionality!");
				  reportItemContainer.setVisibility(View.VISIBLE);
				  reportItemContainer.setOnClickListener(this);
	
				  LogToolSettings = getSharedPreferences("Log_Record",Context.MODE_PRIVATE);	
				  FirstTime = LogToolSettings.getInt("Query_Reponse", FirstTimeUse);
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
	
	/**
	 * Runs the GTMUtils check on a background thread; onPostExecute then runs on the main thread,
	 * where the views can be changed.
	 */
	public void checkLogReportEnabledByDevice() { 
		AsyncTaskUtil.executeInParallel(new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... objs) {
				return GTMUtils.isLogReportDisabled(mContext);
			}

			@Override
			protected void onPostExecute(Boolean value) {
				Log.v(TAG, "GTM isLogReportDisabled setting from AsyncTaskUtil is:" + value);
				View reportItemContainer = findViewById(R.id.btn_report_start);
				if(value){ //boolean true means disabled
					reportItemContainer.setVisibility(View.GONE);
					// The divider above the entry is hidden together with it.
					findViewById(R.id.line_for_report_start).setVisibility(View.GONE);
				} else {
					checkLogReportEnableBySystemProperty(reportItemContainer);
				}
			}
		});
	}

	/**
	 * First dialog of the permission flow: it explains why the permission is needed, and its
	 * proceed button triggers the system request.
	 */
	public void permissionExplanationMessageDialog() {
		AlertDialog.Builder permission_explanation_dialog = new AlertDialog.Builder(this);
		permission_explanation_dialog.setTitle(Html.fromHtml("<b>"+CombinedTitle+"</b>"));
		permission_explanation_dialog.setMessage(String.format(getResources().getString(R.string.permission_explanation_message), AppName));
		permission_explanation_dialog.setPositiveButton(R.string.btn_proceed, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				phoneStatePermissionCheckDialog();
			}
		});
		permission_explanation_dialog.show();
	}
	
	public void phoneStatePermissionCheckDialog(){
		// The answer arrives in onRequestPermissionsResult with this request code.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},MY_PERMISSIONS_REQUEST_READ_PHONE);
	}
	
	/**
	 * Opens the installed-app details screen of the system Settings app for this package; if that
	 * screen cannot be started, the exception is printed and nothing else happens.
	 */
	public void grantPermissionSetting(){
		Intent settingsIntent = new Intent(Intent.ACTION_VIEW);
		settingsIntent.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
		settingsIntent.putExtra("package", this.getPackageName());
		settingsIntent.putExtra(":settings:fragment_args_key","permission_settings");
		settingsIntent.putExtra(":settings:fragment_args_key_highlight_times",3);
		try {
			startActivity(settingsIntent);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers a path to app settings; the cancel button only closes the dialog.
	 */
	public void permissionSettingHintDialog(){
		AlertDialog.Builder permission_setting_hint_dialog = new AlertDialog.Builder(this);
		permission_setting_hint_dialog.setTitle(Html.fromHtml("<b>"+CombinedTitle+"</b>"));
		permission_setting_hint_dialog.setMessage(String.format(getResources().getString(R.string.permission_setting_message),AppName));
		permission_setting_hint_dialog.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				grantPermissionSetting();
			}
		});
		permission_setting_hint_dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		permission_setting_hint_dialog.show();
	}
	
	/**
	 * When the permission is already granted or the never-ask flag is set, a new request would not
	 * show a system prompt, so the user is pointed to settings; otherwise the explanation dialog
	 * leads to the request.
	 */
	public void startPermissionAcquisitionFlow(){
		boolean NeverAskAgain = PermissionHintRecord.getBoolean("never_ask_again", false);
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)
			== PackageManager.PERMISSION_GRANTED || NeverAskAgain){
			permissionSettingHintDialog();
		} else {
			permissionExplanationMessageDialog();
		}
	}
}
