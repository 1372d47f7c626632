/*
 * Writes the binary map files that the map tests load: an SQLite .mbtiles file of single-colour
 * PNG tiles, a one-record shapefile (.shp, .shx, .dbf) with one text field, and a single-tile
 * mapsforge map file. Each builder assembles its bytes in memory and writes them in one go,
 * replacing any file at the same path. The shapefile writers share shapeHeader for the 100-byte
 * header, and write dumps a buffer's whole backing array; mapFile encodes its coordinates with
 * writeSigned.
 */
package app.map;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.mapsforge.core.util.MercatorProjection;

/** The map files that tests make: an .mbtiles file, a shapefile (.shp/.shx/.dbf) and a mapsforge map file. */
public final class MapFiles {

    /** An .mbtiles file (zooms 1 to 17) whose tiles of the given zoom and (osmdroid) columns and rows are of one colour. */
    public static File mbTiles(File file, String name, int colour, int zoom, int x0, int x1, int y0, int y1) {
        // Deleting first lets the CREATE TABLE statements run on a fresh file when the same path
        // is built again.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        for (String[] pair : new String[][]{{"name", name}, {"format", "png"}, {"minzoom", "1"}, {"maxzoom", "17"}}) {
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", pair);
        }
        // One 256 × 256 tile is encoded once, and the same PNG bytes go into every row.
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                ContentValues values = new ContentValues();
                values.put("zoom_level", zoom);
                values.put("tile_column", x);
                // Rows are stored bottom-up, so osmdroid row y is stored as 2^zoom − 1 − y; at
                // zoom 15, row 0 becomes 32767.
                values.put("tile_row", (1 << zoom) - 1 - y); // TMS row
                values.put("tile_data", png.toByteArray());
                db.insert("tiles", null, values);
            }
        }
        db.close();
        return file;
    }

    /** One record of the given type (1 point, 3 line, 5 polygon) with its parts ({lon, lat} points), and a NEV field. */
    public static void shapeFile(File dir, String name, int type, String nev, double[][][] parts) throws IOException {
        int points = 0;
        // The box starts inverted so the first point sets it, and it ends as {min lon, min lat,
        // max lon, max lat}.
        double[] box = {180, 90, -180, -90};
        for (double[][] part : parts) {
            for (double[] p : part) {
                box = new double[]{Math.min(box[0], p[0]), Math.min(box[1], p[1]), Math.max(box[2], p[0]), Math.max(box[3], p[1])};
                points++;
            }
        }
        // Content bytes: a point is 4 for the type plus 16 for one x, y, so type 1 fits a single
        // point; other types add 32 for the box, 8 for the part and point counts, 4 per part and
        // 16 per point. A one-part, three-point line gives 44 + 4 + 48 = 96.
        int content = type == 1 ? 20 : 44 + 4 * parts.length + 16 * points;
        ByteBuffer record = ByteBuffer.allocate(8 + content).order(ByteOrder.LITTLE_ENDIAN);
        // The record number and the content length in 16-bit words are big-endian and the body is
        // little-endian; for the line above the length is 96 / 2 = 48.
        record.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(content / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(type);
        if (type != 1) {
            record.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]).putInt(parts.length).putInt(points);
            // Each part starts at the count of points in the parts before it, for example 0 and 4
            // for a four-point ring followed by a hole.
            for (int i = 0, start = 0; i < parts.length; start += parts[i++].length) {
                record.putInt(start);
            }
        }
        for (double[][] part : parts) {
            for (double[] p : part) {
                record.putDouble(p[0]).putDouble(p[1]);
            }
        }
        // The .shp is the 100-byte header plus the record; for the line example that is 100 + 8 +
        // 96 = 204 bytes.
        write(new File(dir, name + ".shp"), shapeHeader(100 + record.capacity(), type, box).put(record.array()));
        // The .shx holds the header and one 8-byte entry: the record's offset of 50 words (the
        // 100-byte header) and its content length in words.
        write(new File(dir, name + ".shx"), shapeHeader(108, type, box).order(ByteOrder.BIG_ENDIAN).putInt(50).putInt(content / 2));
        // 86 bytes: a 32-byte header, 32 bytes for the single field descriptor, the 0x0D
        // terminator, then one record of a leading space byte and 20 characters.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 1 + 20).order(ByteOrder.LITTLE_ENDIAN);
        // The header stores record count 1, header length 65 (32 + 32 + 1) and record length 21 (1
        // + 20).
        dbf.put((byte) 3).put(new byte[3]).putInt(1).putShort((short) 65).putShort((short) 21).position(32);
        // The field descriptor at offset 32 holds the name NEV, the type byte 11 bytes in and the
        // length 20 at 16 bytes in.
        dbf.put("NEV".getBytes(StandardCharsets.US_ASCII)).position(32 + 11);
        dbf.put((byte) 'C').position(32 + 16);
        dbf.put((byte) 20).position(64);
        // The value is left-aligned and space-padded to 20 characters; nev must be at most 20
        // ASCII characters to fit the buffer.
        dbf.put((byte) 0x0D).put((byte) ' ').put(String.format("%-20s", nev).getBytes(StandardCharsets.US_ASCII));
        write(new File(dir, name + ".dbf"), dbf);
    }

    private static ByteBuffer shapeHeader(int length, int type, double[] box) {
        // Puts the file code 9994 and, at offset 24, the file length in 16-bit words big-endian,
        // then version 1000, the shape type and the box little-endian. It returns the buffer
        // positioned at 100 and still little-endian, so callers append after the header.
        ByteBuffer header = ByteBuffer.allocate(length).putInt(9994).position(24);
        header.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        return header.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]).position(100);
    }

    /**
     * Writes the whole backing array, whatever the buffer's position.
     */
    private static void write(File file, ByteBuffer content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.array());
        }
    }

    /** A mapsforge map file (version 3) of one zoom-12 tile holding a closed natural=water way larger than the tile. */
    public static File mapFile(File map, int x, int y) throws IOException {
        // Tile rows grow southward, so row y gives the north edge and y + 1 the south edge.
        double north = MercatorProjection.tileYToLatitude(y, (byte) 12), west = MercatorProjection.tileXToLongitude(x, (byte) 12);
        double south = MercatorProjection.tileYToLatitude(y + 1, (byte) 12), east = MercatorProjection.tileXToLongitude(x + 1, (byte) 12);
        // The sides are in microdegrees, each 2000 larger than the tile.
        int height = (int) ((north - south) * 1e6) + 2000, width = (int) ((east - west) * 1e6) + 2000;

        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x51, 0, 0, 1, 5}); // all sub-tiles, layer 0 with 1 tag, tag 0, no flags, 1 block of 5 nodes
        // The four deltas cancel in pairs, so the fifth node lands back on the first and the way
        // is closed.
        int[] nodes = {1000, -1000, -height, 0, 0, width, height, 0, 0, -width}; // first node from the tile's corner, then deltas
        for (int n : nodes) {
            writeSigned(way, n);
        }
        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        subFile.write(new byte[]{0, 0, 0, 0, 5, 0, 1, 0}); // index entry of the tile; zoom table: 0 POIs, 1 way; first way at 0
        // The way's byte size is written as a single byte, which holds it only while it stays
        // below 128.
        subFile.write(way.size());
        way.writeTo(subFile);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeInt(3);
        out.writeLong(0); // file size, set below
        out.writeLong(System.currentTimeMillis());
        // The bounding box is the tile shrunk by 0.001° on each side, written in microdegrees.
        for (double degrees : new double[]{south + 0.001, west + 0.001, north - 0.001, east - 0.001}) {
            out.writeInt((int) (degrees * 1e6));
        }
        out.writeShort(256);
        // The byte before each string is its length: 8 for Mercator, and 13 for natural=water
        // further down.
        out.writeByte(8);
        out.writeBytes("Mercator");
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeByte(13);
        out.writeBytes("natural=water");
        out.writeByte(1);
        out.write(new byte[]{12, 12, 12});
        // Offset of the sub-file: 20 bytes of magic text, the 4-byte header length, the header
        // written so far, and the 16 bytes of the two longs still to come.
        int start = 24 + header.size() + 16;
        out.writeLong(start);
        out.writeLong(subFile.size());

        ByteBuffer file = ByteBuffer.allocate(start + subFile.size());
        file.put("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII)).putInt(header.size()).put(header.toByteArray()).put(subFile.toByteArray());
        // Offset 28 (20 magic + 4 length + 4 version) is the file-size long written as 0 above,
        // and it now gets the final size.
        file.putLong(28, file.capacity());
        write(map, file);
        return map;
    }

    /**
     * Encodes a signed varint: 7 bits per byte with the 0x80 continuation bit, lowest bits first,
     * and a last byte of 6 bits whose 0x40 bit marks a negative value. 1000 becomes 0xE8 0x07, and
     * -1000 becomes 0xE8 0x47.
     */
    private static void writeSigned(ByteArrayOutputStream out, int value) {
        int rest = Math.abs(value);
        while (rest > 0x3F) {
            out.write(rest & 0x7F | 0x80);
            rest >>>= 7;
        }
        out.write(rest | (value < 0 ? 0x40 : 0));
    }
}
