// Stand-in of the ad service's interstitial ad, under the name the app uses. No network:
// it is loaded once it has had a request, and showing it counts a show and closes it.
package b.b.b.a.a;

import android.content.Context;

public class h {

    public final Loader a_5 = new Loader();
    public String unitId;
    public b_2 listener;

    public h(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public class Loader {

        public d request;
        public int shows = 0;

        public void a(d request) {
            this.request = request;
        }

        public boolean b() {
            return request != null;
        }

        /**
         * A real interstitial reports closing only when the user dismisses it; this stub closes at
         * once.
         */
        public void c() {
            shows++;
            request = null;
            if (listener != null) {
                listener.a();
            }
        }
    }
}
