/*
 * Tells whether the device is the expected box by reading two system properties.
 */
package com.zalterix.appstore.utils;

import android.os.SystemProperties;
import android.util.Log;

public class CheckBoxUtil {

    public static final String KEY_BOX_VENDOR_ID = "ro.project.vendor_id";
    public static final String KEY_BOX_PRODUCT_ID = "ro.project.product_id";
    private static final String TAG = "CheckBoxUtil";
    private static final String VENDOR_ID ="yxt";
    private static final String PRODUCT_ID ="box";

    public static boolean check(){
        boolean isEquest = false;
        String vendorId = SystemProperties.get(KEY_BOX_VENDOR_ID, "");
        String productId = SystemProperties.get(KEY_BOX_PRODUCT_ID, "");
        Log.d(TAG, "vendorId="+vendorId+", productId=" +productId);
        // Returns true only when both the vendor id and product id properties equal VENDOR_ID and
        // PRODUCT_ID. A missing property reads as an empty string, so it gives false.
        if ( vendorId.equals(VENDOR_ID) && productId.equals(PRODUCT_ID)){
            isEquest = true;
        }
        return isEquest;
    }
}
