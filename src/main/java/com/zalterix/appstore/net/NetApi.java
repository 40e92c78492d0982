/*
 * Requests the full app list. getAllApps adds the box, username and password parameters from
 * Constant, issues a GET and delivers the response asynchronously to the given OkHttp Callback.
 */
package com.zalterix.appstore.net;

import com.zalterix.appstore.Constant;

import okhttp3.Callback;

public class NetApi {
    private OkHttpManager mOkHttpManager;


    public NetApi() {
        init();
    }

    private void init() {
        mOkHttpManager = OkHttpManager.getInstance();
    }

    public void getAllApps(Callback callback) {

        mOkHttpManager
                .addParam(Constant.PARAMETER_BOX, Constant.PARAMETER_BOX_VALUE)
                .addParam(Constant.PARAMETER_USERNAME, Constant.PARAMETER_USERNAME_VALUE)
                .addParam(Constant.PARAMETER_PASSWORD, Constant.PARAMETER_PASSWORD_VALUE)
                .get().async(callback);

    }
}
