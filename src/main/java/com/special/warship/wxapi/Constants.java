package com.special.warship.wxapi;

/**
 * The field is mutable and static, so readers see the last value assigned.
 */
public class Constants {
    /**
     * The WeChat app id, set by WechatUtil.InitWeChat.
     */
    public static String APP_ID = "";
}
