// Stand-in of the support library's permission check: hands on to the platform's own.
package a.f.e;

import android.content.Context;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
