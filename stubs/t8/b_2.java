/*
 * Stand-in for the HTTP client library's BasicHeader under its shrunk name: a name and a value.
 */
package t8;

public class b_2 implements p7.e {

    private final String name;
    private final String value;

    public b_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
