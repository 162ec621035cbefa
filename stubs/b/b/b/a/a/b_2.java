// Stand-in of the ad service's ad listener, under the name the app uses.
package b.b.b.a.a;

public interface b_2 {

    // The ad was closed
    void a();

    // The ad failed to load, with an error code
    void a(int errorCode);

    void d();
}
