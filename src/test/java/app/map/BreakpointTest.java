/*
 * Drives MapActivity's target navigation under Robolectric. A target is typed into the dialog
 * behind visit_button, picked by tapping the map, or sent in a broadcast. Each test then checks
 * the target marker, the DirectionOverlay, the direction text and the direction icon, using the
 * MapSteps helpers fix, tap and overlay. setUp resets Databases, opens the app database, grants
 * fine location and registers an orientation sensor before it builds the activity. The main looper
 * is idled after clicks so that posted work has finished before the assertions run.
 */
package app.map;

import static app.map.MapSteps.fix;
import static app.map.MapSteps.overlay;
import static app.map.MapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.compass.DirectionOverlay;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.MapActivity;
import hu.melrevel.map.interfaces.vector.IPoint;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J20: breakpoint navigation on the map. */
@RunWith(RobolectricTestRunner.class)
public class BreakpointTest {

    private MapActivity map;
    private MapView mapView;

    @Before
    public void setUp() throws Exception {
        Databases.reset();
        Application app = RuntimeEnvironment.getApplication();
        DbHelper.getInstance(app).getWritableDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The orientation sensor is registered so the heading test can fetch it with
        // getDefaultSensor and send it events; without it that lookup has nothing to return.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // setup() takes the activity through create, start and resume, so its views can be used at
        // once.
        map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("followLocation", false)).setup().get();
        mapView = map.findViewById(R.id.mapview);
    }

    /**
     * Opens the input dialog through visit_button and fills both fields without confirming, so
     * each caller chooses which button to press.
     */
    private AlertDialog typeTarget(String lat, String lon) {
        map.findViewById(R.id.visit_button).performClick();
        // The dialog opened by the click is taken as the latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.latitude_input)).setText(lat);
        ((EditText) dialog.findViewById(R.id.longitude_input)).setText(lon);
        return dialog;
    }

    private String directionText() {
        return ((TextView) map.findViewById(R.id.direction_text)).getText().toString();
    }

    @Test
    public void typedEovTargetIsConvertedFollowedAndStoppedAfterConfirmation() {
        fix(map, 47.0, 18.9);
        typeTarget("200000", "650000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the overlays are read.
        ShadowLooper.idleMainLooper();

        // EOV origin (X 200000, Y 650000) lies at 47.1444 N, 19.0486 E
        GeoPoint target = overlay(mapView, IPoint.class).getPosition();
        assertEquals(47.1444, target.getLatitude(), 2e-3);
        assertEquals(19.0486, target.getLongitude(), 2e-3);
        // The direction text holds two lines: the first is checked only by its leading label and
        // number, the second is parsed as a number and must lie within 0.2 of 19.63.
        String[] text = directionText().split("\n");
        assertTrue(text[0], text[0].startsWith("ÉK 4"));
        assertEquals(19.63, Double.parseDouble(text[1]), 0.2);
        assertTrue(overlay(mapView, DirectionOverlay.class).isEnabled());
        assertEquals(View.VISIBLE, map.findViewById(R.id.direction_icon).getVisibility());

        // The new fix at 47.3 is north of the target's 47.1444, and the label the text starts with
        // changes.
        fix(map, 47.3, 18.9);
        assertTrue(directionText(), directionText().startsWith("DK 13"));

        // While a target is set, the same button asks whether to stop instead of opening the input
        // dialog; the marker stays until that is confirmed.
        map.findViewById(R.id.visit_button).performClick();
        AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.stop_visit), shadowOf(stop).getMessage().toString());
        assertNotNull(overlay(mapView, IPoint.class));
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the marker and the direction overlay, empties the text and hides the
        // icon.
        assertNull(overlay(mapView, IPoint.class));
        assertNull(overlay(mapView, DirectionOverlay.class));
        assertEquals("", directionText());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.direction_icon).getVisibility());
    }

    @Test
    public void wrongCoordinateGivesItsMessage() {
        fix(map, 47.0, 18.9);
        // A comma and a stray letter make the latitude unreadable, so no target is placed and the
        // text stays hidden.
        typeTarget("47,1x", "19.0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hibás koordináta", ShadowToast.getTextOfLatestToast());
        assertNull(overlay(mapView, IPoint.class));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.direction_text).getVisibility());
    }

    @Test
    public void tappedTargetTurnsTheArrowByBearingMinusHeading() {
        fix(map, 47.5, 19.0);
        // The neutral button with empty fields leaves the target to be chosen by the tap on the
        // map that follows.
        typeTarget("", "").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        tap(mapView, 47.5, 19.01);
        assertEquals(19.01, overlay(mapView, IPoint.class).getPosition().getLongitude(), 1e-4);
        // The target is at the same latitude and 0.01° further east, and the text starts with K.
        assertTrue(directionText(), directionText().startsWith("K "));

        // facing 30° east of north on the next fix, a target due east is 60° to the right
        fix(map, 47.5, 19.0);
        SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        // The event's first value, 30, is taken as the heading: a bearing of 90° minus a heading
        // of 30° gives the 60° the icon must be turned by.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {30, 0, 0}).build());
        // The overlay is drawn on a blank canvas before the icon's rotation is read.
        overlay(mapView, DirectionOverlay.class).draw(new Canvas(), mapView, false);
        assertEquals(60, map.findViewById(R.id.direction_icon).getRotation(), 0.5);
    }

    @Test
    public void visitBreakPointBroadcastAsksThenPlacesTheTarget() {
        fix(map, 47.0, 19.0);
        // setPackage limits delivery to this app; the assertion below ties 47.2, the second
        // ;-separated field of msg, to the marker's latitude.
        map.sendBroadcast(new Intent("android.intent.action.visitBreakPoint").setPackage(map.getPackageName())
                .putExtra("address", "Határkő 12").putExtra("msg", "x;47.2;19.1"));
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Határkő 12", shadowOf(ask).getMessage().toString());
        // Nothing is placed until the question showing the address is confirmed.
        assertNull(overlay(mapView, IPoint.class));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        IPoint marker = overlay(mapView, IPoint.class);
        assertEquals(47.2, marker.getPosition().getLatitude(), 1e-9);
        // The marker's title begins with the broadcast address followed by a newline.
        assertTrue(((hu.melrevel.map.interfaces.vector.IVectorOverlay) marker).getTitle().startsWith("Határkő 12\n"));
        assertFalse(directionText().isEmpty());
    }
}
