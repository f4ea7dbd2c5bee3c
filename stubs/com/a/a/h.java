/*
 * A stand-in for the obfuscated social-login SDK that the code names (com.a.a), which this
 * project does not ship.
 */
package com.a.a;

import android.os.Bundle;

/**
 * The listener of a sign-in or a dialog: cancel, completion, and the two kinds of error.
 */
public interface h {
    void a();

    void a(Bundle values);

    void a(e error);

    void a(l error);
}
