/*
 * Keeps the app's local SQLite store behind one shared helper whose database name and version come
 * from string resources. On first open it creates eleven tables, and on any version upgrade it
 * drops and recreates them all. Methods that work on the FTB, NOTE, PICTURE and SHEET tables run
 * their own query or statement, close the cursor and return plain lists, maps or model rows.
 * Organisation, polygon, forest area and FAFAJ entity work is handed to the matching DAO class
 * together with an open database. Picture rows are tied to files on disk: reading drops rows whose
 * file is gone, and deleting removes both the row and the file.
 */
package hu.melrevel.android.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.migration.LayerSchemaMigration;
import hu.melrevel.android.app.App;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.model.DocumentItem;
import hu.melrevel.android.app.model.FafajEntity;
import hu.melrevel.android.app.model.ForestArea;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.android.app.model.Organisation;
import hu.melrevel.android.app.organisation.ForestAreaDao;
import hu.melrevel.android.app.organisation.OrganisationDao;
import hu.melrevel.android.app.organisation.PolygonDao;
import hu.melrevel.android.app.organisation.FafajEntityDao;
import hu.melrevel.teri.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper
{

    /**
     * Read once when the class is initialised, so App.getInstance() must already be available. A
     * resource value that is not a plain integer makes parseInt throw, and the class then fails to
     * initialise.
     */
    private static final int dbVersion = Integer.parseInt( App.getInstance().getApplicationContext().getResources().getString(R.string.dbversion));
    private static final String dbName = App.getInstance().getApplicationContext().getResources().getString(R.string.dbname);
    /**
     * Lazily created shared helper; the public constructor still allows other, separate instances.
     */
    private static DbHelper instance;

    public DbHelper(final Context context)
    {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot both create a helper.
     * Only the first caller's context is used, and contexts passed later are ignored.
     */
    public static synchronized DbHelper getInstance(final Context context)
    {
        if( instance == null)
        {
            instance = new DbHelper(context);
        }
        return instance;
    }
    public List<ForestRow> getFtbRecords(final String retId)
    {
        return queryFtbRecords(retId,null);
    }

    /**
     * A null fafaj returns every FTB row of the area; otherwise only that species. Rows come back
     * sorted by species, then ATMERO, then MAGASSAG. MAGASSAG is a TEXT column, so it sorts as
     * text: "10" comes before "9".
     */
    public List<ForestRow> queryFtbRecords(final String retId, final String fafaj)
    {
        // The trailing space keeps the clause valid when "AND FAFAJ = ?" is appended below.
        String where = "RET_ID = ? ";
        String[] whereVars = new String[]{retId};
        if( fafaj != null)
        {
            where += "AND FAFAJ = ?";
            whereVars = new String[]{retId,fafaj};
        }

        List<ForestRow> records = new LinkedList<ForestRow>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID","FAFAJ","ATMERO","MAGASSAG","ID","DB"}, where , whereVars, null, null, "FAFAJ,ATMERO,MAGASSAG");
        while( c.moveToNext())
        {
            // Column indexes follow the projection above: 4 is ID, 0 RET_ID, 1 FAFAJ, 2 ATMERO, 3
            // MAGASSAG and 5 DB.
            records.add(new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5)));
        }
        c.close();
        return records;
    }

    /**
     * Returns at most four distinct species. Those recorded for this area come first, and any gap
     * is filled from the whole FTB table.
     */
    public List<String> getRecentFafajs(final String retId)
    {
        List<String> ret = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(
                "FTB",                                  // table
                new String[]{"FAFAJ"}                   // select
                ,"RET_ID = ? "                          // where
                ,new String[]{ retId }                  // where vars
                ,"FAFAJ"                                // group by
                ,null                                           // having
                ,"ID DESC"                              // order
                ,"4"                                            // limit
        );
        while( c.moveToNext())
        {
            ret.add(c.getString(0));
        }
        if( ret.size()<4)
        {
            // fill up with the most recent species from any area
            c.close();
            c = db.query("FTB", new String[]{"FAFAJ"}, null, null, "FAFAJ", null, "ID DESC","4");
            // Example: the area gives [A, B] and the global query gives [B, C, A, D]. B is
            // skipped, C is added, A is skipped and D is added, which gives [A, B, C, D]. Because
            // the global query is also limited to four, overlap can leave fewer than four: [A, B]
            // with a global [A, B, C] gives three.
            while( c.moveToNext() && ret.size() < 4)
            {
                if( !ret.contains(c.getString(0)))
                {
                    ret.add(c.getString(0));
                }
            }
        }
        c.close();
        return ret;
    }


    /**
     * Returns the first NOTE row for the area, or null when there is none. insertNote adds a new
     * row on each call, so an area can hold several notes.
     */
    public String getNote(final String retId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("NOTE", new String[]{"NOTE"}, "RET_ID = ?", new String[]{retId}, null, null, null);
        String note = null;
        if( c.moveToNext())
        {
            note = c.getString(0);
        }
        c.close();
        return note;
    }

    /**
     * Maps RET_ID to note text. When an area has several NOTE rows, later cursor rows overwrite
     * earlier ones. There is no ORDER BY, so which row wins is not fixed.
     */
    public Map<String,String> getAllNotes()
    {
        Map<String,String> ret = new HashMap<String,String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("NOTE", new String[]{"RET_ID", "NOTE"}, null,null, null, null, null);
        while(c.moveToNext())
        {
             ret.put(c.getString(0), c.getString(1));
        }
        c.close();
        return ret;

    }

    public Organisation getOrganisation(final String code)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return OrganisationDao.findByCode(db, code);
    }

    public List<Organisation> getAllOrganisations()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return OrganisationDao.findAllForSelectedRegion(db);
    }

    /**
     * Returns only paths whose file still exists. A row whose file is missing is deleted while the
     * cursor is still being read, so later calls do not see it again.
     */
    public List<String> getPictures(final String retId)
    {
        List<String> ret = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("PICTURE", new String[]{"PATH"}, "RET_ID = ?", new String[]{retId}, null, null, null);
        while( c.moveToNext())
        {
            String path = c.getString(0);
            File f = new File(path);
            if( f.exists())
            {
                ret.add(path);
            } else {
                // the file is gone, drop its row
                deletePictureByPath(path);
            }
        }
        c.close();
        return ret;
    }

    public List<String> getPolygonRetIds(final String organisationCode)
    {
        return PolygonDao.findRetIdsByOrganisation(this.getReadableDatabase(), organisationCode);
    }

    public hu.melrevel.android.app.model.Organisation getFirstOrganisation()
    {
        return OrganisationDao.findFirstForSelectedRegion(this.getReadableDatabase());
    }

    /**
     * Looks the sheet up by its ID, not by RET_ID. Returns null when there is no such row, and a
     * null id throws on toString().
     */
    public String getSheetTemplate(final Long id)
    {
        String ret = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("SHEET", new String[]{"TEMPLETE"}, "ID = ?", new String[]{id.toString()}, null, null, null);
        if( c.moveToNext())
        {
            ret = c.getString(0);
        }
        c.close();
        return ret;
    }

    /**
     * Returns types in ID order, which matches the order returned by getSheetIds for the same
     * area.
     */
    public List<String> getSheetTypes(final String retId)
    {
        List<String> ret = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("SHEET", new String[]{"TYPE"}, "RET_ID = ?", new String[]{retId}, null, null, "ID");
        while( c.moveToNext())
        {
            ret.add(c.getString(0));
        }
        c.close();
        return ret;
    }

    public Long insertFafajEntity(final FafajEntity fafajEntity)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return FafajEntityDao.insert(db,fafajEntity);
    }

    public void insertPolygon(final AreaInfo polygon)
    {
        PolygonDao.save(this.getWritableDatabase(), polygon);
    }

    /**
     * ID is left out so SQLite assigns it. The result of insert, the new row id or -1 on error, is
     * discarded.
     */
    public void insertFtb(final ForestRow ftb)
    {
        ContentValues cv = new ContentValues();
        cv.put("RET_ID",ftb.getRetId());
        cv.put("ATMERO",ftb.getAtmero());
        cv.put("MAGASSAG",ftb.getHeights());
        cv.put("FAFAJ",ftb.getFafaj());
        cv.put("DB",ftb.getCount());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("FTB",null,cv);
    }

    /**
     * Returns the new row id, or -1 if the insert failed. This never replaces an existing note for
     * the area.
     */
    public long insertNote(final String retId, final String note)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("RET_ID",retId);
        cv.put("NOTE",note);
        return db.insert("NOTE",null,cv);
    }

    public void updateForestArea(final String retId, final Double sampleArea, final Double standArea)
    {
        ForestAreaDao.save(this.getWritableDatabase(), retId, sampleArea, standArea);
    }

    public Long insertOrganisation(final Organisation organisation)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return OrganisationDao.insert(db, organisation);
    }

    public void insertPicture(final String retId, final String path)
    {
        ContentValues cv = new ContentValues();
        cv.put("RET_ID",retId);
        cv.put("PATH",path);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("PICTURE",null,cv);
    }

    public void insertSheet(final DocumentItem documentItem)
    {
        ContentValues cv = new ContentValues();
        cv.put("RET_ID",documentItem.getRetId());
        cv.put("TYPE",documentItem.getType());
        cv.put("TEMPLETE",documentItem.getTemplate());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("SHEET",null,cv);
    }

    /**
     * True if at least one FTB row matches species, ATMERO and area. A null atmero throws on
     * toString().
     */
    public boolean existsFtb(final String fafaj, final Integer atmero, final String retId)
    {
        SQLiteDatabase db= this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"ID"},"FAFAJ = ? AND ATMERO = ? AND RET_ID = ?", new String[]{fafaj,atmero.toString(),retId}, null, null, null);
        boolean ret = false;
        if( c.moveToNext())
        {
            ret = true;
        }
        c.close();
        return ret;
    }

    /**
     * Loads the row with this id and passes it, unchanged, to updateFtb, which writes its current
     * values back. Nothing happens when no row has this id.
     */
    public void markFtbSent(final long id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID","FAFAJ","ATMERO","MAGASSAG","ID","DB"}, "ID = ?", new String[]{Long.toString(id)},null,null,null);
        if( c.moveToNext())
        {
            ForestRow ftb = new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5));
            this.updateFtb(ftb);
        }
        c.close();
    }

    /**
     * Drops the same eleven tables that onCreate makes. IF EXISTS lets this run on a database
     * where some of them were never created. The SHEET index is dropped together with its table.
     */
    public void dropAllTables(final SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS FOLDTERULET");
        db.execSQL("DROP TABLE IF EXISTS ERDORESZLET");
        db.execSQL("DROP TABLE IF EXISTS SHEET");
        db.execSQL("DROP TABLE IF EXISTS FTB");
        db.execSQL("DROP TABLE IF EXISTS PICTURE");
        db.execSQL("DROP TABLE IF EXISTS POLYGON");
        db.execSQL("DROP TABLE IF EXISTS POINT");
        db.execSQL("DROP TABLE IF EXISTS NOTE");
        db.execSQL("DROP TABLE IF EXISTS mobilLayer");
        db.execSQL("DROP TABLE IF EXISTS ORGANISATION");
        db.execSQL("DROP TABLE IF EXISTS FATOMEG_SZAMITAS");

    }

    /**
     * Follows the same steps as markFtbSent: the row is read by id and written back through
     * updateFtb.
     */
    public void markFtbUploaded(final long id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID", "FAFAJ", "ATMERO", "MAGASSAG", "ID", "DB"}, "ID = ?", new String[]{Long.toString(id)},null,null,null);
        if( c.moveToNext())
        {
            ForestRow ftb = new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5));
            this.updateFtb(ftb);
        }
        c.close();
    }

    public void deleteFtbByFafajAndRetId(final String fafaj, final String retId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM FTB WHERE FAFAJ = ? AND RET_ID = ?", new Object[]{fafaj, retId});
    }

    /**
     * Replaces only the ATMERO value of the row. The other columns are written back as read, and
     * an unknown id changes nothing.
     */
    public void updateFtbValue(final long id, final Integer newValue)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID", "FAFAJ", "ATMERO", "MAGASSAG", "ID", "DB"}, "ID = ?", new String[]{Long.toString(id)},null,null,null);
        if( c.moveToNext())
        {
            ForestRow ftb = new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5));
            ftb.setAtmero(newValue);
            this.updateFtb(ftb);
        }
        c.close();
    }

    public void deleteFtbByRetId(final String retId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM FTB WHERE RET_ID = ?", new Object[]{retId});
    }

    public void clearFafajEntities()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        FafajEntityDao.createTable(db);
    }

    /**
     * Follows the same steps as markFtbSent and markFtbUploaded.
     */
    public void markFtbDone(final long id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID", "FAFAJ", "ATMERO", "MAGASSAG", "ID", "DB"}, "ID = ?", new String[]{Long.toString(id)},null,null,null);
        if( c.moveToNext())
        {
            ForestRow ftb = new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5));
            this.updateFtb(ftb);
        }
        c.close();
    }

    public void clearPolygons()
    {
        PolygonDao.deleteAll(this.getWritableDatabase());
    }

    /**
     * Overwrites all five data columns of the row whose ID equals ftb.getId(). If no row has that
     * ID, nothing is written.
     */
    public void updateFtb(final ForestRow ftb)
    {
        ContentValues cv = new ContentValues();
        cv.put("RET_ID",ftb.getRetId());
        cv.put("ATMERO",ftb.getAtmero());
        cv.put("MAGASSAG",ftb.getHeights());
        cv.put("FAFAJ",ftb.getFafaj());
        cv.put("DB",ftb.getCount());

        SQLiteDatabase db = this.getWritableDatabase();
        db.update("FTB",cv,"ID = ?",new String[]{Long.toString(ftb.getId())});
    }

    public void deleteAllFtb()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM FTB");
    }

    public void deleteNoteByRetId(final String retId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM NOTE WHERE RET_ID = ?", new Object[]{retId});
    }

    public void deleteAllNotes()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM NOTE");
    }

    /**
     * Called by SQLiteOpenHelper the first time a database with this name is opened.
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        final String createFoldteruletTable = "CREATE TABLE FOLDTERULET ( ID INTEGER PRIMARY KEY AUTOINCREMENT, AZOK TEXT, NEV TEXT, TERULET TEXT, KERULET TEXT, szervegys TEXT, MINLAT REAL, MINLON REAL, MAXLAT REAL, MAXLON REAL, CENTLAT REAL, CENTLON REAL, CREATED_AT TEXT, GEOM_TEXT TEXT, DATA_SHEET TEXT, FOLDTERULET_TIPUS TEXT, RET_ID TEXT )";
        final String createErdoreszletTable = "CREATE TABLE ERDORESZLET ( ID INTEGER PRIMARY KEY AUTOINCREMENT, E_TERULET REAL, M_TERULET REAL, RET_ID TEXT )";
        final String createSheetTable = "CREATE TABLE SHEET ( ID INTEGER PRIMARY KEY AUTOINCREMENT, RET_ID TEXT, TYPE TEXT, TEMPLETE TEXT )";
        final String createFtbTable = "CREATE TABLE FTB ( ID INTEGER PRIMARY KEY AUTOINCREMENT, RET_ID TEXT, ATMERO INTEGER, MAGASSAG TEXT, DB INTEGER, FAFAJ TEXT )";
        final String createPictureTable = "CREATE TABLE PICTURE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, RET_ID TEXT, PATH TEXT )";
        final String createPolygonTable = "CREATE TABLE POLYGON ( ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, DETAILS TEXT, DATE TEXT, CLOSED INTEGER, STATE INTEGER )";
        final String createPointTable = "CREATE TABLE POINT ( ID INTEGER PRIMARY KEY AUTOINCREMENT, POL_ID INTEGER, LATITUDE REAL, LONGITUDE REAL )";
        final String createNoteTable = "CREATE TABLE NOTE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, RET_ID TEXT, NOTE TEXT )";
        final String createMobilLayerTable = "CREATE TABLE mobilLayer ( ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, TIPUS TEXT, FILENEV TEXT, MAPSFORGESTILUS TEXT, KORVONALSZIN TEXT, KITOLTES TEXT, ORIGIN TEXT, ENABLED INTEGER,SEQUENCE INTEGER,ATLATSZOSAG INTEGER )";
        final String createOrganisationTable = "CREATE TABLE ORGANISATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, kod TEXT, szint INTEGER, tipus TEXT, nev TEXT )";
        final String createFatomegTable = "CREATE TABLE FATOMEG_SZAMITAS ( ID INTEGER PRIMARY KEY AUTOINCREMENT, fafaj TEXT, p1 REAL, p2 REAL, p3 REAL, p4 REAL, dmax INTEGER, k INTEGER )";
        db.execSQL(createFoldteruletTable);
        db.execSQL(createErdoreszletTable);
        db.execSQL(createSheetTable);
        db.execSQL(createFtbTable);
        db.execSQL(createPictureTable);
        db.execSQL(createPolygonTable);
        db.execSQL(createPointTable);
        db.execSQL(createNoteTable);
        db.execSQL(createMobilLayerTable);
        db.execSQL(createOrganisationTable);
        db.execSQL(createFatomegTable);
        // Speeds up the RET_ID lookups in getSheetTypes and getSheetIds.
        db.execSQL("CREATE INDEX INDEX_SHEET_RET_ID ON SHEET (RET_ID)");
        // The layer calls run last, after every table above has been created.
        LayerSchemaMigration.insertDefaultLayers(db);
        LayerSchemaMigration.migrate(db);
    }

    /**
     * Any version change handled here discards all local data, including unsent FTB rows, notes
     * and picture rows. Picture files on disk are not removed.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db,int oldVersion,int newVersion)
    {
        this.dropAllTables(db);
        this.onCreate(db);
    }

    /**
     * Goes area by area through the picture rows. getPictures has already dropped rows whose file
     * is missing, so each remaining path gets its row deleted and then its file.
     */
    public void deletePictureFiles()
    {
        for( String retId : getPictureRetIds())
        {
            for( String path : this.getPictures(retId) )
            {
                this.deletePictureByPath(path);
                File f = new File(path);
                if( f.exists() )
                {
                    f.delete();
                }
            }
        }
    }

    /**
     * Rows are sorted by RET_ID, so repeats are adjacent. The contains check keeps only the first
     * of each.
     */
    public List<String> getPictureRetIds()
    {
        List<String> retVal = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("PICTURE", new String[]{"RET_ID"}, null, null, null, null, "RET_ID");
        while( c.moveToNext())
        {
            String retId = c.getString(0);
            if( !retVal.contains(retId))
            {
                retVal.add(c.getString(0));
            }
        }
        c.close();
        return retVal;
    }

    /**
     * Deletes every PICTURE row with this path, whatever its RET_ID.
     */
    public void deletePictureByPath(final String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM PICTURE WHERE PATH = ?", new Object[]{path});
    }

    public List<String> getAllPolygonRetIds()
    {
        return PolygonDao.getAllRetIds(this.getReadableDatabase());
    }

    public void deleteAllSheets()
    {
        this.getWritableDatabase().execSQL("DELETE FROM SHEET");
    }

    public void clearOrganisations()
    {
        OrganisationDao.recreateTable(this.getWritableDatabase());
    }

    public ForestArea getForestArea(final String retId)
    {
        return ForestAreaDao.find(this.getReadableDatabase(), retId);
    }

    /**
     * Runs the same statement as deleteAllSheets.
     */
    public void truncateSheets()
    {
        this.getWritableDatabase().execSQL("DELETE FROM SHEET");
    }

    public FafajEntity getFafajEntity(final String fafaj)
    {
        return FafajEntityDao.find(this.getReadableDatabase(), fafaj);
    }

    /**
     * Acts only if the path is among the existing files listed for this area. Because the row
     * delete matches on path alone, rows with the same path under other areas go too.
     */
    public void deletePictureByRetIdAndPath(final String retId, final String path)
    {
        for( String currentPath : getPictures(retId))
        {
            if( path.equals(currentPath) )
            {
                this.deletePictureByPath(currentPath);
                File f = new File(currentPath);
                if( f.exists() )
                {
                    f.delete();
                }
            }
        }
    }

    public AreaInfo getPolygonById(final Long id)
    {
        return PolygonDao.findById(this.getReadableDatabase(), id);
    }

    public AreaInfo getPolygonByRetId(final String retId)
    {
        return PolygonDao.findByRetId(this.getReadableDatabase(), retId);
    }

    public AreaInfo getPolygonAt(final Double lat, final Double lon)
    {
        return PolygonDao.findContaining(this.getReadableDatabase(), lat, lon);
    }

    public List<AreaInfo> getPolygonsNear(final Double lat, final Double lon)
    {
        return PolygonDao.findNearby(this.getReadableDatabase(), lat, lon);
    }

    /**
     * GROUP BY already yields each species once. The order follows SQLite's grouping, since no
     * ORDER BY is given.
     */
    public List<String> getFafajsForRetId(final String retId)
    {
        List<String> ret = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"FAFAJ"}, "RET_ID = ?", new String[]{retId}, "FAFAJ", null, null);
        while( c.moveToNext())
        {
            String fafaj = c.getString(0);
            if( !ret.contains(fafaj) )
            {
                ret.add(fafaj);
            }
        }
        c.close();
        return ret;
    }

    /**
     * Distinct area ids found in FTB, kept in first-seen cursor order. Each contains call scans
     * the list, so the cost grows with the square of the number of distinct ids.
     */
    public List<String> getAllRetIds()
    {
        List<String> ret = new LinkedList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID"}, null,null,null, null, null);
        while( c.moveToNext())
        {
            String retId = c.getString(0);
            if( !ret.contains(retId) )
            {
                ret.add(retId);
            }
        }
        c.close();
        return ret;
    }

    public List<Long> getSheetIds(final String retId)
    {
        List<Long> ret = new LinkedList<Long>();
        SQLiteDatabase db= this.getReadableDatabase();
        Cursor c = db.query("SHEET", new String[]{"ID"}, "RET_ID = ?", new String[]{retId}, null, null, "ID");
        while( c.moveToNext())
        {
            ret.add(c.getLong(0));
        }
        c.close();
        return ret;
    }

    /**
     * Returns the first matching row or null. Because ID is the primary key, at most one row can
     * match.
     */
    public ForestRow getFtbRecord(final Long id)
    {
        ForestRow row = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("FTB", new String[]{"RET_ID", "FAFAJ", "ATMERO", "MAGASSAG", "ID", "DB"}, "ID = ?", new String[]{id.toString()}, null, null, null);
        while( c.moveToNext())
        {
            row = new ForestRow(c.getLong(4), c.getString(0), c.getString(1), c.getInt(2), c.getString(3),c.getInt(5));
            break;
        }
        c.close();
        return row;
    }

    /**
     * Filtering rules live in PolygonDao; this only supplies a readable database.
     */
    public List<AreaInfo> getPolygonsByFilter(final String filter, final String organisationCode)
    {
        return PolygonDao.findByFilters(this.getReadableDatabase(), filter, organisationCode);
    }

    public String getPolygonName(final String retId)
    {
        return PolygonDao.getName(this.getReadableDatabase(), retId);
    }

}
