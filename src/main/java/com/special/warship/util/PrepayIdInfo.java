package com.special.warship.util;

/**
 * WeChat prepay order information.
 */
public class PrepayIdInfo {
}
