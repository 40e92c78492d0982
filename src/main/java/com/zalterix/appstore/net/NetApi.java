package com.zalterix.appstore.net;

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
                .addParam("box","yxt")
                .addParam("username","YOUR_USERNAME")
                .addParam("password","YOUR_PASSWORD")
                .get().async(callback);

    }
}
