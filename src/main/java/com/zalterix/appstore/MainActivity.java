/*
 * Launcher screen that loads the app catalogue from the server and shows it as a five-column grid.
 * onCreate checks CheckBoxUtil first, then builds the loading dialog, the two focusable tabs and
 * the grid. Only after that does it call initData, because the fetch callback uses the dialog and
 * the adapter. The response body is parsed with Gson into AppsListBean and handed to AppsAdapter
 * on the main thread. Tapping an item opens AppInfoActivity with that item as an extra, and
 * onNetChange with isNet true runs the fetch again.
 */
package com.zalterix.appstore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalterix.appstore.activity.AppInfoActivity;
import com.zalterix.appstore.adapter.AppsAdapter;
import com.zalterix.appstore.base.BaseActivity;
import com.zalterix.appstore.bean.AppsListBean;
import com.zalterix.appstore.net.NetApi;
import com.zalterix.appstore.utils.CheckBoxUtil;
import com.zalterix.appstore.utils.NetWorkUtil;
import com.zalterix.appstore.widgets.SpaceItemDecoration;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends BaseActivity implements View.OnFocusChangeListener {

    private RecyclerView mRecyclerView;
    private AppsAdapter appsAdapter;
    private ProgressDialog progressDialog;
    private TextView tvAllApps, tvMusic, tvAppsNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Finishing before init means no views, dialog or request are set up when the check fails;
        // the return stops onCreate from going on after finish.
        if (!CheckBoxUtil.check()) {
            finish();
            return;
        }
        init();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds every item when the activity comes back from being stopped, such as on return
        // from the detail screen, so rows redraw from current state.
        if(appsAdapter!=null){
            appsAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        initDialog();
        initView();
        initRecycleView();
    }

    private void initView(){
        tvAllApps = findViewById(R.id.tv_all_apps);
        tvMusic = findViewById(R.id.tv_music);
        tvAppsNumber = findViewById(R.id.tv_apps_number);

        tvMusic.setOnFocusChangeListener(this);
        tvAllApps.setOnFocusChangeListener(this);
        // Gives All Apps the initial focus, so onFocusChange paints it with the focus colour at
        // start.
        tvAllApps.requestFocus();
    }

    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recycleView);
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(manager);
        appsAdapter = new AppsAdapter(this);
        mRecyclerView.setAdapter(appsAdapter);
        // The clicked item goes into the intent as an extra; AppInfoActivity reads it back with
        // getSerializableExtra under the same key.
        appsAdapter.setItemClickListener((position, data) -> {
            Intent intent = new Intent(MainActivity.this, AppInfoActivity.class);
            intent.putExtra(Constant.KEY_APP_INFO, data);
            MainActivity.this.startActivity(intent);
        });
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(5, 30, true));
        appsAdapter.setTvAppsNumber(tvAppsNumber);
    }

    private void initData() {
        // Without a network only the error toast is shown; the fetch is retried from onNetChange
        // when connectivity returns.
        if (!NetWorkUtil.isNetWorkEnable(this)) {
            showError();
            return;
        }

        showDialog();
        NetApi netApi = new NetApi();
        netApi.getAllApps(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> showError());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The body can be read only once, so it is turned to a string and trimmed right
                // here; malformed JSON is caught and treated like a null result.
                if (response.body() != null) {
                    AppsListBean appsListBean;
                    try {
                        appsListBean = new Gson().fromJson(response.body().string().trim(), AppsListBean.class);
                    } catch (JsonParseException e) {
                        appsListBean = null;
                    }
                    if (appsListBean == null) {
                        runOnUiThread(() -> showError());
                    } else if (Boolean.TRUE.equals(appsListBean.isMsgcode())) {
                        List<AppsListBean.AppsBean> apps = appsListBean.getApps();
                        runOnUiThread(() -> appsAdapter.updateData(apps));
                    }
                }
            }
        });

    }

    private void initDialog() {
        progressDialog = new ProgressDialog(this, R.style.Them_Dialog_Loading);
        progressDialog.setMessage(getResources().getString(R.string.message_loading));
        showDialog();
    }

    private void showDialog() {
        // Guarded by isShowing, so the call in initData after the one in initDialog does not show
        // the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showError() {
        dismissDialog();
        Toast.makeText(this, getResources().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundColor(getResources().getColor(R.color.color_focus_select));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.apps_item_bg));
        }
    }

    @Override
    protected void onNetChange(boolean isNet) {
        super.onNetChange(isNet);
        Log.d(TAG, "onNetChange: isNet="+isNet);
        if (isNet) {
            initData();
        }
    }
}
