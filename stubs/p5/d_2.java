/* Stand-in for the consent SDK's ConsentRequestParameters (UMP, shrunk name): new d_2.a_2().a(). */
package p5;

public final class d_2 {

    private d_2() {
    }

    public static final class a_2 {

        public d_2 a() {
            return new d_2();
        }
    }
}
