/*
 * Lists the hardware tests that can be started in an external test app, and gives each one the
 * label, description and image resources it uses in this app. Callers turn stored name lists into
 * constants with filterItemsByNameList, then fill in their resource ids with fillupResourceId
 * before reading the getters. Starting a test sends the item's name under the "TestItem" extra to
 * a fixed component in another package. The resource ids are held on the enum constants, so they
 * are shared across the whole process.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum SmmiTestItem {
    BoardMic_Test, 
    CameraFlash_Test, 
    Display_Test, 
    ECompass_Test, 
    GSensor_Test, 
    Gyroscope_Test,
    Keypad_Test, 
    LightSensor_Test, 
    MainCamCapture_Test, 
    MultiTouch_Test, 
    Proximity_Test, 
    Receiver1_Test, 
    SDcard_Test, 
    SIMcard_Test, 
    SIMcard_Test2, 
    Speaker_Test, 
    Touch_Test, 
    VGACamCapture_Test, 
    Vibrator_Test;
    
    public static final String GA_CATEGORY = "SmmiTest";
    public static final String GA_ACTION_CLICK = "Click";
    
    private static final String TAG = SmmiTestItem.class.getSimpleName();
    
    /**
     * These stay 0 until fillupResourceId runs, and they also remain 0 when no matching resource
     * exists.
     */
    private int lableId;
    private int desId;
    private int imgId;
    
    public final void setLabelId(int labelId) {
        this.lableId = labelId;
    }
    
    public final int getLabelId() {
        return this.lableId;
    }
    
    public final void setDescriptionlId(int desId) {
        this.desId = desId;
    }
    
    public final int getDescriptionId() {
        return this.desId;
    }
    
    public final void setImageId(int imgId) {
        this.imgId = imgId;
    }
    
    public final int getImageId() {
        return this.imgId;
    }
	
	/**
	 * Names of these items make up the default disabled list that getDefaultDisabledItems returns.
	 */
	private static final SmmiTestItem[] sDefaultDisabledItems = new SmmiTestItem[]{
	    Display_Test, 
	    ECompass_Test, 
	    GSensor_Test, 
	    Gyroscope_Test, 
	    LightSensor_Test, 
	    Proximity_Test, 
	    SDcard_Test, 
	    SIMcard_Test2, 
	    Touch_Test
    };
    
    public static List<String> getDefaultDisabledItems() {
        List<String> res = new ArrayList<String>(sDefaultDisabledItems.length);
        for (SmmiTestItem item : sDefaultDisabledItems) {
            res.add(item.name());
        }
        return res;
    }
    
    /**
     * Matches names case-insensitively and returns the items in declaration order; each item
     * appears at most once, even if its name repeats in the list, and names matching no item are
     * dropped.
     */
    public static List<SmmiTestItem> filterItemsByNameList(List<String> names) {
        List<SmmiTestItem> results = new ArrayList<SmmiTestItem>();
        if (!CommonUtils.isCollectionEmpty(names)) {
            for (SmmiTestItem item : SmmiTestItem.values()) {
                if (CommonUtils.containsIgnoreCase(names, item.name())) {
                    results.add(item);
                }
            }
        }
        return results;
    }
    
    /**
     * Overwrites the ids on the shared enum constants, so the last context used decides what every
     * caller then sees.
     */
    public static void fillupResourceId(Context context, List<SmmiTestItem> items) {
        for (SmmiTestItem item : items) {
            item.setLabelId(retrieveLableId(context, item));
            item.setDescriptionlId(retrieveDescriptionId(context, item));
            item.setImageId(retrieveImageId(context, item));
        }
    }
    
    /**
     * Sends the fixed "InitTestItem" value in place of a test name. It returns false only when the
     * target activity is missing, so callers can use it to check whether the external app is
     * installed.
     */
    public static boolean initSmmiTestItem(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets this start from a non-activity context, and CLEAR_TASK together with
            // it clears any task the target already has.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle data = new Bundle();
            data.putString("TestItem", "InitTestItem");
            intent.putExtras(data);
            intent.setComponent(new ComponentName("com.teltario.atd.smmitest", "com.teltario.atd.smmitest.main.StartByOthers"));
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "initSmmiTestItem() - activity not found");
            return false;
        }
    }
    
    /**
     * Unlike initSmmiTestItem, a missing target is only logged; the caller is not told about it.
     */
    public static void launchSmmiTestItem(Context context, String name) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle data = new Bundle();
            data.putString("TestItem", name);
            intent.putExtras(data);
            intent.setComponent(new ComponentName("com.teltario.atd.smmitest", "com.teltario.atd.smmitest.main.StartByOthers"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "launchSmmiTestItem() - activity not found for ", name);
        }
    }
    
    /**
     * Resources.getIdentifier returns 0 when no resource with that name exists; for example,
     * BoardMic_Test looks up the string named TestItem_BoardMic_Test.
     */
    private static int retrieveLableId(Context context, SmmiTestItem item) {
        return context.getResources().getIdentifier("TestItem_" + item.name(), "string",
                context.getPackageName());
    }
    
    private static int retrieveDescriptionId(Context context, SmmiTestItem item) {
        return context.getResources().getIdentifier("TestItem_Des_" + item.name(), "string",
                context.getPackageName());
    }
    
    /**
     * Several item names map onto one shared drawable name; for example, Receiver1_Test becomes
     * Receiver_Test. The result is lowercased with Locale.US so the lookup does not change with
     * the device language.
     */
    private static int retrieveImageId(Context context, SmmiTestItem item) {
        String name = item.name();
        if (name.startsWith("Receiver")) {
            name = "Receiver_Test";
        } else if (name.contains("Mouse_Test")) {
            name = "Mouse_Test";
        } else if (name.startsWith("BoardMic")) {
            name = "BoardMic_Test";
        } else if (name.startsWith("CameraFlash")) {
            name = "CameraFlash_Test";
        }
        
        return context.getResources().getIdentifier("asus_diagnostic_ic_" + name.toLowerCase(Locale.US), "drawable",
                context.getPackageName());
    }
}
