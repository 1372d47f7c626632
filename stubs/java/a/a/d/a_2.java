/* Stand-in (see a.b.a_2): the .shx index, the byte offset of each record in the .shp file. */
package a.a.d;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class a_2 {
    /** Log switches of the library; this reader writes no log. */
    public static boolean g = true, h = true, i = true;

    private final File file;
    private int[] offsets;

    public a_2(File file) {
        this.file = file;
    }

    public void b() throws IOException {
        ByteBuffer in = a.b.a_2.read(file);
        offsets = new int[(in.limit() - 100) / 8];
        for (int k = 0; k < offsets.length; k++) {
            offsets[k] = in.getInt(100 + 8 * k) * 2;
        }
    }

    public int[] c() {
        return offsets;
    }
}
