/*
 * Draws the map's overlay mask into an off-screen bitmap and checks its colour. While the mask is
 * on and the radius is nonzero, it is a tinted layer with a transparent round window; otherwise
 * the tint is solid. Native graphics mode is needed so that drawing actually fills pixels.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalsavik.driverapp.activity.StreetsmartMapActivity;
import com.zalsavik.driverapp.anim.OverlayMask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayMaskTest extends AppTestBase {

    /**
     * Lays the view out at 400 by 600 px before drawing, because a view that has not been measured
     * has no size to draw at.
     */
    private static Bitmap draw(OverlayMask mask) {
        mask.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 400, 600);
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The layout's mask colour #99263238, give or take premultiplication rounding. */
    private static void assertMaskColour(int pixel) {
        assertEquals(0x99, Color.alpha(pixel));
        // Colour channels may differ by 1 after premultiplied alpha is rounded, but alpha must
        // match exactly.
        assertEquals(0x26, Color.red(pixel), 1);
        assertEquals(0x32, Color.green(pixel), 1);
        assertEquals(0x38, Color.blue(pixel), 1);
    }

    @Test
    public void mapMaskCutsARoundWindowOnlyWhenOn() throws Exception {
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        OverlayMask mask = (OverlayMask) map.findViewById(R.id.overlayMask);
        Bitmap on = draw(mask);
        assertMaskColour(on.getPixel(2, 2));
        // The pixel 190 px above the centre is tinted while the one 160 px above is clear, so the
        // window's edge lies between them.
        assertMaskColour(on.getPixel(200, 110));
        assertEquals(0, Color.alpha(on.getPixel(200, 300)));
        assertEquals(0, Color.alpha(on.getPixel(200, 140)));
        // With the mask off, even the centre is filled.
        mask.setMaskOn(false);
        assertMaskColour(draw(mask).getPixel(200, 300));
        mask.setMaskOn(true);
        // A zero radius leaves no window at all.
        mask.setMaskRadius(0);
        assertMaskColour(draw(mask).getPixel(200, 300));
    }
}
