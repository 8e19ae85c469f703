// Stand-in for the SafeDK DexBridge hook that the SafeDK build plugin injects, only the member this app calls.
// There is no SafeDK agent here, so the hook has nothing to start.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
