/* Stand-in (see a.b.a_2): a PolyLine shape, its parts of {x, y} points. */
package a.a.c.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {
    private final int number;
    private final double[][][] parts;

    public c_2(int number, double[][][] parts) {
        this.number = number;
        this.parts = parts;
    }

    /** Record number. */
    public int e() {
        return number;
    }

    public int f() {
        return parts.length;
    }

    /** All points of all parts. */
    public double[][] g() {
        List<double[]> all = new ArrayList<>();
        for (double[][] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray(new double[0][]);
    }

    public double[][][] h() {
        return parts;
    }
}
