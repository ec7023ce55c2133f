/*
 * Acts as the process-wide entry point for the push SDK and holds the application context, a
 * ParseClient and the current GcmRegisterTask, which PushCallback reads and replaces.
 * register(Activity) records beta mode and lets PushClient decide, through a PushCallback, whether
 * background registration runs. registerSync runs the same registration on the caller's thread.
 * The enable switches only read and write shared preferences.
 */
package com.teltario.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.push.parse.InstallationApi;
import com.teltario.push.parse.ParseClient;
import com.teltario.push.config.PushClient;
import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.service.RegistrationIntentService;
import com.teltario.push.util.SharedPreferencesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushManager {
    static final String TAG = PushManager.class.getName();

    /**
     * One thread runs every GcmRegisterTask that PushCallback launches, so those registrations
     * execute one after another.
     */
    final static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private volatile static PushManager instance;

    Context context;

    InstallationApi parseApi;

    GcmRegisterTask registerTask;


    /**
     * Double-checked locking on the volatile field builds one manager per process. The context
     * from the first call is kept and later arguments are ignored.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }

        return instance;
    }

    private PushManager(Context context) {
        // Keeping the application context instead of an Activity stops the singleton from holding
        // on to a destroyed Activity.
        this.context = context.getApplicationContext();
        this.parseApi = new ParseClient(context);
    }

    private void setBetaMode(boolean useBetaKey) {
        SharedPreferencesUtil.setBetaMode(context, useBetaKey);
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that is what
            // produces false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public final void registerSync() throws Exception {
        // Blocks while the token request and Parse calls run on the calling thread and passes
        // their exceptions up, so call it off the main thread.
        GcmRegisterTask.register(this.parseApi, this.context);
    }

    /**
     * Initializing GCM and register if necessary.
     *
     * @param activity Activity
     */
    public final void register(Activity activity) {
        if (isPackageInstalled("com.teltario.push.betakey")) {
            setBetaMode(true);
        } else {
            setBetaMode(false);
        }
        // The callback carries no listener, and addListener drops null, so nothing is reported
        // back to the caller on this path.
        PushClient.getInstance(this.context).checkMasterRegister(new PushCallback(this, activity, null));
    }

    /**
     * setPushEnabled.
     *
     * @param enable boolean
     */
    public final void setPushEnabled(boolean enable) {
        SharedPreferencesUtil.setPushEnable(this.context, enable);
    }

    /**
     * setMessageTypeEnabled.
     *
     * @param messageType MessageType
     * @param enable boolean
     */
    public final void setMessageTypeEnabled(Message.MessageType messageType, boolean enable) {
        SharedPreferencesUtil.setPushEnable(this.context, messageType, enable);
    }

    /**
     * isPushEnabled.
     *
     * @return enable boolean
     */
    public final boolean isPushEnabled() {
        return SharedPreferencesUtil.isPushEnable(this.context);
    }

    /**
     * isMessageTypeEnabled.
     *
     * @param messageType MessageType
     * @return enable boolean
     */
    public final boolean isMessageTypeEnabled(Message.MessageType messageType) {
        return SharedPreferencesUtil.isPushEnable(this.context, messageType);
    }

    public final void startRegistration(String language) {
        SharedPreferencesUtil.setLanguage(this.context, language);
        // The language saved here is what fillDeviceInfo later sends as lang. The service is
        // started with the register action.
        SharedPreferencesUtil.setNeedUpdate(this.context, true);
        Intent it = new Intent(this.context, RegistrationIntentService.class);
        it.setAction("register");
        this.context.startService(it);
    }
}
