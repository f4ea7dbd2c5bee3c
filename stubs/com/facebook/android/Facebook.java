/*
 * A stand-in for the social-login SDK's com.facebook.android package, which this project does
 * not ship. Sign-in is refused as a cancel until a test's own grant call. The SDK that Maven
 * Central serves has these names, but it signs in through the login service and an activity
 * result that this app does not pass on, so it cannot run here.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeSet;

/**
 * The session: an access token and its expiry, a time in ms since the epoch, 0 meaning never.
 */
public class Facebook {
    /** The request code that asks for sign-in in a dialog. */
    public static final int FORCE_DIALOG_AUTH = -1;

    private static volatile String grantedToken;
    private static volatile long grantedExpires;

    private final String appId;
    private volatile String token;
    private volatile long expires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** A test's own call: later sign-ins get this token and expiry; a null token refuses them again. */
    public static void grant(String token, long expires) {
        grantedToken = token;
        grantedExpires = expires;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    public void setAccessExpires(long expires) {
        this.expires = expires;
    }

    /** Valid while the token is set and not expired. */
    public boolean isSessionValid() {
        return token != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    public String getAccessToken() {
        return token;
    }

    public long getAccessExpires() {
        return expires;
    }

    /** Sign-in: a cancel unless granted, else the granted session and a completion. */
    public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
        // Unlike the SDK, which opens its login dialog or single sign-on, this shows nothing and
        // ignores the activity, permissions and request code.
        if (grantedToken == null) {
            listener.onCancel();
            return;
        }
        token = grantedToken;
        expires = grantedExpires;
        // The SDK's completion Bundle carries the token; this one is empty.
        listener.onComplete(new Bundle());
    }

    /** A dialog such as "feed": with a valid session its post id is the app id and the params' values. */
    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("no valid session for " + action));
            return;
        }
        // The SDK opens a web dialog and the service supplies the post id; here it is made up at
        // once.
        StringBuilder postId = new StringBuilder(appId);
        for (String key : new TreeSet<String>(params.keySet())) {
            postId.append('_').append(params.get(key));
        }
        Bundle values = new Bundle();
        values.putString("post_id", postId.toString());
        listener.onComplete(values);
    }

    /** Logout: clears the session. */
    public void logout(Context context) throws MalformedURLException, IOException {
        token = null;
        expires = 0;
    }

    /**
     * The listener of a sign-in or a dialog: cancel, completion, and the two kinds of error.
     */
    public interface DialogListener {
        void onCancel();

        void onComplete(Bundle values);

        void onError(DialogError error);

        void onFacebookError(FacebookError error);
    }
}
