/*
 * Detail screen for one catalogue entry that downloads, checks and installs its APK, or launches
 * the app when it is already installed. The entry arrives as a serializable intent extra, and
 * onResume fills the views from it and sets the button to Open or Install. Install downloads the
 * file through OkHttpManager into the app's external files folder, compares its MD5 with the
 * entry's and passes it to PackageManagerSilentInstall. Progress comes from the download listener
 * and from a PackageInstaller session callback, which is registered in init and unregistered in
 * onDestroy. It is kept in currStatus and the progress fields and drawn by
 * updateDownloadStatusView.
 */
package com.zalterix.appstore.activity;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalterix.appstore.Constant;
import com.zalterix.appstore.R;
import com.zalterix.appstore.base.BaseActivity;
import com.zalterix.appstore.bean.AppsListBean;
import com.zalterix.appstore.net.OkHttpManager;
import com.zalterix.appstore.utils.Md5Util;
import com.zalterix.appstore.utils.NetWorkUtil;
import com.zalterix.appstore.utils.PackageInstalled;
import com.zalterix.appstore.utils.PackageManagerSilentInstall;

import java.io.File;

public class AppInfoActivity extends BaseActivity {


    private AppsListBean.AppsBean appsBean;
    private TextView tvAppName, tvAppVersion, tvAppInfo, tvDownloadStatus;
    private LinearLayout llDownloadStatus;
    private ProgressBar progressBar;
    private ImageView ivAppIcon;
    private Button btDownload;
    private OkHttpManager okHttpManager;
    private PackageManager packageManager;

    /**
     * These must stay compile-time constants because updateDownloadStatusView uses them as switch
     * case labels.
     */
    public static final String STATUS_DOWNLOADING = "Download";
    public static final String STATUS_INSTALLING = "Installing";
    public static final String STATUS_FINISH = "Finish";
    public static final String STATUS_ERROR = "Error";

    private static final String APK_OPEN = "Open";
    private static final String APK_INSTALL = "Install";

    /**
     * Empty at start, which falls to the default branch of the status switch and hides the status
     * panel.
     */
    private String currStatus = "";
    /**
     * Set only after a verified download, so onFinished can delete that file once the install
     * succeeds.
     */
    private String downloadSuccessPath = "";
    private int currProgress = 0;
    private int installProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (okHttpManager != null) {
            okHttpManager.cancelAll(okHttpManager.getOkHttpClient());
        }
        // Pairs with the registration in init; without it the callback would stay registered and
        // keep referring to this destroyed activity.
        packageManager.getPackageInstaller().unregisterSessionCallback(sessionCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the button reflects whether the package was
        // installed or removed in the meantime.
        updateView();
    }

    private void init() {
        appsBean = (AppsListBean.AppsBean) getIntent().getSerializableExtra(Constant.KEY_APP_INFO);
        packageManager = getPackageManager();
        // Registered before any download can start, so the onCreated and progress events of the
        // install are not missed.
        packageManager.getPackageInstaller().registerSessionCallback(sessionCallback);
        okHttpManager = OkHttpManager.getInstance();
        Log.d(TAG, "init: appsBean="+appsBean);
        initView();
    }

