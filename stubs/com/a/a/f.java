/*
 * A stand-in for the obfuscated social-login SDK that the code names (com.a.a), which this
 * project does not ship. Sign-in is refused as a cancel until a test's own grant call.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeSet;

/**
 * The session: an access token and its expiry, a time in ms since the epoch, 0 meaning never.
 */
public class f {
    private static volatile String grantedToken;
    private static volatile long grantedExpires;

    private final String appId;
    private volatile String token;
    private volatile long expires;

    public f(String appId) {
        this.appId = appId;
    }

    /** A test's own call: later sign-ins get this token and expiry; a null token refuses them again. */
    public static void grant(String token, long expires) {
        grantedToken = token;
        grantedExpires = expires;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expires) {
        this.expires = expires;
    }

    /** Valid while the token is set and not expired. */
    public boolean b() {
        return token != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    public String c() {
        return token;
    }

    public long d() {
        return expires;
    }

    /** Sign-in: a cancel unless granted, else the granted session and a completion. */
    public void a(Activity activity, String[] permissions, int requestCode, h listener) {
        if (grantedToken == null) {
            listener.a();
            return;
        }
        token = grantedToken;
        expires = grantedExpires;
        listener.a(new Bundle());
    }

    /** A dialog such as "feed": with a valid session its post id is the app id and the params' values. */
    public void a(Context context, String action, Bundle params, h listener) {
        if (!b()) {
            listener.a(new l("no valid session for " + action));
            return;
        }
        StringBuilder postId = new StringBuilder(appId);
        for (String key : new TreeSet<String>(params.keySet())) {
            postId.append('_').append(params.get(key));
        }
        Bundle values = new Bundle();
        values.putString("post_id", postId.toString());
        listener.a(values);
    }

    /** Logout: clears the session. */
    public void a(Context context) throws MalformedURLException, IOException {
        token = null;
        expires = 0;
    }
}
