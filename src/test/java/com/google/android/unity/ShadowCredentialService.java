/*
 * Replaces CredentialManager on API 34 and up, so the tests decide what sign-in and sign-out see.
 * getCredential first records the request, then answers through the caller's executor with either
 * the stored credential or a TYPE_NO_CREDENTIAL error. Both fields are static and shared by every
 * instance, so tests call reset before each run.
 */
package com.google.android.unity;

import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.Credential;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's credential service, played by the test: it answers "no credential" unless the test
 * gave it one, and clearing always succeeds.
 */
@Implements(value = android.credentials.CredentialManager.class, minSdk = 34)
public class ShadowCredentialService {

    /**
     * The test sets this before signIn. Null makes the next request fail.
     */
    static Credential credential;
    static GetCredentialRequest lastRequest;

    public static void reset() {
        credential = null;
        lastRequest = null;
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                 Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        lastRequest = request;
        // Reading the field into a local once means the answer fixed at call time is the one
        // delivered, even if the field changes before the executor runs the callback.
        final Credential answer = credential;
        if (answer == null) {
            executor.execute(() -> callback.onError(
                    new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available")));
        } else {
            executor.execute(() -> callback.onResult(new GetCredentialResponse(answer)));
        }
    }

    @Implementation
    protected void clearCredentialState(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                        Executor executor, OutcomeReceiver<Void, ClearCredentialStateException> callback) {
        // The result type is Void, so null is the only value to pass.
        executor.execute(() -> callback.onResult(null));
    }
}
