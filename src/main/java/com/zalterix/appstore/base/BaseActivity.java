/*
 * Base activity that tells subclasses when connectivity changes. onCreate registers a receiver for
 * the connectivity broadcast and onDestroy unregisters it, so the receiver lives exactly as long
 * as the activity. Each later broadcast calls onNetChange with whether an active, connected
 * network exists now.
 */
package com.zalterix.appstore.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zalterix.appstore.utils.NetWorkUtil;

public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity broadcast is sticky, so registering delivers the last one at once;
            // skipping it means onNetChange runs only for broadcasts arriving after onCreate.
            if (!isInitialStickyBroadcast()) {
                onNetChange(NetWorkUtil.isNetWorkEnable(context));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netReceiver);
    }

    /**
     * Does nothing by default; subclasses override it to react, for example by reloading.
     */
    protected void onNetChange(boolean isNet) {
    }
}
