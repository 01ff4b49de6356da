/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate creates the IWXAPI with the APPID
 * from Controller config and hands it the launching intent, which dispatches to onResp. A
 * successful SendAuth response has its code broadcast inside this package under wxAction with the
 * extra wxCodeKEY. Cancel and deny show toasts. Share responses show a result toast. Both kinds
 * finish the activity, but responses of any other type leave it open.
 */
package com.welnetec.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.base.FullScreenActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xt.crm.mobi.c.base.Controller;

public class WXEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {
    /**
     * A receiver must register for this action, and read the wxCodeKEY extra, to get the login
     * code.
     */
    public static final String wxAction = "com.ev123.wxLogin";
    public static final String wxCodeKEY = "code";
    IWXAPI mWxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi = WXAPIFactory.createWXAPI(WXEntryActivity.this, Controller.getInstance(this).getConfig("APPID"));
        mWxapi.handleIntent(this.getIntent(), this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    //第三方应用发送请求到微信后，微信的响应会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
//        微信分享（没区分是分享到好友还是朋友圈）



        if (baseResp instanceof SendAuth.Resp) {
            //发送请求后的响应结果
            switch (baseResp.errCode) {
                //用户同意
                case BaseResp.ErrCode.ERR_OK:
                    // Authorization code that WeChat returns once the user approves.
                    String code = ((SendAuth.Resp) baseResp).code; //即为所需的code
                    Intent intent = new Intent();
                    intent.setAction(wxAction);
                    intent.putExtra(wxCodeKEY, code);
                    // Setting the package limits delivery of the code to receivers in this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    break;
                //用户取消
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "取消微信登录", Toast.LENGTH_LONG).show();
                    break;
                //用户拒绝授权
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, "授权取消", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Finishes after any auth result, including error codes not listed above.
            finish();
        }else  if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            String result;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消分享";
                    break;
                // Denied and every other code are reported as a failed share.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    result = "分享失败";
                    break;
            }
            Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
