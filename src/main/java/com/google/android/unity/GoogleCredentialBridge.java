/*
 * Connects Unity to the Android Credential Manager for signing in with a Google account and for
 * clearing the stored credential state. signIn sends a request with one sign-in-with-Google option
 * for the current Unity activity. It unpacks the returned credential into the ID token and profile
 * strings handed to a UnityCredentialListener. signOut reports an all-empty success. Both calls
 * deliver their callbacks through MAIN_EXECUTOR, so the listener runs on the main thread.
 */
package com.google.android.unity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

public final class GoogleCredentialBridge {

  /**
   * Posts each callback to the main looper's queue and makes a fresh Handler per command; both
   * Credential Manager calls below use it.
   */
  private static final java.util.concurrent.Executor MAIN_EXECUTOR =
      new java.util.concurrent.Executor() {
        @Override
        public void execute(Runnable command) {
          new Handler(Looper.getMainLooper()).post(command);
        }
      };

  public static void signIn(String serverClientId,
      boolean filterByAuthorizedAccounts,
      final UnityCredentialListener listener) {

    // The same activity is passed again to getCredentialAsync so the account picker has a UI
    // context.
    final android.app.Activity activity = UnityPlayer.currentActivity;
    CredentialManager cm = CredentialManager.create(activity);

    GetSignInWithGoogleOption option =
        new GetSignInWithGoogleOption.Builder(serverClientId).build();
    GetCredentialRequest.Builder rb =
        new GetCredentialRequest.Builder().addCredentialOption(option);
    // The immediately-available preference is set only when true; false keeps the builder default.
    if (filterByAuthorizedAccounts) {
      rb.setPreferImmediatelyAvailableCredentials(true);
    }

    // The null argument is the cancellation signal, so a started request cannot be cancelled from
    // here.
    cm.getCredentialAsync(
        activity,
        rb.build(),
        null,
        MAIN_EXECUTOR,
        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
          @Override public void onResult(GetCredentialResponse r) {
            try {
              Credential c = r.getCredential();
              if (c == null) {
                listener.onError("NULL_RESULT", "getCredential returned null");
                return;
              }
              String type = c.getType();
              // A credential of any other type, such as a password, is reported as UNEXPECTED_TYPE
              // with its type string as the message; the CustomCredential cast below relies on
              // this check.
              if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(type)) {
                listener.onError("UNEXPECTED_TYPE", type);
                return;
              }
              GoogleIdTokenCredential g =
                  GoogleIdTokenCredential.createFrom(((CustomCredential) c).getData());
              Uri pic = g.getProfilePictureUri();
              // The sub claim read from the token wins, and the credential id is the fallback. A
              // null picture URI becomes "" so photoUri is never null.
              String sub = extractSubFromIdToken(g.getIdToken());
              listener.onSuccess(
                  g.getIdToken(),
                  sub != null ? sub : g.getId(),
                  g.getEmail(),
                  g.getDisplayName(),
                  g.getGivenName(),
                  g.getFamilyName(),
                  pic == null ? "" : pic.toString());
            } catch (Exception e) {
              // Any failure while unpacking becomes code PARSE; String.valueOf turns a null
              // message into the text "null".
              listener.onError("PARSE", String.valueOf(e.getMessage()));
            }
          }
          @Override public void onError(GetCredentialException e) {
            listener.onError(e.getType(), String.valueOf(e.getMessage()));
          }
        });
  }

  public static void signOut(final UnityCredentialListener listener) {
    android.app.Activity activity = UnityPlayer.currentActivity;
    CredentialManager cm = CredentialManager.create(activity);
    cm.clearCredentialStateAsync(
        new ClearCredentialStateRequest(),
        null,
        MAIN_EXECUTOR,
        new CredentialManagerCallback<Void, ClearCredentialException>() {
          @Override public void onResult(Void r) {
            // Sign-out is reported as a success with all fields empty.
            listener.onSuccess("", "", "", "", "", "", "");
          }
          @Override public void onError(ClearCredentialException e) {
            listener.onError(e.getType(), String.valueOf(e.getMessage()));
          }
        });
  }

  /**
   * Splits the JWT on dots and Base64url-decodes the second segment without padding: for "h.p.s"
   * it parses "p" as JSON. It returns null for a null token, fewer than two segments, bad Base64
   * or JSON, or a missing sub.
   */
  private static String extractSubFromIdToken(String tok) {
    if (tok == null) return null;
    try {
      String[] parts = tok.split("\\.");
      if (parts.length < 2) return null;
      byte[] decoded = android.util.Base64.decode(
          parts[1], android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING);
      org.json.JSONObject json = new org.json.JSONObject(new String(decoded, "UTF-8"));
      return json.optString("sub", null);
    } catch (Exception e) {
      return null;
    }
  }
}
