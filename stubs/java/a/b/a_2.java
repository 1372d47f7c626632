/*
 * Stand-in for the shapefile reader library that app/shape calls under obfuscated names (served by no registry).
 * a.b.a_2 is one shapefile: the .shp geometry (a.a.c.b_2), its .shx index (a.a.d.a_2) and its .dbf table (a.a.a.b_2).
 */
package a.b;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class a_2 {
    private final a.a.c.b_2 shp;
    private final a.a.d.a_2 shx;
    private final a.a.a.b_2 dbf;

    public a_2(String dir, String name) {
        shp = new a.a.c.b_2(new File(dir, name + ".shp"));
        shx = new a.a.d.a_2(new File(dir, name + ".shx"));
        dbf = new a.a.a.b_2(new File(dir, name + ".dbf"));
    }

    /** Reads the index, the table and the shapes the index points at. */
    public void a() throws IOException {
        shx.b();
        dbf.b();
        shp.b();
        shp.a(shx.c());
    }

    public a.a.d.a_2 b() {
        return shx;
    }

    public a.a.a.b_2 c() {
        return dbf;
    }

    public a.a.c.b_2 d() {
        return shp;
    }

    public a.a.c.b_2.Type e() {
        return shp.e();
    }

    /** Bounding box: [0] = {xMin, xMax}, [1] = {yMin, yMax}. */
    public double[][] f() {
        return shp.f();
    }

    public a.a.a.a_2[] g() {
        return dbf.d();
    }

    /** The whole file, for the readers of the three parts. */
    public static ByteBuffer read(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, in.length());
        }
    }
}
