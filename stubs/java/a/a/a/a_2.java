/* Stand-in (see a.b.a_2): a field of the .dbf table. */
package a.a.a;

public class a_2 {
    private final String name;
    final int length;

    a_2(String name, int length) {
        this.name = name;
        this.length = length;
    }

    public String b() {
        return name;
    }
}
