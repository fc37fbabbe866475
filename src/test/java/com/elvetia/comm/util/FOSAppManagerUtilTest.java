/*
 * Checks a singleton that keeps a process-wide stack of activities. pushAct adds on top,
 * currentAct returns the top, and popAct and finishAct both finish an activity and take it off the
 * stack. Finishing by class takes every instance of that class, and appExit finishes them all.
 * doBack shows a hint toast on the first press and exits only if a second press comes within the
 * given number of milliseconds. Each test starts from a reset stack holding First, Second and
 * another Second, pushed in that order.
 */
package com.elvetia.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The activity stack and the back press. */
@RunWith(RobolectricTestRunner.class)
public class FOSAppManagerUtilTest {

    /**
     * Two activity classes let the tests tell instances apart by class; third is a second Second,
     * so finishing by class has two matches.
     */
    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    private final FOSAppManagerUtil manager = FOSAppManagerUtil.getInstance();
    private Activity first, second, third;

    @Before
    public void pushThree() {
        // The stack and the last back press are process-wide.
        ReflectionHelpers.setStaticField(FOSAppManagerUtil.class, "activityStack", null);
        // Zero makes the first press in each test count as a first press, whatever time an earlier
        // test left behind.
        ReflectionHelpers.setStaticField(FOSAppManagerUtil.class, "lastBackTime", 0L);
        // Confirms the reset: with a null stack, currentAct must return null rather than fail.
        assertNull(manager.currentAct());
        first = Robolectric.buildActivity(First.class).setup().get();
        second = Robolectric.buildActivity(Second.class).setup().get();
        third = Robolectric.buildActivity(Second.class).setup().get();
        manager.pushAct(first);
        manager.pushAct(second);
        manager.pushAct(third);
    }

    @Test
    public void topIsTheLastPushedAndPopRemovesIt() {
        assertSame(third, manager.currentAct());
        manager.popAct(third);
        assertTrue(third.isFinishing());
        assertSame(second, manager.currentAct());

        manager.finishAct(second);
        assertTrue(second.isFinishing());
        assertSame(first, manager.currentAct());
    }

    @Test
    public void finishByClassTakesEveryInstanceAndByNameTheOldest() {
        manager.finishAct(Second.class);
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
        assertSame(first, manager.currentAct());

        // Only first is left by now, and "First" is its simple class name.
        manager.finishAct("First");
        assertTrue(first.isFinishing());
    }

    @Test
    public void exitFinishesAllAndEmptiesTheStack() {
        manager.appExit();
        assertTrue(first.isFinishing() && second.isFinishing() && third.isFinishing());
        assertNull(manager.currentAct());
    }

    @Test
    public void backAsksForASecondPressWithinTheIntervalBeforeExiting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // First press: the hint toast appears and nothing is finished.
        manager.doBack(app, 2000);
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        // A second press right away, well within 2000 ms, finishes the whole stack without another
        // toast, so the toast count stays at one.
        manager.doBack(app, 2000);
        assertTrue(first.isFinishing() && third.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aLateSecondPressShowsTheHintAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        manager.doBack(app, 50);
        // Sleeping 100 ms, twice the 50 ms interval, makes the next press count as a new first
        // press, so a second toast shows and nothing is finished.
        Thread.sleep(100);
        manager.doBack(app, 50);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(first.isFinishing());
    }
}
