/*
 * Screen shown when there is no network. Its button re-checks connectivity. When any network
 * reports CONNECTED, it returns RESULT_OK with the original intent to the caller and finishes.
 * Otherwise it shows a toast and stays open. isNetworkConnected is static and needs only a
 * Context.
 */
package com.ev123.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.controller.ToastUtils;
import com.welnetec.R;

public class NetActivity extends com.base.FullScreenActivity {
    //无网络加载页面
    TextView netButton;
    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_net);
        netButton = findViewById(R.id.net_btn);

        netButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean netState = NetActivity.isNetworkConnected(mContext);
                if (!netState) {
                    ToastUtils.show("网络不给力，请检查网络设置");
                } else {
                    Intent intent = getIntent();

                    // The launching intent is returned unchanged as the result data.
                    setResult(RESULT_OK, intent);

                    //finish掉当前activity
                    NetActivity.this.finish();
                }
            }
        });
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device is reported as offline.
        if (mConnectivityManager == null) {
            Log.i("TAG", "false");
            return false;
        }
        // Any network type counts. For example, Wi-Fi CONNECTED with mobile DISCONNECTED returns
        // true on the Wi-Fi entry.
        NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
        if (mNetworkInfo != null) {
            for (int i = 0; i < mNetworkInfo.length; i++) {
                if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    Log.i("TAG", "true");
                    return true;
                }
            }
        }
        // A null array, or no CONNECTED entry, means offline.
        return false;
    }
}
