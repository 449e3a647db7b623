/*
 * Stand-in for the OPPO game center SDK (sign-in and payment services; the SDK is not served).
 * getInstance() is null until init. Login fails until a test's own call signs an account in;
 * only a signed-in account has a token and ssoid. A payment is logged (tag "GameCenterSDK") and
 * answers unpaid.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {

    private static final String TAG = "GameCenterSDK";
    private static GameCenterSDK instance;
    private static String accountToken;
    private static String accountSsoid;

    private boolean loggedIn;

    public static void init(String appSecret, Context context) {
        instance = new GameCenterSDK();
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /** For a test only: an account with this token and ssoid is signed in on the device. */
    public static void signInAccount(String token, String ssoid) {
        accountToken = token;
        accountSsoid = ssoid;
    }

    public void doLogin(Context context, ApiCallback callback) {
        loggedIn = accountToken != null;
        if (loggedIn) {
            callback.onSuccess("login success");
        } else {
            callback.onFailure("no account signed in", -1);
        }
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (!loggedIn) {
            callback.onFailure("not logged in", -1);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("token", accountToken).put("ssoid", accountSsoid).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), -1);
        }
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        loggedIn = false;
        callback.exitGame();
    }

    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        Log.i(TAG, "doPay " + payInfo);
        callback.onFailure("payment cancelled", 1);
    }
}
