/*
 * Callback through which sign-in and sign-out report seven result strings or an error code.
 */
package com.google.android.unity;

public interface UnityCredentialListener {
  void onSuccess(String idToken, String sub, String email, String displayName,
      String givenName, String familyName, String photoUri);
  void onError(String code, String message);
}
