/*
 * Stand-in for the Alipay SDK's environment switch (Alipay's payment service is not part of this
 * project): it only keeps which environment, online or sandbox, payments go to.
 */
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
