/*
 * Robolectric tests that values stored through Lib and PreferenceUtils read back with their own
 * type, and that a key never set returns the given default.
 */
package us.jalvadex.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void libValuesRoundTrip() {
        Context c = RuntimeEnvironment.getApplication();
        // This runs before any set, so it checks the default path for a missing key.
        assertEquals("none", Lib.getPref(c, "s", "none"));
        Lib.setPref(c, "s", "text");
        Lib.setPref(c, "f", 1.5f);
        Lib.setPref(c, "b", true);
        assertEquals("text", Lib.getPref(c, "s", "none"));
        // A delta of 0 demands the exact float, and 1.5 is exact in binary.
        assertEquals(1.5f, Lib.getPref(c, "f", 0f), 0f);
        assertTrue(Lib.getPref(c, "b", false));
    }

    @Test
    public void preferenceUtilsValuesRoundTrip() {
        Context c = RuntimeEnvironment.getApplication();
        // 1234567890123 is above the int range, so reading it back unchanged shows the value is
        // kept as a long and not truncated to an int.
        assertEquals(7L, PreferenceUtils.get(c, PreferenceUtils.Name.WEB_LAST_LOADING, 7L));
        PreferenceUtils.set(c, PreferenceUtils.Name.WEB_LAST_LOADING, 1234567890123L);
        PreferenceUtils.set(c, "s", "text");
        PreferenceUtils.set(c, "i", 42);
        PreferenceUtils.set(c, "b", false);
        assertEquals(1234567890123L, PreferenceUtils.get(c, PreferenceUtils.Name.WEB_LAST_LOADING, 0L));
        assertEquals("text", PreferenceUtils.get(c, "s", "none"));
        assertEquals(42, PreferenceUtils.get(c, "i", 0));
        assertFalse(PreferenceUtils.get(c, "b", true));
    }
}
