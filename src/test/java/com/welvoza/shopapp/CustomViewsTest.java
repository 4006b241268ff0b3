/*
 * Measures FixedAspectFrameLayout and draws RoundImageView in a Robolectric activity with native
 * graphics, so real pixels can be read back. The frame test covers each pairing of exact and free
 * measure specs, and the image test samples the drawn pixels.
 */
package com.welvoza.shopapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;

import com.welvoza.shopapp.util.FixedAspectFrameLayout;
import com.welvoza.shopapp.util.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aspectFrameFollowsItsFixedSide() {
        FixedAspectFrameLayout frame = new FixedAspectFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRate, "1.5").build());
        int exact300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int exact200 = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);

        // Only the width is exact, so the height is derived: 300 / 1.5 = 200.
        frame.measure(exact300, free);
        assertEquals(300, frame.getMeasuredWidth());
        assertEquals(200, frame.getMeasuredHeight());
        // Only the height is exact, so the width is derived: 200 × 1.5 = 300.
        frame.measure(free, exact200);
        assertEquals(300, frame.getMeasuredWidth());
        assertEquals(200, frame.getMeasuredHeight());
        // Both sides are exact: the ratio is dropped and both sides stay 200.
        frame.measure(exact200, exact200);
        assertEquals(200, frame.getMeasuredWidth());
        assertEquals(200, frame.getMeasuredHeight());
    }

    @Test
    public void roundImageIsDrawnInsideItsMask() {
        RoundImageView image = new RoundImageView(activity);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        image.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        image.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // The centre and the middle of the top edge are painted while both corners stay clear, so
        // the mask reaches the edges but not the corners.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.RED, bitmap.getPixel(50, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(99, 99));
    }
}
