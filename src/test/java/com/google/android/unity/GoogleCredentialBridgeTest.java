/*
 * Drives GoogleCredentialBridge.signIn and signOut against ShadowCredentialService, which answers
 * with whatever Credential the test stored in its static field. Each test starts MainActivity,
 * then either builds a Google ID credential bundle or leaves none. It then pumps the main looper
 * with Unity.drainUntil until the Listener has recorded a call. The Listener flattens each
 * callback into one comma-joined string, so every expected result is a one-item list of such
 * strings.
 */
package com.google.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.credentials.Credential;
import android.os.Bundle;
import android.util.Base64;

import com.special.warship.MainActivity;
import com.special.warship.Unity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Google sign-in and sign-out through GoogleCredentialBridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCredentialService.class)
public class GoogleCredentialBridgeTest {

    /**
     * This is the prefix of the credential bundle keys. The suffixes ID, ID_TOKEN, DISPLAY_NAME,
     * GIVEN_NAME, FAMILY_NAME and PROFILE_PICTURE_URI name the fields the bridge reads.
     */
    private static final String KEY = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_";

    /** Records what the bridge reports, and on which thread. */
    private static class Listener implements UnityCredentialListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String idToken, String sub, String email, String displayName,
                              String givenName, String familyName, String photoUri) {
            // Both callbacks assert they run on the main looper, so a bridge that answered
            // straight from another thread would fail here.
            assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
            calls.add(String.join(",", "ok", idToken, sub, email, displayName, givenName, familyName, photoUri));
        }

        @Override
        public void onError(String code, String message) {
            assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
            calls.add("error," + code + "," + message);
        }
    }

    @Before
    public void setUp() {
        // The shadow's fields are static, so the credential and request left by an earlier test
        // are cleared first.
        ShadowCredentialService.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String token(String payloadJson) {
        // The payload is URL-safe Base64 with no padding or line breaks. It is placed between a
        // fixed first part and a fixed last part, joined by dots, so the middle segment carries
        // the sub and email claims the tests expect back.
        String payload = Base64.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return "eyJhbGciOiJSUzI1NiJ9." + payload + ".c2ln";
    }

    private static void deviceHasGoogleAccount(String idToken, String picture) {
        Bundle data = new Bundle();
        data.putString(KEY + "ID", "user@example.com");
        data.putString(KEY + "ID_TOKEN", idToken);
        data.putString(KEY + "DISPLAY_NAME", "Ada Lovelace");
        data.putString(KEY + "GIVEN_NAME", "Ada");
        data.putString(KEY + "FAMILY_NAME", "Lovelace");
        // A null picture leaves the key out, and the bridge then reports an empty last field, as
        // missingPictureIsEmpty shows.
        if (picture != null) {
            data.putParcelable(KEY + "PROFILE_PICTURE_URI", android.net.Uri.parse(picture));
        }
        // The credential must carry the Google ID token type; any other type makes the bridge
        // report UNEXPECTED_TYPE with that type as the message.
        ShadowCredentialService.credential =
                new Credential("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", data);
    }

    private static List<String> signIn(boolean filterByAuthorizedAccounts) {
        Listener listener = new Listener();
        GoogleCredentialBridge.signIn("server-client-id", filterByAuthorizedAccounts, listener);
        // The answer arrives through the credential executor, so the main looper is pumped until
        // the listener has recorded something.
        Unity.drainUntil(() -> !listener.calls.isEmpty());
        return listener.calls;
    }

    @Test
    public void signInReportsTheGoogleAccount() {
        String idToken = token("{\"sub\":\"1234\",\"email\":\"user@example.com\"}");
        deviceHasGoogleAccount(idToken, "https://example.com/ada.png");
        // The fields come back in this order: token, sub, email, display name, given name, family
        // name, picture URI.
        assertEquals(Arrays.asList("ok," + idToken + ",1234,user@example.com,Ada Lovelace,Ada,Lovelace,https://example.com/ada.png"),
                signIn(false));
    }

    @Test
    public void missingPictureIsEmpty() {
        String idToken = token("{\"sub\":\"1234\",\"email\":\"user@example.com\"}");
        deviceHasGoogleAccount(idToken, null);
        assertEquals(Arrays.asList("ok," + idToken + ",1234,user@example.com,Ada Lovelace,Ada,Lovelace,"), signIn(false));
    }

    /** googleid 1.2.1 checks the token itself, so a token without sub never gets past it. */
    @Test
    public void tokenThatTheLibraryRejectsIsAParseError() {
        deviceHasGoogleAccount(token("{\"email\":\"user@example.com\"}"), null);
        // The code is PARSE, and the message is the exception's toString: the class name, a colon,
        // then the text.
        assertEquals(Arrays.asList("error,PARSE,java.lang.IllegalArgumentException: ID token missing required field: sub"),
                signIn(false));
    }

    @Test
    public void noCredentialOrAnotherTypeIsAnError() {
        // With no credential stored, the shadow's GetCredentialException surfaces with its type as
        // the code and its message as the message.
        assertEquals(Arrays.asList("error,android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL,No credentials available"),
                signIn(false));

        ShadowCredentialService.credential = new Credential("com.example.OTHER_CREDENTIAL", new Bundle());
        assertEquals(Arrays.asList("error,UNEXPECTED_TYPE,com.example.OTHER_CREDENTIAL"), signIn(false));
    }

    @Test
    public void authorizedAccountsOnlyPreferImmediatelyAvailableCredentials() {
        // The request's data bundle carries this flag. signIn(true) sets it, and signIn(false)
        // leaves it false.
        String prefer = "androidx.credentials.BUNDLE_KEY_PREFER_IMMEDIATELY_AVAILABLE_CREDENTIALS";
        signIn(false);
        assertFalse(ShadowCredentialService.lastRequest.getData().getBoolean(prefer));
        signIn(true);
        assertTrue(ShadowCredentialService.lastRequest.getData().getBoolean(prefer));
    }

    @Test
    public void signOutReportsSevenEmptyFields() {
        Listener listener = new Listener();
        GoogleCredentialBridge.signOut(listener);
        Unity.drainUntil(() -> !listener.calls.isEmpty());
        // Sign-out reuses onSuccess with all seven fields empty, so the result is "ok" followed by
        // seven commas.
        assertEquals(Arrays.asList("ok,,,,,,,"), listener.calls);
    }
}