    private void initView() {
        tvAppName = findViewById(R.id.tv_app_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppInfo = findViewById(R.id.tv_app_info);
        llDownloadStatus = findViewById(R.id.ll_download_status);
        tvDownloadStatus = findViewById(R.id.tv_download_status);
        progressBar = findViewById(R.id.progress_bar);

        btDownload = findViewById(R.id.bt_download);
        btDownload.setOnClickListener(v -> {
            if(appsBean == null){
                return;
            }
            String fileMd5 = appsBean.getMd5();
            String urlPath = appsBean.getPath();
            String name = appsBean.getName();
            String packName = appsBean.getPackname();
            // The button's own text records whether the package is installed, as set by
            // updateBtDownLoad.
            if(APK_OPEN.equals(btDownload.getText().toString())){
                Intent intentForPackage = packageManager.getLaunchIntentForPackage(packName);
                // Falls back to the TV launcher intent for apps that only declare a Leanback
                // entry; if both are null the tap does nothing.
                if(intentForPackage == null){
                    intentForPackage = packageManager.getLeanbackLaunchIntentForPackage(packName);
                }
                if (intentForPackage != null){
                    startActivity(intentForPackage);
                }
            }else{
                // Disabled to block repeated taps; updateBtDownLoad re-enables it on error, when
                // the install finishes, or on resume.
                btDownload.setEnabled(false);
                downLoadApk(urlPath, name, fileMd5);
            }
        });
    }

    private void updateView(){
        if (appsBean == null || ivAppIcon == null) {
            return;
        }
        Glide.with(this).load(Constant.URL + "/" + appsBean.getIcon()).into(ivAppIcon);
        tvAppInfo.setText(appsBean.getTextinfo());
        tvAppName.setText(appsBean.getName());
        tvAppVersion.setText("Version: " + appsBean.getVersion() + "    Size: " + appsBean.getSize());
        updateBtDownLoad();
        updateDownloadStatusView();
    }

    private void updateBtDownLoad(){
        if(btDownload!=null){
            btDownload.setEnabled(true);
            if(isInstallApk()){
                btDownload.setText(APK_OPEN);
            }else{
                btDownload.setText(APK_INSTALL);
            }
        }
    }

    private void updateDownloadStatusView() {
        Log.d(TAG, "updateDownloadStatusView: currStatus="+currStatus+", currProgress="+currProgress);
        if (llDownloadStatus == null) {
            return;
        }

        // currStatus picks the panel. Downloading shows the percent, e.g. currProgress 42 gives
        // "Download    42 %", and installing shows installProgress on the bar. Error hides the
        // bar, and finish or any other value hides the whole panel.
        switch (currStatus) {
            case STATUS_DOWNLOADING:
                llDownloadStatus.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(currProgress);
                tvDownloadStatus.setText("Download    " + currProgress + " %");
                break;
            case STATUS_INSTALLING:
                llDownloadStatus.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(installProgress);
                tvDownloadStatus.setText("Installing ...");
                break;
            case STATUS_ERROR:
                llDownloadStatus.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                tvDownloadStatus.setText("Error");
                break;
            case STATUS_FINISH:
            default:
                llDownloadStatus.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * False when no entry was passed, so the button then reads Install.
     */
    private boolean isInstallApk(){
        if(appsBean!=null){
            return PackageInstalled.isApkInstalled(this, appsBean.getPackname());
        }
        return false;
    }

    private void downLoadApk(String urlPath, String fileName, String md5) {
        if (!NetWorkUtil.isNetWorkEnable(this)) {
            Toast.makeText(this, "network error.", Toast.LENGTH_SHORT).show();
            currStatus = STATUS_ERROR;
            updateBtDownLoad();
            updateDownloadStatusView();
            return;
        }

        // The target file is <external files>/App/<name>.apk, e.g. name Player gives
        // App/Player.apk, so one name maps to one cached file.
        File dataFile = getExternalFilesDir("App");
        String filePath = dataFile.getPath() + "/" + fileName + ".apk";
        // A freshly created folder cannot hold the file yet, so the cache check is done only when
        // the folder already exists.
        if (!dataFile.exists()) {
            dataFile.mkdirs();
        } else {
            if (new File(filePath).exists()) {
                String fileMd5 = Md5Util.getMD5(new File(filePath));
                Log.d(TAG, "file is exists. path=" + filePath + ",fileMd5=" + fileMd5 + " ,md5=" + md5);
                // Hex digests are compared ignoring case. A matching cached file is installed at
                // once without a download, and a stale one is deleted so the download can write a
                // fresh copy.
                if (md5.equalsIgnoreCase(fileMd5)) {
                    Log.d(TAG, "This apk is downloaded. filePath=" + filePath);
                    PackageManagerSilentInstall.install(this, filePath, getPackageManager());
                    return;
                } else {
                    boolean delete = new File(filePath).delete();
                    Log.d(TAG, filePath + " is delete. boolean:" + delete);
                }
            }
        }

        // Set before the request so the panel appears before the first progress callback arrives.
        currStatus = STATUS_DOWNLOADING;
        updateDownloadStatusView();

        Log.d(TAG, "initData: filePath=" + filePath);
        okHttpManager.downLoadFile(Constant.URL + "/" + urlPath, filePath, new OkHttpManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                String fileMd5 = Md5Util.getMD5(new File(path));
                Log.d(TAG, "onDownloadSuccess: path=" + path + ",fileMd5=" + fileMd5 + " ,md5=" + md5);
                // A mismatch means the received bytes differ from what the catalogue lists, so
                // nothing is installed and the error state is shown.
                if (md5.equalsIgnoreCase(fileMd5)) {
                    downloadSuccessPath = path;
                    PackageManagerSilentInstall.install(AppInfoActivity.this, path, getPackageManager());
                    Log.d(TAG, "PackageManagerSilentInstall finish...");
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(AppInfoActivity.this, "File download error.", Toast.LENGTH_SHORT).show();
                        updateBtDownLoad();
                        currStatus = STATUS_ERROR;
                        updateDownloadStatusView();
                    });
                }
            }

            @Override
            public void onDownloading(long total, long curr, int progress) {
                Log.d(TAG, "onDownloading: total=" + total + " , curr=" + curr + " , progress=" + progress);
                currStatus = STATUS_DOWNLOADING;
                // The fields are set before posting, and the posted update reads them on the main
                // thread.
                currProgress = progress;
                runOnUiThread(() -> updateDownloadStatusView());
            }

            @Override
            public void onDownloadFailed() {
                Log.d(TAG, "onDownloadFailed: ");
                // Besides the error panel, the button is re-enabled with its Install or Open text
                // so the user can try again.
                currStatus = STATUS_ERROR;
                runOnUiThread(() -> {
                    updateBtDownLoad();
                    updateDownloadStatusView();
                });
            }
        });
    }

    private final PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(int sessionId) {
            Log.d(TAG, "onCreated: ...");
            // A new session restarts the install bar at 0.
            installProgress = 0;
            currStatus = STATUS_INSTALLING;
            updateDownloadStatusView();
        }

        @Override
        public void onBadgingChanged(int sessionId) {
            Log.d(TAG, "onBadgingChanged: ...");
        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
            Log.d(TAG, "onActiveChanged: ...");
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
            Log.d(TAG, "onProgressChanged: progress="+progress);
            // Scaled by 100, e.g. 0.85 becomes 85.
            installProgress = (int)(progress * 100);
            currStatus = STATUS_INSTALLING;
            updateDownloadStatusView();
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            Log.d(TAG, "onFinished: success="+success);
            // On success the verified download at downloadSuccessPath is deleted; the following
            // updateBtDownLoad switches the button to Open once the package shows as installed.
            if(success){
                Toast.makeText(AppInfoActivity.this, "install success.", Toast.LENGTH_SHORT).show();
                currStatus = STATUS_FINISH;
                File file = new File(downloadSuccessPath);
                if(file.exists()){
                    file.delete();
                }
            }else{
                Toast.makeText(AppInfoActivity.this, "install failed.", Toast.LENGTH_SHORT).show();
                currStatus = STATUS_ERROR;
            }
            updateBtDownLoad();
            updateDownloadStatusView();
        }
    };

}
