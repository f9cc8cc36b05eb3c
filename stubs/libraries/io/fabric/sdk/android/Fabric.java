// Stand-in for Fabric (io.fabric.sdk.android.Fabric): does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Ignores the kits and returns nothing, unlike Fabric, which starts the kits and returns its
     * instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
