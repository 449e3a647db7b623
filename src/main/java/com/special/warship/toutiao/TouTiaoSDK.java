package com.special.warship.toutiao;

/**
 * 字节跳动SDK
 **/
@SuppressWarnings("ALL") //关闭所有警报
public class TouTiaoSDK {
}
