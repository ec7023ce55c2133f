package com.teltario.userfeedback;

import com.teltario.push.PushApplication;

/**
 * The app's Application: the push library's start-up work (Sugar, meta-data and Play Services checks) runs here.
 */
public class MyApplication extends PushApplication {
}
