/*
 * Reports whether the device runs API level 21 (Lollipop) or later.
 */
package com.cyraFen.util.service;

import android.os.Build;

public class JobServiceUtils {
    public static boolean JobServiceAvailable(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
