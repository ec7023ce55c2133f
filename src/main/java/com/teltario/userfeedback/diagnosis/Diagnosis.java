/*
 * Activity that shows memory, battery and storage usage as three animated circular gauges and pops
 * hint bubbles over three function buttons. Totals are read once in onCreate (memory from
 * /proc/meminfo, storage from a shell read with a StatFs fallback), while refreshProgress re-reads
 * available amounts, derives percentages and unit strings, sets each gauge's start and end values
 * and arms pending tips in showTip. When AnimationComplete arrives, showDetail writes the detail
 * texts and popTips shows the armed tips one at a time. onPostResume binds the boost service and
 * registers the battery receiver, and onPause undoes both, so those calls must stay paired. The
 * byte totals and battery level are static fields, so every instance shares them.
 */
package com.teltario.userfeedback.diagnosis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import androidx.core.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.boost.IBoost;
import com.teltario.userfeedback.AboutActivity;
import com.teltario.userfeedback.BaseActivity;
import com.teltario.userfeedback.MainActivity;
import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Implements AnimationObserver to receive AnimationComplete once the gauges have animated, and
 * OnRatedListener to log an event after the user rates from the options menu dialog.
 */
public class Diagnosis extends BaseActivity implements AnimationObserver, RecommandDialogFragment.OnRatedListener {
	private static final String TAG = "Diagnosis";
	/**
	 * In showTip, true means nothing is pending for that slot and false means a tip is waiting to
	 * be shown.
	 */
	private static final boolean HAVESHOWN = true;
	private static final boolean NOTSHOWN = false;
	/**
	 * Slot 0 is never armed by setTips; popTips(0) marks it and starts scanning at slot 1, so only
	 * indexes 1 to 3 hold real tips.
	 */
	private static final int TIPNUM = 4;
	/**
	 * How many percentage points below its final value a gauge starts when caculateAnimationInfo
	 * chooses a sweep animation.
	 */
	private static final int ANIMATION_RANGE = 50;
	/**
	 * Memory usage above 70 percent arms the boost tip; usage above 65 but at most 70 arms the
	 * autostart tip instead.
	 */
	private static final int MEMORY_WARNING_THRESHOLD = 70;
	/**
	 * Battery level below 30 arms the power saver tip.
	 */
	static final int BATTERY_WARNING_THRESHOLD = 30;
	private static final int AUTOSTART_WARNING_THRESHOLD = 65;
	static final int TIP_INDEX_BOOST = 1;
	static final int TIP_INDEX_POWERSAVER = 2;
	static final int TIP_INDEX_AUTOSTART = 3;
	private final boolean demoMode = false; // 展示用Flag
	/**
	 * Intervals are in milliseconds and are compared against differences of millisecond timestamps
	 * in setTips.
	 */
	private static final long BOOST_TIP_SHOWUP_INTERVAL = 60000;	// 1m
	private static final long POWERSAVER_TIP_SHOWUP_INTERVAL = 3600000;	// 1hr = 60 * 60000
	private static final String GB = "GB";
	private static final String MB = "MB";
	/**
	 * Compared with smallestScreenWidthDp; wider devices also start MainActivity.
	 */
	private static final int DEVICE_SIZE_THRESHOLD = 650;
	/**
	 * Labels longer than 20 characters are forced to one line so they can scroll as a marquee once
	 * selected.
	 */
	private static final int MARQUEE_THRESHOLD = 20;
	/**
	 * Passed to setTextDirection; 4 is the value of View.TEXT_DIRECTION_RTL.
	 */
	private static final int RTL = 4;
	/**
	 * Byte counts kept in static fields, so they outlive a single activity instance and are shared
	 * by all of them.
	 */
	private static long mAvailableMemory = 0L;
	private static long mAvailableStorage = 0L;
	private static long mTotalStorage = 0L;
	private static long mTotalMemory = 0L;
	private float smallWidth;
	private String boost_label;
	private String powersaver_label;
	private String autostart_label;
	private TextView textview_boost;
	private TextView textview_powersaver;
	private TextView textview_autostart;
	private CircularProgress memoryProgress;
	private CircularProgress batteryProgress;
	private CircularProgress storageProgress;
	private ProgressBar memoryProgressBar;
	private ProgressBar batteryProgressBar;
	private ProgressBar storageProgressBar;
	private ProgressController memoryController;
	private ProgressController batteryController;
	private ProgressController storageController;
	boolean isOnResume = true;
	boolean isFirstLaunch = false;
	/**
	 * Only touched through its getter and setter; onPause uses boostServiceisBinded instead.
	 */
	private boolean isBoostServiceBind = false;
	/**
	 * Holds the result of the last bindService call, so onPause unbinds only after a successful
	 * bind.
	 */
	private boolean boostServiceisBinded = false;
	private boolean isBoosting = false;
	private boolean receiveBatteryInfo = false;
	/**
	 * Unit strings chosen by setDetailShowInfo that decide how showDetail formats each number.
	 */
	private String usedMemmorypostfix = MB;
	private String freeMemmorypostfix = MB;
	private String freeStoragepostfix = GB;
	private float usedMemmory;
	private float freeMemmory;
	private float freeStorage = 0f;
	/**
	 * Static battery level written through setBattery and read by getBatteryUsage.
	 */
	static int mBattery;
	int lastBatteryUsage = -1 ;
	IBoost boostServer;
	/**
	 * Floors to at most two decimals with no trailing zeros (rounding is set in onCreate), so
	 * 512.789 prints as "512.78"; GBFormat always prints two decimals, so 1.5 prints as "1.50".
	 */
	DecimalFormat MBFormat = new DecimalFormat("#.##");
	DecimalFormat GBFormat = new DecimalFormat("0.00");
	Dialog dialog;
	View tipDialog;
	/**
	 * Time in milliseconds when the boost tip was last armed; it starts at 0, so the first check
	 * in each instance passes.
	 */
	private long lastBoostTime = 0;
	/**
	 * Cleared by setTips when any warning condition holds; showDetail opens the memory dialog only
	 * while this stays true.
	 */
	private boolean normal_status = true;
	int currentTip = 0;
	final boolean[] showTip = new boolean[TIPNUM];

