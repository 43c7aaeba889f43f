package u0;

/** Stand-in for Guava's Objects under its shrunk name: f = equal, m = hashCode of one value. */
public abstract class l_2 {

	public static boolean f(Object a, Object b) {
		return com.google.common.base.Objects.equal(a, b);
	}

	public static int m(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
