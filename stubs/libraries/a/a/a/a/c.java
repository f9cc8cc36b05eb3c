// Stand-in for Fabric (io.fabric.sdk.android.Fabric), under the name the app calls: does nothing.
package a.a.a.a;

import android.content.Context;

public class c {
    public static void a(Context context, Object... kits) {
    }
}
