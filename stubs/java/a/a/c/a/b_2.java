/* Stand-in (see a.b.a_2): a Point shape. */
package a.a.c.a;

public class b_2 {
    private final int number;
    private final double[] point;

    public b_2(int number, double[] point) {
        this.number = number;
        this.point = point;
    }

    /** Record number. */
    public int e() {
        return number;
    }

    /** {x, y}. */
    public double[] f() {
        return point;
    }
}
