/*
 * Wraps the OPPO GameCenterSDK for login, token retrieval, exit and payment, and reports outcomes
 * through LogUtil. InitOPPOSdk has to run first, because the login, token, exit and pay methods
 * each check GameCenterSDK.getInstance() and return without doing anything when it is null. Login
 * and token results are forwarded under "OPPOLoginCallback" and "OPPO_GetTokenSsoidResult".
 * OPPOToPay turns a JSON string into a PayInfo through createPayInfo before it calls doPay.
 */
package com.special.warship.SDK;

import android.app.Activity;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.special.warship.LogUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class OppoUtil {
    public Activity activity;
    public OppoUtil(Activity activity){ this.activity = activity;}

    /**
     * Asks the package manager for a vendor feature flag, and returns false on any device that
     * does not declare it.
     */
    public boolean GetIsBumpScreen(){
        //判断是否是凸面屏
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public void InitOPPOSdk(String appSecret){
        LogUtil.logDebug("----InitOPPOSdk----");
        GameCenterSDK.init(appSecret, activity);
    }

    public void OPPO_Login() {
        if (GameCenterSDK.getInstance() == null) {
            return;
        }

        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                LogUtil.logDebug("OPPO_Login resultMsg :" + resultMsg);
                // Only a fixed "login_success" or "login_fail" string is forwarded; resultMsg and
                // resultCode go to the debug log alone.
                LogUtil.DoAfterToUnityMessageNew("OPPOLoginCallback","login_success");
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.logDebug("OPPO_Login onFailure :" + resultMsg + ",  resultCode :" + resultCode);
                LogUtil.DoAfterToUnityMessageNew("OPPOLoginCallback","login_fail");
            }
        });
    }

    //OPPO 游戏中心 获取 token ,ssoid 接口
    public void GetTokenAndSsoid() {
        if (GameCenterSDK.getInstance() == null) {
            return;
        }
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                LogUtil.logDebug("GetTokenAndSsoid onSuccess :" + resultMsg);
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    // Token and ssoid are joined by "|", and the token is URL-encoded first, so a
                    // "|" inside it arrives as "%7C" and cannot be mistaken for the separator. A
                    // missing key throws, the catch only prints the trace, and nothing is
                    // forwarded.
                    String tempResult = URLEncoder.encode(jsonObject.getString("token"),"utf8") + "|" +jsonObject.getString("ssoid");
                    LogUtil.DoAfterToUnityMessageNew("OPPO_GetTokenSsoidResult", tempResult);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.logDebug("GetTokenAndSsoid onFailure :" + resultMsg + ",  resultCode :" + resultCode);
                // The failure text goes out under the same key, so the receiver gets either
                // "token|ssoid" or the raw resultMsg.
                LogUtil.DoAfterToUnityMessageNew("OPPO_GetTokenSsoidResult", resultMsg);
            }
        });
    }

    public void OPPO_LogOut() {
        if (GameCenterSDK.getInstance() == null) {
            return;
        }
        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
            @Override
            public void exitGame() {
            }
        });
    }

    public void OPPOToPay(final String payInfo){
        LogUtil.logDebug("----OPPOToPay  payInfo:" + payInfo);

        if (GameCenterSDK.getInstance() == null) {
            return;
        }

        // A null PayInfo means the JSON could not be parsed or was missing a field. The payment is
        // then skipped, and only a log line records it.
        PayInfo mPayInfo = createPayInfo(payInfo);
        if(mPayInfo != null)
        {
            GameCenterSDK.getInstance().doPay(activity, mPayInfo, new ApiCallback() {
                @Override
                public void onSuccess(String resultMsg) {
                }

                @Override
                public void onFailure(String resultMsg, int resultCode) {  }
            });
        }else
        {
            LogUtil.logDebug(" OPPOToPay Fail ");
            return;
        }
    }

    private PayInfo createPayInfo(String payInfoStr) {

        PayInfo payInfo = null;

        try {
            JSONObject payInfoJson = new JSONObject(payInfoStr);

            if (payInfoJson.equals("")) {
                LogUtil.logDebug("----error : pay info json is error----");
                return payInfo;
            }

            // getString throws if any of these keys is absent. The outer catch turns that into a
            // null return.
            String partnerOrder = payInfoJson.getString("partnerOrder");
            String productName = payInfoJson.getString("productName");
            String productDesc = payInfoJson.getString("productDesc");
            String callbackUrl = payInfoJson.getString("callbackUrl");
            String attach = payInfoJson.getString("attach");

            // getString also accepts a numeric JSON value, so {"amount":990} and {"amount":"990"}
            // both parse to 990. A non-numeric amount is logged and left at 0, and the PayInfo is
            // still built.
            int amount = 0;
            try {
                amount = Integer.parseInt(payInfoJson.getString("amount"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            payInfo = new PayInfo(partnerOrder, attach, amount);
            payInfo.setProductDesc(productDesc);
            payInfo.setProductName(productName);
            // Type, country code and currency are fixed values here and are not read from the
            // JSON.
            payInfo.setType(1);
            payInfo.setCountryCode("IN");
            payInfo.setCurrency("INR");
            payInfo.setCallbackUrl(callbackUrl);
            LogUtil.logDebug("----createPayInfo----");
        } catch (Exception e) {
            LogUtil.logDebug("exception :" + e.getMessage());
            return payInfo;
        }

        return payInfo;
    }
}
