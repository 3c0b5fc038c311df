// Stand-in for the support library's permission check (obfuscated ContextCompat): asks the platform directly.
package android.support.v4.b;

import android.content.Context;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
