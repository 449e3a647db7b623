/* Stand-in for MobPush's result callback (MobPush is a push service and is not served). */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
