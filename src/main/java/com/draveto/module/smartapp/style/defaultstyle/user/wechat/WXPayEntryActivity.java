/*
 * Receives WeChat SDK payment callbacks, turns a successful pay result into a local broadcast, and
 * closes itself after each response. On creation and on each new intent it hands the incoming
 * intent to the SDK client, which then calls onReq or onResp on this activity. The client is
 * created and registered in onCreate, before onNewIntent uses it. Failed and canceled payments are
 * only logged, and only when debug is enabled.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client registers with whatever value Global holds when the activity is created.
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), null);
        wxApi.registerApp(Global.gWechatAppId);
        // An exception from handling the intent is printed rather than thrown, so creation still
        // completes.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest intent
        // instead of the one that launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only pay requests are logged; other request types are ignored.
        if (baseReq instanceof PayReq) {
            PayReq payReq = (PayReq) baseReq;
            if (AppConfig.getAppConfig().isDebugEnable()) {
                Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(payReq));
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //app发送消息给微信，处理返回消息的回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The type check above makes this a pay response.
            PayResp payResp = (PayResp) baseResp;
            switch (baseResp.errCode) {
                // Code 0 is success; local receivers for this action learn that the payment status
                // changed, with no extras attached.
                case 0:
                    Intent intent = new Intent("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED");
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
                    break;
                case -1:
                    if (AppConfig.getAppConfig().isDebugEnable()) {
                        Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(payResp));
                    }
                    break;
                case -2:
                    if (AppConfig.getAppConfig().isDebugEnable()) {
                        Log.d(TAG, "WeChatPay onResp,  user canceled");
                    }
                    break;
            }
        }
        // Called for every response, including other types and unlisted codes, so the activity
        // closes after each reply from WeChat.
        finish();
    }
}
