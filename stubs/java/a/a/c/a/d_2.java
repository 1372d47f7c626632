/* Stand-in (see a.b.a_2): a Polygon shape, its rings as parts. */
package a.a.c.a;

public class d_2 extends c_2 {
    public d_2(int number, double[][][] parts) {
        super(number, parts);
    }
}
