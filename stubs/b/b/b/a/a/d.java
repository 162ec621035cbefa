// Stand-in of the ad service's ad request, under the name the app uses. No network.
package b.b.b.a.a;

public class d {

    // The request as a loader takes it
    public final d a = this;

    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
