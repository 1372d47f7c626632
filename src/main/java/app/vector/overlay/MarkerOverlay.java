/*
 * Draws one icon at a geographic position on an osmdroid map, optionally over a background
 * drawable, and opens the info window when a confirmed single tap lands on the icon. Each frame,
 * draw sets the icon bounds around the anchor, and contains reuses those bounds for hit-testing,
 * so a tap can only hit after the marker has been drawn. Both methods write the position into the
 * shared mPositionPixels point. The position comes from a GeoPoint or from text parsed by
 * GeoPointParser.
 */
package app.vector.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import hu.melrevel.map.interfaces.vector.IPoint;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class MarkerOverlay extends VectorOverlayBase implements IPoint {

    /**
     * When false, the marker is drawn and tappable only at zoom levels 14 to 25. showAll() lifts
     * that limit.
     */
    private boolean showAll = false;

    protected Drawable mIcon;
    protected float mBearing=0.0f;

    protected Drawable mBackground;

    protected float mAlpha=1.0f;
    protected GeoPoint mPosition = new GeoPoint(0.0,0.0);
    /**
     * Anchor fractions of the drawable size. A value of 0.5 on both axes puts the drawable's
     * centre on the position.
     */
    protected float mAnchorU=ANCHOR_CENTER;
    protected float mAnchorV=ANCHOR_CENTER;
    protected Point mPositionPixels = new Point();

    protected boolean mPanToView=true;
    /**
     * When true, the rotation ignores the map orientation and uses only -mBearing.
     */
    protected boolean mFlat=false;

    public static final float ANCHOR_CENTER=0.5f;

    public MarkerOverlay(MapView mapView) {

        super(mapView.getContext());
    }

    @Override
    public boolean contains(final MotionEvent event, final MapView mapView) {
        final Projection pj = mapView.getProjection();
        pj.toPixels(mPosition, mPositionPixels);
        final Rect screenRect = pj.getIntrinsicScreenRect();
        // Moves the tap into coordinates relative to the marker's pixel position, which matches
        // the anchor-relative bounds that draw gave the icon. Example: a centred 40x20 icon has
        // bounds -20,-10 to 20,10, so a tap 15 px right of the marker gives left 15 and is a hit.
        final int left = -mPositionPixels.x+screenRect.left+(int)event.getX();
        final int top = -mPositionPixels.y+screenRect.top+(int)event.getY();
        return this.mIcon != null && this.mIcon.getBounds().contains(left, top);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        if (shadow) {
            return;
        }
        if (mIcon == null) {
            return;
        }

        if (showAll == false) {
            switch (mapView.getZoomLevel()) {
                case 14:
                    break;
                case 15:
                    break;
                case 16:
                    break;
                case 17:
                    break;
                case 18:
                    break;
                case 19:
                    break;
                case 20:
                    break;
                case 21:
                    break;
                case 22:
                    break;
                case 23:
                    break;
                case 24:
                    break;
                case 25:
                    break;
                default:
                    // not drawn at this zoom, so not tapped either
                    mIcon.setBounds(0, 0, 0, 0);
                    return;
            }
        }

        //draw icon
        final Projection pj = mapView.getProjection();
        pj.toPixels(mPosition, mPositionPixels);

        final int width = mIcon.getIntrinsicWidth();
        final int height = mIcon.getIntrinsicHeight();
        final Rect rect = new Rect(0, 0, width, height);
        final int offsetX = (int)(width*mAnchorU);
        final int offsetY = (int)(height*mAnchorV);
        // Shifts the rect so the anchor point sits at the origin. With width 40 and mAnchorU 0.5,
        // offsetX is 20 and the rect spans -20 to 20.
        rect.offset(-offsetX, -offsetY);

        mIcon.setBounds(rect);
        // An mAlpha of 1.0 maps to the full 255.
        mIcon.setAlpha((int)(mAlpha*255));
        final float rotationOnScreen = (mFlat?(-mBearing):((mapView.getMapOrientation()-mBearing)));

        //draw background
        if (mBackground != null) {

            final int bWidth = mBackground.getIntrinsicWidth();
            final int bHeight = mBackground.getIntrinsicHeight();
            final Rect bRect = new Rect(0, 0, bWidth, bHeight);
            final int bOffsetX = (int)(bWidth*mAnchorU);
            final int bOffsetY = (int)(bHeight*mAnchorV);
            bRect.offset(-bOffsetX, -bOffsetY);

            mBackground.setBounds(bRect);
            // The background uses the same anchor fractions and rotation and is drawn first, so
            // the icon appears on top of it.
            Overlay.drawAt(canvas, mBackground, mPositionPixels.x, mPositionPixels.y, false, rotationOnScreen);
        }

        Overlay.drawAt(canvas, mIcon, mPositionPixels.x, mPositionPixels.y, false, rotationOnScreen);
    }

    @Override
    public GeoPoint getPosition() {
        return mPosition;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {

        // Without an info window the tap is never consumed, so other overlays can still handle it.
        if (mInfoWindow == null) {
            return false;
        }

        if (contains(e, mapView)) {

            // A hit consumes the tap even when the info window is disabled. When it is enabled,
            // the window opens at the tapped point rather than at the marker position.
            if (isEnabledInfoWindow()){

                GeoPoint gPt = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                mInfoWindow.open(this, gPt, 0, 0);
            }

            return true;
        }

        return false;
    }

    @Override
    public void setBackground(Drawable drawable) {
        mBackground = drawable;
    }

    @Override
    public void setColor(final int col){
        // mIcon must be set first. SRC_ATOP tints only the pixels the icon already draws.
        mIcon.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setIcon(Drawable drawable) {
        mIcon = drawable;
    }

    @Override
    public void setPointData(String data) {
        GeoPointParser pp = new GeoPointParser(data);
        // On a parse error the previous position is kept.
        if (pp.isError() == false) {
            setPosition(pp.getPosition());
        }
    }

    @Override
    public void setPosition(GeoPoint pos) {
        // Stores a clone, so later changes to the caller's GeoPoint do not move the marker.
        mPosition = pos.clone();
    }

    @Override
    public void showAll() {
        showAll = true;
    }
}
