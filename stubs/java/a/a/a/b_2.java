/* Stand-in (see a.b.a_2): the .dbf (dBase III) table, its fields and its records as trimmed strings. */
package a.a.a;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** Log switches of the library; this reader writes no log. */
    public static boolean m = true, n = true, o = true;

    private final File file;
    private a_2[] fields;
    private String[][] records;

    public b_2(File file) {
        this.file = file;
    }

    public void b() throws IOException {
        ByteBuffer in = a.b.a_2.read(file).order(ByteOrder.LITTLE_ENDIAN);
        int count = in.getInt(4), headerLength = in.getShort(8), recordLength = in.getShort(10);
        List<a_2> list = new ArrayList<>();
        for (int at = 32; in.get(at) != 0x0D; at += 32) {
            String name = text(in, at, 11);
            list.add(new a_2(name.indexOf(0) < 0 ? name : name.substring(0, name.indexOf(0)), in.get(at + 16) & 0xFF));
        }
        fields = list.toArray(new a_2[0]);
        records = new String[count][fields.length];
        for (int r = 0; r < count; r++) {
            int at = headerLength + r * recordLength + 1;
            for (int f = 0; f < fields.length; f++) {
                records[r][f] = text(in, at, fields[f].length).trim();
                at += fields[f].length;
            }
        }
    }

    private static String text(ByteBuffer in, int at, int length) {
        byte[] bytes = new byte[length];
        for (int k = 0; k < length; k++) {
            bytes[k] = in.get(at + k);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public String[][] c() {
        return records;
    }

    public a_2[] d() {
        return fields;
    }
}
