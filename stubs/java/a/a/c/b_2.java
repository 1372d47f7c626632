/* Stand-in (see a.b.a_2): the .shp file, its shape type, bounding box and shapes. */
package a.a.c;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** Log switches of the library; this reader writes no log. */
    public static boolean f = true, g = true, h = true;

    public enum Type { Point, PolyLine, Polygon }

    private final File file;
    private ByteBuffer in;
    private Type type;
    private double[][] box;
    private final List<Object> shapes = new ArrayList<>();

    public b_2(File file) {
        this.file = file;
    }

    /** Reads the header: shape type and bounding box. */
    public void b() throws IOException {
        in = a.b.a_2.read(file).order(ByteOrder.LITTLE_ENDIAN);
        switch (in.getInt(32)) {
            case 1: type = Type.Point; break;
            case 3: type = Type.PolyLine; break;
            case 5: type = Type.Polygon; break;
            default: throw new IOException("Unsupported shape type " + in.getInt(32) + " in " + file);
        }
        box = new double[][]{{in.getDouble(36), in.getDouble(52)}, {in.getDouble(44), in.getDouble(60)}};
    }

    /** Reads the records at the given byte offsets (from the .shx index). */
    public void a(int[] offsets) {
        shapes.clear();
        for (int offset : offsets) {
            int number = in.order(ByteOrder.BIG_ENDIAN).getInt(offset);
            in.order(ByteOrder.LITTLE_ENDIAN).position(offset + 12);
            if (type == Type.Point) {
                shapes.add(new a.a.c.a.b_2(number, new double[]{in.getDouble(), in.getDouble()}));
                continue;
            }
            in.position(offset + 44);
            int[] parts = new int[in.getInt() + 1];
            int points = in.getInt();
            for (int k = 0; k < parts.length - 1; k++) {
                parts[k] = in.getInt();
            }
            parts[parts.length - 1] = points;
            double[][][] coords = new double[parts.length - 1][][];
            for (int k = 0; k < coords.length; k++) {
                coords[k] = new double[parts[k + 1] - parts[k]][];
                for (int p = 0; p < coords[k].length; p++) {
                    coords[k][p] = new double[]{in.getDouble(), in.getDouble()};
                }
            }
            shapes.add(type == Type.Polygon ? new a.a.c.a.d_2(number, coords) : new a.a.c.a.c_2(number, coords));
        }
    }

    public List<Object> d() {
        return shapes;
    }

    public Type e() {
        return type;
    }

    public double[][] f() {
        return box;
    }
}