	private final ServiceConnection connector = new BoostServiceConnection(this);

	/**
	 * The flag is reset first so that a failed bind leaves it false. The intent names a target
	 * package because implicit service intents are rejected for binding on Lollipop and later.
	 */
	public void bindBoostService() {
		boostServiceisBinded = false;
		Intent intent = new Intent("com.teltario.quickclean.BoostServer");
		intent.setPackage("com.teltario.taskwidget");
		boolean bool = bindService(intent, this.connector,
				Context.BIND_AUTO_CREATE);
		boostServiceisBinded = bool;
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level soon
	 * after registration; onPause unregisters it.
	 */
	public void registerBatteryBroadcastReceiver() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(BatteryStatus, ifilter);
	}

	/**
	 * The layout must be set before getAppLabel, setFunctionButton and setCircularProgress look up
	 * views. getDeviceInfos has to run before any usage percentage is computed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSmallWidth();
		// On large screens MainActivity is started, but this activity carries on with its own
		// setup and is not finished.
		if (this.smallWidth > DEVICE_SIZE_THRESHOLD) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

		setContentView(R.layout.activity_diagnosis);
		// Marks every tip as shown so none pops until setTips arms one.
		clearshowTip();
		MBFormat.setRoundingMode(RoundingMode.FLOOR);
		getAppLabel();
		setFunctionButton();
		setInfoText();
		getDeviceInfos();
		setCircularProgress();
		isFirstLaunch = true;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.memory_detail);
		MyApplication.sendScreen("MobileCare");
	}

	/**
	 * A boost in progress drops pending tips. If a tip bubble was already found and is now hidden,
	 * popTips(0) rescans from the start, and the binding and registration made here are released
	 * in onPause.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		isOnResume = true;
		if (isBoosting()) {
			clearshowTip();
		}
		if (tipDialog != null && tipDialog.isShown() == false) {
			popTips(0);
		}
		bindBoostService();
		registerBatteryBroadcastReceiver();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.voice).setTitle(R.string.cam);
		// The voice item is removed entirely when UserFeedbackUtil.needToCheckCTA reports true.
		if (UserFeedbackUtil.needToCheckCTA())
			menu.removeItem(R.id.voice);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.voice:
			UserVoice.showEncourageUsDialog(this, getFragmentManager(), this.getPackageName());
			return true;

		case R.id.about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void getSmallWidth() {
		this.smallWidth = getResources().getConfiguration().smallestScreenWidthDp;
	}

	/**
	 * The boost label comes from a chain of fallbacks. getIdentifier returns 0 for a missing name,
	 * so getString throws NotFoundException, and the code then tries the next package's string and
	 * finally this app's own R.string.mobilemgr. A NameNotFoundException from any package lookup
	 * jumps to the outer catch, which skips every later step in the try block and sets only the
	 * boost label.
	 */
	private void getAppLabel() {
		PackageManager packageManager = getPackageManager();
		try {
			String pkgName = "com.android.systemui";
			Resources systemuiRes = packageManager
					.getResourcesForApplication(pkgName);
			int i = systemuiRes.getIdentifier("asus_quickbox_boost", "string",
					pkgName);
			try {
				this.boost_label = systemuiRes.getString(i);
			} catch (NotFoundException e) {
				String pkgName2 = "com.teltario.mobilemanager";
				Resources mobilemgrRes = packageManager
						.getResourcesForApplication(pkgName2);
				int i2 = mobilemgrRes.getIdentifier("save_power", "string",
						pkgName2);
				try {
					this.boost_label = mobilemgrRes.getString(i2);
				} catch (NotFoundException ee) {
					this.boost_label = getResources().getString(
							R.string.mobilemgr);
				}
			}

			this.textview_boost = (TextView) findViewById(R.id.textview_boost);
			this.textview_boost.setText(boost_label);
			if(this.textview_boost.getText().length() > Diagnosis.MARQUEE_THRESHOLD) {
				this.textview_boost.setSingleLine(true);
			}

			pkgName = "com.teltario.powersaver";
			this.powersaver_label = packageManager
					.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).applicationInfo
					.loadLabel(packageManager).toString();
			this.textview_powersaver = (TextView) findViewById(R.id.textview_powersaver);
			this.textview_powersaver.setText(powersaver_label);
			if(this.textview_powersaver.getText().length() > Diagnosis.MARQUEE_THRESHOLD) {
				this.textview_powersaver.setSingleLine(true);
			}

			pkgName = "com.teltario.mobilemanager";
			// getLaunchIntentForPackage returns null when the package has no launcher entry; the
			// autostart view then keeps its layout text.
			Intent launchsettings = getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			this.textview_autostart = (TextView) findViewById(R.id.textview_autostart);
			if (launchsettings != null) {
				this.autostart_label = packageManager
						.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).applicationInfo
						.loadLabel(packageManager).toString();
				this.textview_autostart.setText(autostart_label);
			}
			if(this.textview_autostart.getText().length() > Diagnosis.MARQUEE_THRESHOLD) {
				this.textview_autostart.setSingleLine(true);
			}
		} catch (NameNotFoundException e) {
			this.boost_label = getResources().getString(R.string.mobilemgr);
			e.printStackTrace();
		}

	}

	/**
	 * When memory usage is at most poor_performance_threshold[0] and battery is at least
	 * poor_performance_threshold[1], each gauge sweeps up to its value. If all three exceed 50
	 * each starts 50 lower, so 60, 90 and 70 start at 10, 40 and 20. Otherwise each starts lower
	 * by the smallest of the three, so 40, 80 and 60 start at 0, 40 and 20. In every other case
	 * the start equals the end.
	 */
	public void caculateAnimationInfo() {
		int memoryUsage = getMemoryUsage();
		int batteryUsage = getBatteryUsage();
		int storageUsage = getStorageUsage();

		if (memoryUsage <= CircularProgress.poor_performance_threshold[0]
				&& batteryUsage >= CircularProgress.poor_performance_threshold[1]) {
			if (memoryUsage > ANIMATION_RANGE && batteryUsage > ANIMATION_RANGE
					&& storageUsage > ANIMATION_RANGE) {
				memoryController.setprogressInfo(memoryUsage - ANIMATION_RANGE,
						memoryUsage);
				batteryController.setprogressInfo(batteryUsage
						- ANIMATION_RANGE, batteryUsage);
				storageController.setprogressInfo(storageUsage
						- ANIMATION_RANGE, storageUsage);
			} else {
				int min = Math.min(Math.min(memoryUsage, batteryUsage),
						storageUsage);
				memoryController.setprogressInfo(memoryUsage - min, memoryUsage);
				batteryController.setprogressInfo(batteryUsage - min,
						batteryUsage);
				storageController.setprogressInfo(storageUsage - min,
						storageUsage);
			}
		} else {
			memoryController.setprogressInfo(memoryUsage, memoryUsage);
			batteryController.setprogressInfo(batteryUsage, batteryUsage);
			storageController.setprogressInfo(storageUsage, storageUsage);
		}

	}

	/**
	 * Only the storage controller receives this activity as a third argument.
	 */
	public void setCircularProgress() {
		memoryProgressBar = (ProgressBar) findViewById(R.id.memory_progress);
		memoryProgress = new CircularProgress(memoryProgressBar);
		memoryController = new ProgressController(memoryProgress,
				(TextView) findViewById(R.id.memory_value));

		memoryProgressBar.setOnClickListener(new MemoryGaugeClickListener(this));

		batteryProgressBar = (ProgressBar) findViewById(R.id.battery_progress);
		batteryProgress = new CircularProgress(batteryProgressBar);
		batteryController = new ProgressController(batteryProgress,
				(TextView) findViewById(R.id.battery_value));

		batteryProgressBar.setOnClickListener(new BatteryGaugeClickListener(this));

		storageProgressBar = (ProgressBar) findViewById(R.id.storage_progress);
		storageProgress = new CircularProgress(storageProgressBar);
		storageController = new ProgressController(storageProgress,
				(TextView) findViewById(R.id.storage_value), this);

		storageProgressBar.setOnClickListener(new StorageGaugeClickListener(this));

	}

	/**
	 * TextView marquee scrolling runs only while the view is selected.
	 */
	private void setInfoText() {
		TextView memory = (TextView) findViewById(R.id.memory_info);
		TextView battery = (TextView) findViewById(R.id.battery_info);
		TextView storage = (TextView) findViewById(R.id.storage_info);
		memory.setSelected(true);
		battery.setSelected(true);
		storage.setSelected(true);
	}

	public void setFunctionButton() {
		setImageViews(R.id.boost_image, "boost");
		setImageViews(R.id.powersaver_image, "powersafer");
		setImageViews(R.id.autostart_image, "autostart");
	}

	/**
	 * Colour names are built from s, so "boost" looks up diagnosis_boost_n_color and
	 * diagnosis_boost_p_color; a missing name gives identifier 0, and getColor then throws
	 * NotFoundException.
	 */
	public void setImageViews(int viewid, String s) {
		ImageView imageview = (ImageView) findViewById(viewid);
		int i_n = getResources().getIdentifier(
				"diagnosis_" + s + "_n_color", "color", getPackageName());
		int i_p = getResources().getIdentifier(
				"diagnosis_" + s + "_p_color", "color", getPackageName());
		int color_n = getResources().getColor(i_n);
		int color_p = getResources().getColor(i_p);


		GradientDrawable shape_p = new GradientDrawable();
		shape_p.setShape(GradientDrawable.OVAL);
		shape_p.setColor(color_p);
		GradientDrawable shape_n = new GradientDrawable();
		shape_n.setShape(GradientDrawable.OVAL);
		shape_n.setColor(color_n);

		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first matching entry, and the empty state set matches
		// anything, so the pressed entry has to be added first.
		states.addState(new int[] {android.R.attr.state_pressed},shape_p);
		states.addState(new int[] {},shape_n);
		imageview.setBackground(states);

		setImageViewsonClickListener(imageview);

	}

	public void setImageViewsonClickListener(View v) {
		v.setOnClickListener(new FunctionButtonClickListener(this));
	}

	private void clearshowTip() {
		this.currentTip = 0;
		for (int i = 0; i < TIPNUM; i++) {
			showTip[i] = Diagnosis.HAVESHOWN;
		}
	}

	/**
	 * Arms tips by setting slots to NOTSHOWN; it never clears them. demoMode is a constant false,
	 * so only the usage checks decide the outcome. Memory at 68 percent fails the 70 test and
	 * passes the 65 test, which arms autostart.
	 */
	private void setTips() {

		this.normal_status = true;

		if (demoMode || getMemoryUsage() > MEMORY_WARNING_THRESHOLD) {
			this.normal_status = false;

			long ts = Calendar.getInstance().getTimeInMillis();
			// The boost tip is re-armed at most once every 60000 ms per instance.
			if (ts - lastBoostTime > BOOST_TIP_SHOWUP_INTERVAL) {
				// show the tips only when the time interval > 1m
				showTip[TIP_INDEX_BOOST] = Diagnosis.NOTSHOWN;
				this.lastBoostTime = ts;
			}
		} else if (demoMode == false &&getMemoryUsage() > AUTOSTART_WARNING_THRESHOLD) {
			this.normal_status = false;
			showTip[TIP_INDEX_AUTOSTART] = Diagnosis.NOTSHOWN;
		}

		if (demoMode || getBatteryUsage() < BATTERY_WARNING_THRESHOLD) {
			this.normal_status = false;

			// The default of minus one hour makes the difference exceed the interval when no
			// timestamp is stored, so the tip can arm on the first low-battery check.
			SharedPreferences settings = this.getSharedPreferences(
					"asus.preference.userfeedback", Context.MODE_PRIVATE);
			//Retrieve the value
			long TimeStamp = System.currentTimeMillis()
					- settings.getLong("last_time_check_power", -Diagnosis.POWERSAVER_TIP_SHOWUP_INTERVAL);

			// 超過一小時才會跳
			if (TimeStamp > Diagnosis.POWERSAVER_TIP_SHOWUP_INTERVAL) {

				showTip[TIP_INDEX_POWERSAVER] = Diagnosis.NOTSHOWN;

			}

		}

	}

	/**
	 * layoutid is used only for the ripple. pivotX is the fraction of the bubble width the scale
	 * grows from, and a pivot Y of 1 grows it from its bottom edge over 500 ms.
	 */
	public void inflateTip(int layoutid, float pivotX, final int type) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			triggerRippleAnimation (layoutid, 79f, 73f);
		}
		tipDialog = findViewById(R.id.tip_dialog);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) tipDialog
				.getLayoutParams();
		ScaleAnimation animation = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,pivotX,Animation.RELATIVE_TO_SELF,1);
		animation.setDuration(500);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.accelerate_decelerate_interpolator));

		tipDialog.setOnClickListener(new TipDialogClickListener(this));

		Resources resource = getResources();

		// Narrow screens centre the bubble; at 600dp or wider each type is shifted by its own
		// start margin of 60, 80 or 100 dp.
		if(smallWidth < 600){
			layoutparams
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if(type == TIP_INDEX_BOOST) {
			if(smallWidth >= 600){
				int leftmargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60,
				resource.getDisplayMetrics());
				layoutparams.setMarginStart(leftmargin);
			}
			tipDialog.setLayoutParams(layoutparams);

			String text = String.format(getResources().getString(
			R.string.diagnosis_boost_hint), this.boost_label);
			TextView hint = (TextView) tipDialog
				.findViewById(R.id.textview);
			hint.setText(text);
			TextView title = (TextView) tipDialog
				.findViewById(R.id.title);
			Drawable memoryImg = ResourcesCompat.getDrawable(getResources(), R.drawable.memory, null);
			title.setCompoundDrawablesRelativeWithIntrinsicBounds(memoryImg, null, null, null);
			ImageView bar = (ImageView) tipDialog
					.findViewById(R.id.bar);
			bar.setImageResource(R.drawable.diagnosis_idle_hint_left);
			// In right-to-left layouts the pointer image is mirrored so it still points at its
			// button; the power saver pointer is not swapped.
			if(isRTL()) {
				bar.setImageResource(R.drawable.diagnosis_idle_hint_right);
			}


		} else if(type == TIP_INDEX_POWERSAVER) {
			if(smallWidth >= 600){
				int leftmargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 80,
						resource.getDisplayMetrics());
				layoutparams.setMarginStart(leftmargin);
			}
			tipDialog.setLayoutParams(layoutparams);

			String text = String.format(getResources().getString(
					R.string.diagnosis_powersaver_hint), this.powersaver_label);
			TextView hint = (TextView) tipDialog
					.findViewById(R.id.textview);
			hint.setText(text);
			TextView title = (TextView) tipDialog
					.findViewById(R.id.title);
			Drawable powerImg = ResourcesCompat.getDrawable(getResources(), R.drawable.powersaver, null);
			title.setCompoundDrawablesRelativeWithIntrinsicBounds(powerImg, null, null, null);
			ImageView bar = (ImageView) tipDialog
					.findViewById(R.id.bar);
			bar.setImageResource(R.drawable.diagnosis_powersaver_idle_hint);

		} else if(type == TIP_INDEX_AUTOSTART) {
			if(smallWidth >= 600){
				int leftmargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 100,
						resource.getDisplayMetrics());
				layoutparams.setMarginStart(leftmargin);
			}
			tipDialog.setLayoutParams(layoutparams);

			String text = String.format(
					getResources().getString(
							R.string.diagnosis_autostart_hint),
					this.autostart_label);
			TextView hint = (TextView) tipDialog
					.findViewById(R.id.textview);
			hint.setText(text);
			TextView title = (TextView) tipDialog
					.findViewById(R.id.title);
			Drawable autoStartImg = ResourcesCompat.getDrawable(getResources(), R.drawable.autolaunch, null);
			title.setCompoundDrawablesRelativeWithIntrinsicBounds(autoStartImg, null, null, null);
			ImageView bar = (ImageView) tipDialog
					.findViewById(R.id.bar);
			bar.setImageResource(R.drawable.diagnosis_idle_hint_right);
			if(isRTL()) {
				bar.setImageResource(R.drawable.diagnosis_idle_hint_left);
			}

		}

		ImageView btn = (ImageView) tipDialog.findViewById(R.id.close);
		// The close button is told which tip type it belongs to.
		btn.setOnClickListener(new TipCloseClickListener(this, type));

		tipDialog.setVisibility(View.VISIBLE);
		tipDialog.startAnimation(animation);

	}

	/**
	 * Marks index as shown, then shows only the first pending tip after it and returns, so tips
	 * appear one at a time in boost, power saver, autostart order. With slots 2 and 3 pending,
	 * popTips(0) shows 2 and popTips(2) moves on to 3. The pivots for boost and autostart are
	 * mirrored in RTL layouts.
	 */
	final void popTips(int index) {
		this.showTip[index] = Diagnosis.HAVESHOWN;
		for (int i = index + 1; i < TIPNUM; i++) {
			if (showTip[i] == Diagnosis.NOTSHOWN) {
				this.currentTip = i;
				if (i == TIP_INDEX_BOOST) {
					if(isRTL()) {
						inflateTip(R.id.boost_image, 0.8f, TIP_INDEX_BOOST);
					} else {
						inflateTip(R.id.boost_image, 0.2f, TIP_INDEX_BOOST);
					}
					return;
				} else if (i == TIP_INDEX_POWERSAVER) {
					inflateTip(R.id.powersaver_image, 0.5f, TIP_INDEX_POWERSAVER);
					return;
				} else if (i == TIP_INDEX_AUTOSTART) {
					if(isRTL()) {
						inflateTip(R.id.autostart_image, 0.2f, TIP_INDEX_AUTOSTART);
					} else {
						inflateTip(R.id.autostart_image, 0.8f, TIP_INDEX_AUTOSTART);
					}
					return;
				}
			}
		}

	}

	/**
	 * Unit 0 stands for MB and 1 for anything else. Both detail texts are blanked until showDetail
	 * fills them.
	 */
	public void setDetail() {

		if (usedMemmorypostfix.equals(MB)) {
			this.memoryProgress.setUnit(0);
		}else {
			this.memoryProgress.setUnit(1);
		}
		this.memoryProgress.setTotalAmount(this.usedMemmory);

		TextView memory_detail_txtview = (TextView) findViewById(R.id.memory_detail);
		memory_detail_txtview.setText("");

		TextView storage_detail_txtview = (TextView) findViewById(R.id.storage_detail);
		storage_detail_txtview.setText("");

	}

	/**
	 * Byte counts are divided by 1048576 (2^20) for MB and by 1073741824 (2^30) for GB. Storage
	 * shows as available over total, so 5368709120 of 34359738368 bytes reads "5.00 GB / 32.00
	 * GB". RTL text puts each unit before its number.
	 */
	public void showDetail() {
		// memory
		TextView used_memmory = (TextView) findViewById(R.id.memory_amount);
		used_memmory.setText(usedMemmorypostfix);

		if (isRTL()) {
			used_memmory.setTextDirection(RTL);
		}

		TextView used_memmory_indicator = (TextView) findViewById(R.id.memory_indicator);
		used_memmory_indicator
				.setText(getResources().getString(R.string.memory));

		TextView total_storage_indicator = (TextView) findViewById(R.id.storage_indicator);

		total_storage_indicator
				.setText(getResources().getString(R.string.diagnosis_storage));

		if (isRTL()) {
			total_storage_indicator.setTextDirection(RTL);
		}

		TextView total_storage_detail_txtview = (TextView) findViewById(R.id.memory_detail);
		if (freeMemmorypostfix.equals(MB)) {

			total_storage_detail_txtview.setText(MBFormat.format(freeMemmory)
					+ " " + freeMemmorypostfix + " "
					+ getResources().getString(R.string.left));

		} else if (freeMemmorypostfix.equals(GB)) {

			total_storage_detail_txtview.setText(GBFormat.format(freeMemmory)
					+ " " + freeMemmorypostfix + " "
					+ getResources().getString(R.string.left));

		}

		if (isRTL()) {
			total_storage_detail_txtview.setTextDirection(RTL);
		}

		TextView storage_detail_txtview = (TextView) findViewById(R.id.storage_detail);

		if (freeStoragepostfix.equals(MB)) {
			if (isRTL()) {
				storage_detail_txtview.setText("GB " + GBFormat.format((float)mTotalStorage / 1073741824f) + " / MB " + MBFormat.format((float) mAvailableStorage / 1048576f));
			} else {
				storage_detail_txtview.setText(MBFormat.format((float) mAvailableStorage / 1048576f) + " MB / " + GBFormat.format((float)mTotalStorage / 1073741824f) + " GB");
			}
		}else if (freeStoragepostfix.equals(GB)) {
			if (isRTL()) {
				storage_detail_txtview.setText("GB " + GBFormat.format((float)mTotalStorage / 1073741824f) + " / GB " + GBFormat.format((float)mAvailableStorage / 1073741824f));
			} else {
				storage_detail_txtview.setText(GBFormat.format((float)mAvailableStorage / 1073741824f) + " GB / " + GBFormat.format((float)mTotalStorage / 1073741824f) + " GB");
			}
		}
		// The memory detail dialog opens only when no warning was raised, the screen is at most
		// 600dp wide and the activity is not finishing.
		if (!demoMode && normal_status == true && this.smallWidth <= 600) {
			RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.memory_detailed);

			layout.setOnClickListener(new MemoryDetailClickListener(this));
			if(!isFinishing()) {
				if(dialog != null && dialog.isShowing() == false)
					dialog.show();
			}
		}
	}

	/**
	 * Available storage and memory must be read before setDetailShowInfo and the usage
	 * percentages. setTips runs last so it sees the updated values. Each refresh*Status call
	 * recomputes the same animation values before starting its gauge.
	 */
	public void refreshProgress() {
		getAvailableStorage();
		getAvailableMemory();
		setDetailShowInfo();
		caculateAnimationInfo();
		setDetail();
		refreshMemoryStatus();
		refreshBatteryStatus();
		refreshStorageStatus();
		setTips();
	}

	public void refreshMemoryStatus() {
		caculateAnimationInfo();
		memoryController.startAnimation();
	}

	public void refreshBatteryStatus() {
		caculateAnimationInfo();
		batteryController.startAnimation();
	}

	public void refreshStorageStatus() {
		caculateAnimationInfo();
		storageController.startAnimation();
	}

	public void getDeviceInfos() {
		getTotalStorage();
		getTotalMemory();
		return;
	}

	/**
	 * The first line of /proc/meminfo has the form "MemTotal: 3882048 kB", so token 1 is
	 * kibibytes, which gives 3975217152 bytes. An IOException leaves the previous value, which is
	 * 0 at first.
	 */
	private void getTotalMemory() {
	    String meminfo = "/proc/meminfo";
	    String str;
	    String[] arrayOfString;

	    try {
	        FileReader localFileReader = new FileReader(meminfo);
	        BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
	        str = localBufferedReader.readLine();

	        arrayOfString = str.split("\\s+");
	        mTotalMemory =  Long.valueOf(arrayOfString[1]) * 1024L;

	        localBufferedReader.close();
	    } catch (IOException e) {
	    }
	    return;
	}

	/**
	 * Uses the boost service's figure when bound and the ActivityManager figure otherwise. Any
	 * result under 1024 bytes, including a stale value left after a RemoteException, is replaced
	 * by the ActivityManager reading.
	 */
	private void getAvailableMemory() {
		if(boostServer != null) {
			try {
				mAvailableMemory = boostServer.getMemoryAfter();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		 } else {
			 ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			 activityManager.getMemoryInfo(mi);

			 mAvailableMemory = mi.availMem;
			 if(mAvailableMemory < 0) {
				 Log.e(TAG, "mAvailableMemory < 0");
			 }
		 }

		 if(mAvailableMemory < 1024) {
			 ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			 activityManager.getMemoryInfo(mi);

			 mAvailableMemory = mi.availMem;
		 }
	}

	/**
	 * Reads one line and treats it as whole gibibytes, so "64" becomes 68719476736 bytes. Any
	 * failure leaves result at 0, and getAvailableStorage then substitutes the StatFs total.
	 */
	private void getTotalStorage() {
		long result = 0;
		try {
			String cmd = "cat /data/data/emmc_total_size";

			Process process = Runtime.getRuntime().exec(
					new String[] { "/system/bin/sh", "-c", cmd });

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = reader.readLine();
			reader.close();
			process.destroy();

			if (line != null) {
				result = Long.parseLong(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTotalStorage = result * 1024L * 1024L * 1024L;
		return;
	}

	/**
	 * The long StatFs getters need API 18, hence the lint suppression. Available bytes are
	 * available blocks times block size.
	 */
	@SuppressLint("NewApi") private void getAvailableStorage() {
		StatFs staticstorage = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = staticstorage.getBlockSizeLong();
		long totalBlocks = staticstorage.getBlockCountLong();
		mAvailableStorage = staticstorage.getAvailableBlocksLong() * blockSize;

		if(mTotalStorage < 1) {
			mTotalStorage = blockSize * totalBlocks;
		}
	}

	/**
	 * The integer division floors to whole MiB before the float conversion. Values of 1000 or more
	 * switch to GB, so 1536 MiB becomes 1.5 GB. Storage switches to GB above 10 MB, so 11 MB
	 * becomes about 0.0107 GB.
	 */
	private void setDetailShowInfo() {

		this.freeMemmory = mAvailableMemory / 1048576L;
		if (this.freeMemmory >= 1000) {
			this.freeMemmory = this.freeMemmory / 1024f;
			this.freeMemmorypostfix = GB;
		} else {
			this.freeMemmorypostfix = MB;
		}

		this.usedMemmory = (mTotalMemory - mAvailableMemory)
				/ 1048576L;
		if (this.usedMemmory >= 1000) {
			this.usedMemmory = this.usedMemmory / 1024f;
			this.usedMemmorypostfix = GB;
		} else {
			this.usedMemmorypostfix = MB;
		}

		this.freeStorage = mAvailableStorage / 1048576L;
		if (this.freeStorage > 10) {
			this.freeStorage /= 1024;
			this.freeStoragepostfix = GB;
		} else {
			this.freeStoragepostfix = MB;
		}

		return;
	}

	final void setBattery(int battery) {
		this.mBattery = battery;
	}

	final int getBatteryUsage() {
		return this.mBattery;
	}

	/**
	 * Percentage used, truncated toward zero. Multiplying before dividing keeps precision, so 16
	 * GiB free of 64 gives 75.
	 */
	private int getStorageUsage() {
		return (int) ((mTotalStorage - mAvailableStorage) * 100 / mTotalStorage);
	}

	private int getMemoryUsage() {
		return (int) ((mTotalMemory - mAvailableMemory) * 100 / mTotalMemory);
	}

	/**
	 * Undoes onPostResume. The unbind happens only when bindService reported success.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(this.BatteryStatus);
		if (boostServiceisBinded) {
			this.unbindService(connector);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dismisses the memory dialog so its window does not outlive the visible activity.
	 */
	@Override
	protected void onStop(){
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onStop();
	}

	/**
	 * Saves the button's current background (the state list from setImageViews), swaps in the
	 * ripple resource and places the old drawable in the ripple_oval layer to keep its colour. If
	 * the old background is already a ripple from an earlier call, its oval layer is reused
	 * instead of nesting ripples. Setting pressed and then empty states plays one ripple at the
	 * pixel hotspot.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void triggerRippleAnimation(int id, float x, float y) {
	    ImageView tempview = (ImageView) findViewById(id);
	    tempview.setElevation(getResources().getDimension(R.dimen.diagnosis_ripple_elevation));
	    Drawable oval = tempview.getBackground();
		tempview.setBackgroundResource(R.drawable.ripple);

	    Drawable background = tempview.getBackground();
	    if (background instanceof RippleDrawable) {
	        final RippleDrawable ripple = (RippleDrawable) background;
	        ripple.setDrawableByLayerId(R.id.ripple_oval, oval instanceof RippleDrawable
	                ? ((RippleDrawable) oval).findDrawableByLayerId(R.id.ripple_oval) : oval);

	        ripple.setHotspot(x, y);
			ripple.setState(
					new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
	        ripple.setState(new int[]{});

	    }
	}

	/**
	 * Registered in onPostResume and unregistered in onPause.
	 */
	private final BroadcastReceiver BatteryStatus = new BatteryChangedReceiver(this);

	/**
	 * With no boost running, this fills the details and shows the first armed tip. During a boost
	 * it drops the tips and clears normal_status, so showDetail skips the dialog. Selecting the
	 * labels starts their marquee.
	 */
	@Override
	public void AnimationComplete() {
		if(isBoosting() == false) {
			showDetail();
			popTips(0);	// show the first tip
		} else {
			clearshowTip();
			this.normal_status = false;
			showDetail();
		}
		textview_boost.setSelected(true);
		textview_powersaver.setSelected(true);
		textview_autostart.setSelected(true);
	}

	public boolean isBoosting() {
		return isBoosting;
	}

	public void setBoosting(boolean isClean) {
		this.isBoosting = isClean;
	}

	public boolean isReceiveBatteryInfo() {
		return receiveBatteryInfo;
	}

	public void setReceiveBatteryInfo(boolean receiveBatteryInfo) {
		this.receiveBatteryInfo = receiveBatteryInfo;
	}

	public boolean isBoostServiceBind() {
		return isBoostServiceBind;
	}

	public void setBoostServiceBind(boolean isBoostServiceBind) {
		this.isBoostServiceBind = isBoostServiceBind;
	}

    private boolean isRTL(){
        return getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL; //若儀表板版面為反向，則為真
    }

	/**
	 * Logs a rating event from the feedback dialog.
	 */
	@Override
	public void onRated() {
		MyApplication.sendEvent("Rating", "Click", "From MobileCare", null);
	}
}
