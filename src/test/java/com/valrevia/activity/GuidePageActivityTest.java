/*
 * Drives the guide pager out of order and checks the dot indicator by rendering it to a bitmap and
 * sampling one pixel per dot: only the current page's dot may carry that page's colour. Then it
 * taps the ripple button found inside the pager and expects SwitchIMEActivity to be started next.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.valrevia.Host;
import com.valrevia.vericard.R;
import com.valrevia.view.DotView;
import com.valrevia.view.RippleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dots follow the guide pages, and the last page's button moves on to the keyboard setup. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    /**
     * Expected colour of the active dot, indexed by page; pixels are compared as whole ARGB ints,
     * so each value must match what DotView paints exactly, alpha included.
     */
    private static final int[] PAGE_COLOURS = {0xff3889df, 0xffff5757, 0xffffd339, 0xff54b1bc};

    /**
     * Draws the view into an ARGB bitmap and samples the centre of the index-th of four equal
     * horizontal slots at half height; for a width of 400 the slot is 100, so dot 2 is read at x =
     * 50 + 200 = 250. This assumes the four dots are centred in those slots.
     */
    private static int dotColour(DotView dots, int index) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        int slot = dots.getWidth() / 4;
        return bitmap.getPixel(slot / 2 + index * slot, dots.getHeight() / 2);
    }

    @Test
    public void dotsFollowPagesAndLastButtonRoutes() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp);
        DotView dots = (DotView) guide.findViewById(R.id.vDotView);
        int inactive = guide.getResources().getColor(R.color.mainCutOffLineColor);
        // The pages are visited out of order, with a jump back to 0, so a dot that only lit up
        // moving forward would fail. Setting the page without smooth scroll and then idling the
        // main looper lets the page-change callback redraw before sampling.
        for (int page : new int[]{1, 2, 0, 3}) {
            pages.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int dot = 0; dot < 4; dot++) {
                assertEquals(dot == page ? PAGE_COLOURS[dot] : inactive, dotColour(dots, dot));
            }
        }
        // The RippleButton that Host.find returns from the pager is tapped through its ripple
        // view, and the activity it starts must be SwitchIMEActivity.
        Host.tapRipple(Host.find(pages, RippleButton.class).getRippleView());
        assertEquals(SwitchIMEActivity.class.getName(), Host.awaitNextStarted(guide).getComponent().getClassName());
    }
}
