/*
 * Turns a test-result broadcast into an analytics event: category "SmmiTest", action "Result_"
 * plus the test item, label the result and value 1 on pass, otherwise 0.
 */
package com.teltario.userfeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SmmiTestBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle b = intent.getExtras();
	    if (b != null) {
	        String TestItem = b.getString("TestItem");
	        String Result= b.getString("Result");
	        // A missing TestItem gives the action "Result_null".
	        Long value = 0l;
	        if (Result !=null)
	        {
	            // "0" becomes "Pass" with value 1 and "1" becomes "NG" with value 0; any other
	            // string is sent unchanged with 0.
	            if(Result.equals("0"))
	            {
	                Result = "Pass";
	                value = 1l;
	            }
	            if(Result.equals("1"))
                {
                    Result = "NG";
                }
	        }
	        MyApplication.sendEvent("SmmiTest", "Result_" + TestItem, Result, value);
	    }
	}

}
