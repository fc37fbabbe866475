/*
 * Checks helpers that start a target activity through an explicit intent. The intent can carry one
 * extra or parallel arrays of keys and values, and the helper can optionally finish the caller or
 * ask for a result with a request code. Robolectric records each started intent on the caller's
 * shadow, and the tests pull them back to inspect the component and the extras. Array extras keep
 * only pairs whose key is non-empty and whose value is non-null.
 */
package com.elvetia.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Navigation to another screen, with extras and for a result. */
@RunWith(RobolectricTestRunner.class)
public class FOSIntentUtilTest {

    public static class Target extends Activity {
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own caller, with no finish
     * state or recorded intents from another test.
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the next recorded start and fails unless its component is Target.
     */
    private Intent next() {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Target.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void skipStartsTheTargetAndFinishesTheCallerOnlyWhenAsked() {
        FOSIntentUtil.skip(from, Target.class);
        // Called right after each start, so each check sees the intent just started.
        next();
        FOSIntentUtil.skip(from, "user", "u1", Target.class, false);
        assertEquals("u1", next().getStringExtra("user"));
        // false leaves the caller running; the true below finishes it.
        assertFalse(from.isFinishing());

        FOSIntentUtil.skip(from, "ids", new ArrayList<>(Arrays.asList(1, 2)), Target.class, true);
        // ArrayList is Serializable, so the list travels as a serializable extra and comes back
        // equal.
        assertEquals(Arrays.asList(1, 2), next().getSerializableExtra("ids"));
        assertTrue(from.isFinishing());
    }

    @Test
    public void arrayExtrasSkipEmptyKeysAndNullValues() {
        FOSIntentUtil.skip(from, new String[]{"a", "", "c"}, new String[]{"1", "2", null}, Target.class, false);
        Intent intent = next();
        assertEquals("1", intent.getStringExtra("a"));
        // The empty key drops the pair holding "2", and the null value drops key c, so one extra
        // remains.
        assertEquals(1, intent.getExtras().size());

        FOSIntentUtil.skip(from, new String[]{"img", "none"}, new byte[][]{{7}, null}, Target.class, false);
        intent = next();
        assertArrayEquals(new byte[]{7}, intent.getByteArrayExtra("img"));
        // A null byte array drops its key altogether rather than storing null.
        assertFalse(intent.hasExtra("none"));
    }

    @Test
    public void skipForResultCarriesTheRequestCodeAndExtras() {
        FOSIntentUtil.skipForResult(from, Target.class, 1);
        FOSIntentUtil.skipForResult(from, "k", "v", Target.class, 2);
        FOSIntentUtil.skipForResult(from, "n", 5, Target.class, 3);
        FOSIntentUtil.skipForResult(from, new String[]{"x", ""}, new String[]{"y", "z"}, Target.class, 4);

        // Robolectric hands the latest first.
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult fourth = shadow.getNextStartedActivityForResult();
        assertEquals(4, fourth.requestCode);
        assertEquals("y", fourth.intent.getStringExtra("x"));
        // The pair with key "" is dropped, leaving only x.
        assertEquals(1, fourth.intent.getExtras().size());
        // The int 5 comes back through getSerializableExtra as a boxed Integer.
        assertEquals(5, shadow.getNextStartedActivityForResult().intent.getSerializableExtra("n"));
        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        assertEquals(2, second.requestCode);
        assertEquals("v", second.intent.getStringExtra("k"));
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
    }
}
