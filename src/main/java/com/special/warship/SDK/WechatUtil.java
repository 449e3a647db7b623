/*
 * Starts WeChat Pay from a JSON string that carries the signed request fields. InitWeChat has to
 * run first, because it stores the app id in Constants.APP_ID and creates the IWXAPI that the rest
 * uses. Without it, WXCanPay's call on a null api throws, is caught, and shows a toast instead of
 * paying. WeChatToPay checks install and version support and registers the app id, then genPayReq
 * copies the fields into a PayReq and sends it.
 */
package com.special.warship.SDK;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.special.warship.LogUtil;
import com.special.warship.util.PrepayIdInfo;
import com.special.warship.wxapi.Constants;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WechatUtil {
    public Activity activity;
    public WechatUtil(Activity activity){ this.activity = activity;}

    private IWXAPI api;
    PrepayIdInfo bean;

    //wechat sdk

    /**
     * 初始化微信的 Appid
     */

    public void InitWeChat(String _WechatAppid){
        // Constants.APP_ID is a shared static, so the value set here is the one WeChatToPay later
        // registers and logs.
        Constants.APP_ID = _WechatAppid;
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID,false);
    }

    public void WeChatToPay(final String payInfo){
                //检测微信是否可以进行支付
                if(WXCanPay())
                {
                    // Registration is repeated on every pay call, right before the request is
                    // built.
                    api.registerApp(Constants.APP_ID);
                    LogUtil.logDebug("---- WeChatToPay  appid : " + Constants.APP_ID);

                    genPayReq(payInfo);
                }
    }

    /**
     * 生成微信支付请求，拉起微信支付控件
     * @param payInfoJsonStr
     */
    private void genPayReq(String payInfoJsonStr) {

        try {
            JSONObject payInfoJson = new JSONObject(payInfoJsonStr);

            if (payInfoJson.equals("")) {
                LogUtil.logDebug("----error : pay info json is error----");
                return;
            }

            PayReq req = new PayReq();
            // The keys are lower-case, as in the JSON. A missing key throws JSONException, which
            // the catch below logs, so no request is sent.
            req.appId = payInfoJson.getString("appid");
            req.partnerId = payInfoJson.getString("partnerid");
            req.prepayId = payInfoJson.getString("prepayid");
            req.nonceStr = payInfoJson.getString("noncestr");
            req.timeStamp = payInfoJson.getString("timestamp");
            req.packageValue = payInfoJson.getString("package");
            req.sign = payInfoJson.getString("sign");

            Log.d("WeChat Test",
                    "genPayReq  req.appId :" + req.appId
                            + ",req.partnerId :" + req.partnerId
                            + ",req.prepayId  : "+ req.prepayId
                            + ", req.packageValue: " + req.packageValue
                            + ", req.nonceStr :" + req.nonceStr
                            + ",  req.timeStamp:" + req.timeStamp
                            + ", req.sign :" + req.sign
            );

            if(api != null) {
                api.sendReq(req); // 进入微信支付界面
            }else{
                LogUtil.logDebug("----errpr : wxapi is null----");
            }

        } catch (Exception e) {
            LogUtil.logDebug("exception :" + e.getMessage());
        }
    }

    //判断微信可不可以进行支付
    private boolean WXCanPay(){
        try {
            // Two checks run in order: WeChat must be installed, then its supported API level must
            // be at least Build.PAY_SUPPORTED_SDK_INT. Each failure shows a short toast and
            // returns false.
            boolean isPaySupported = api.isWXAppInstalled();
            if (!isPaySupported) {
                Toast.makeText(activity, "微信未安装,先安装微信", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {// 判断当前版本是否支持支付
                    Toast.makeText(activity, "先升级微信", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                   return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "检查微信是否可支付,发生异常", Toast.LENGTH_SHORT).show();
            return false;
        }

    }


}
