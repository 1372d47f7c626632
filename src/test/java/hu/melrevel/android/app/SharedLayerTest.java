package hu.melrevel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;


import app.map.LayerType;
import app.map.geo.GeoUtils;
import app.map.geo.MapDatabaseHelper;
import app.map.model.LayerConfig;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.JsonMapper;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.teri.Databases;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The renamed members of the shared layer reach the code that stores and reads the jobs' data. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Databases.reset();
    }

    @Test
    public void ftbRowRoundTripsThroughForestRowNames() {
        DbHelper db = DbHelper.getInstance(context);
        db.insertFtb(new ForestRow("R1", "BK", 24, "18,19", 3));
        ForestRow row = db.getFtbRecords("R1").get(0);
        assertEquals("BK", row.getCode());
        assertEquals("18,19", row.getIds());
        assertEquals(3, row.getCount().intValue());
        db.updateFtbValue(row.getId(), 26);
        assertEquals("26", db.getFtbRecords("R1").get(0).getDiameter());
    }

    @Test
    public void layerCallsReachLayerDaoOnTheAppDatabase() {
        DbHelper.getInstance(context).getWritableDatabase();
        MapDatabaseHelper map = MapDatabaseHelper.getInstance(context);
        assertEquals(LayerType.OPENSTREETMAP.toString(), map.getLayerByTitle("1").type);
        LayerConfig layer = new LayerConfig();
        layer.name = "Tiles";
        layer.type = LayerType.BASE_MBTILES.toString();
        map.insertLayer(layer);
        assertEquals(1, map.getLayerId(LayerType.BASE_MBTILES.toString()));
        LayerConfig stored = map.getLayers().get(map.getLayers().size() - 1);
        assertEquals("Tiles", map.getLayerByName(stored.id.toString()).name);
    }

    @Test
    public void downloadedRowsMapToModels() throws Exception {
        DbHelper db = DbHelper.getInstance(context);
        AreaInfo area = AppUtils.parseAreaInfo(new JSONObject("{azok:'12A',nev:'Bükk',terulet:'3.456',kerulet:'800',"
                + "minLat:'47.1',minLon:'19.1',maxLat:'47.2',maxLon:'19.2',centerLat:'47.15',centerLon:'19.15',retid:'R9',"
                + "geomtext:'MULTIPOLYGON(((19.1 47.1,19.2 47.1,19.2 47.2,19.1 47.1)))',szervegys:';ORG1;'}"));
        db.insertPolygon(area);
        List<AreaInfo> found = db.getPolygonsByRange("Bük", "ORG1");
        assertEquals("12A", found.get(0).azok);
        assertEquals("3.46 ha", found.get(0).area);
        assertEquals(47.15, db.getPolygonByName("R9").centLat, 1e-9);
        db.insertFafajEntity(JsonMapper.parseParameters(new JSONObject("{rovidnev:'BK',p1:1.5,p2:2,p3:3,p4:4,dmax:60,k:2}")));
        assertEquals(1.5, db.getSheetEntry("BK").p1, 1e-9);
        db.updateForestLocation("R9", 0.5, 4.0);
        assertEquals(4.0, db.getForestArea("R9").east, 1e-9);
    }

    @Test
    public void eovConvertsToWgs84() {
        GeoPoint p = GeoUtils.toWgs84(new GeoPoint(650000d, 200000d));
        assertNotNull(p);
        assertEquals(47.1444, p.getLatitude(), 2e-3);
        assertEquals(19.0486, p.getLongitude(), 2e-3);
    }
}
