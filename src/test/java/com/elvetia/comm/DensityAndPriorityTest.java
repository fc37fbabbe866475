/*
 * Checks FOSDensityUtil's dp and pixel conversions and screen width against a 360x640dp xxhdpi
 * configuration. Also checks that PriorityRunnable runs its task and falls back to NORMAL for a
 * null priority.
 */
package com.elvetia.comm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Density and screen size, and the prioritised task. */
@RunWith(RobolectricTestRunner.class)
public class DensityAndPriorityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void dipAndPixelsConvertAtTheScreenDensityRoundingToNearest() {
        Application app = RuntimeEnvironment.getApplication();
        // xxhdpi is density 3: 10.2dp is 30.6px, rounding to 31; 10.1dp is 30.3px, rounding to 30.
        assertEquals(31, FOSDensityUtil.dip2px(app, 10.2f));
        assertEquals(30, FOSDensityUtil.dip2px(app, 10.1f));
        // 31px is 10.33dp, rounding to 10.
        assertEquals(10, FOSDensityUtil.px2dip(app, 31));
        // 360dp times 3 gives 1080 pixels.
        assertEquals(1080, FOSDensityUtil.getScreenWidth(app));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, FOSDensityUtil.getScreenHeight(app));
    }

    @Test
    public void priorityRunnableRunsItsTaskAtItsPriorityOrNormal() {
        List<String> ran = new ArrayList<>();
        PriorityRunnable high = new PriorityRunnable(Priority.HIGH, () -> ran.add("high"));
        // A null priority becomes NORMAL.
        PriorityRunnable plain = new PriorityRunnable(null, () -> ran.add("plain"));
        high.run();
        plain.run();

        assertEquals(Priority.HIGH, high.priority);
        assertEquals(Priority.NORMAL, plain.priority);
        // Each task ran once, in the order run() was called.
        assertEquals(List.of("high", "plain"), ran);
    }
}
