// Stand-in of the ad service's start-up, under the name the app uses. No network.
package b.b.b.a.f.a;

import android.content.Context;

public class x32 {

    private static final x32 INSTANCE = new x32();
    public String appId;

    public static x32 a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, Object settings) {
        this.appId = appId;
    }
}
