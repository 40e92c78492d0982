/*
 * Feeds a RecyclerView with app entries. updateData replaces the list and triggers a full rebind.
 * onBindViewHolder fills each card with its name, an icon that Glide loads from Constant.URL plus
 * the icon path, and a corner badge based on install state and version. An optional TextView set
 * through setTvAppsNumber mirrors the item count. Focus and click listeners attached on each bind
 * give the focus highlight and pass clicks to the registered listener.
 */
package com.zalterix.appstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalterix.appstore.Constant;
import com.zalterix.appstore.R;
import com.zalterix.appstore.bean.AppsListBean;
import com.zalterix.appstore.utils.AppVersionUtils;
import com.zalterix.appstore.utils.PackageInstalled;
import com.zalterix.appstore.widgets.SlantedTextView;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until updateData is first called; getItemCount treats that as an empty list.
     */
    private List<AppsListBean.AppsBean> dataList;
    private Context mContext;
    private OnItemClickListener itemClickListener;
    private static final String TAG = "AppsAdapter";
    /**
     * Size of the last list passed to updateData, shown in tvAppsNumber.
     */
    private int appsNumber = 0;
    /**
     * Optional counter view. It may be attached before or after data arrives, because both
     * updateData and the bind of position 0 write the count into it.
     */
    private TextView tvAppsNumber;

    public AppsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than copying it. listData must be non-null because
     * its size is read directly.
     */
    public void updateData(List<AppsListBean.AppsBean> listData) {
        Log.d(TAG, "updateData: list=" + listData);
        this.dataList = listData;
        appsNumber = listData.size();
        if (tvAppsNumber != null) {
            tvAppsNumber.setText("" + appsNumber);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTvAppsNumber(TextView tvAppsNumber) {
        this.tvAppsNumber = tvAppsNumber;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_apps, null, false);
        return new AppsViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against binding before any data exists. With getItemCount at zero this is
        // normally not reached.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        AppsListBean.AppsBean appsBean = dataList.get(position);
        AppsViewHolder viewHolder = (AppsViewHolder) holder;

        viewHolder.tvName.setText(appsBean.getName());
        Glide.with(mContext).load(Constant.URL + "/" + appsBean.getIcon()).into(viewHolder.ivIcon);
        // The badge has three states. Not installed hides it with GONE. An installed version
        // string equal to the bean's shows "installed", and any other installed version shows
        // "update". The comparison is exact string equality, so "1.0" against "1.0.0" counts as an
        // update.
        if (PackageInstalled.isApkInstalled(mContext, appsBean.getPackname())) {
            if (AppVersionUtils.getAppVersion(mContext,appsBean.getPackname()).equals(appsBean.getVersion())){
                viewHolder.slantedTextView.setVisibility(View.VISIBLE);
                viewHolder.slantedTextView.setText("installed");
            }else{
                viewHolder.slantedTextView.setVisibility(View.VISIBLE);
                viewHolder.slantedTextView.setText("update");
            }
        } else {
            viewHolder.slantedTextView.setVisibility(View.GONE);
        }
        // Rewrites the counter whenever the first row binds, so it catches up even if tvAppsNumber
        // was set after updateData.
        if (position == 0) {
            if (tvAppsNumber != null) {
                tvAppsNumber.setText("" + appsNumber);
            }
        }

        // Reassigned on every bind, so a recycled view never keeps an earlier row's handler. On
        // focus the card takes the focus colour and grows to 110%. On focus loss it goes back to
        // the item colour and 100%. CardView is coloured through its own card setter.
        viewHolder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(mContext.getResources().getColor(R.color.color_focus_select));
                } else {
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.color_focus_select));
                }
                ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).translationZ(1).start();
            } else {
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(mContext.getResources().getColor(R.color.apps_item_bg));
                } else {
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.apps_item_bg));
                }
                ViewCompat.animate(view).scaleX(1.0f).scaleY(1.0f).translationZ(1).start();
            }
        });

        // position and appsBean are captured at bind time and passed unchanged to the listener.
        // Clicks are ignored while no listener is set.
        viewHolder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, appsBean);
            }
        });
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    /**
     * Looks up the icon, name and badge views once per inflated item, so binding does not repeat
     * findViewById.
     */
    static class AppsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivIcon;
        private final TextView tvName;
        private final SlantedTextView slantedTextView;

        public AppsViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            slantedTextView = itemView.findViewById(R.id.slantedTextView_installed);
        }
    }

    /**
     * Receives the bound index and the app entry at that index.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, AppsListBean.AppsBean appsBean);
    }
}
