/*
 * Checks PrefManager's stored bar-id set and driver profile, using the Robolectric application
 * context. A second PrefManager built on the same context reads back what the first one wrote.
 * This shows the values are kept in storage and not only in the instance.
 */
package com.velbedex.barex.libs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    private PrefManager pref;

    @Before
    public void setUp() {
        pref = new PrefManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addingAnIdTwiceKeepsOneEntry() {
        pref.addToBarList("R1001");
        pref.addToBarList("R1001");
        pref.addToBarList("R1002");

        assertEquals(new HashSet<>(Arrays.asList("R1001", "R1002")), pref.getBarList());
        assertEquals(2, new PrefManager(RuntimeEnvironment.getApplication()).getBarList().size());
    }

    @Test
    public void removeDropsOnlyThatIdAndClearEmptiesTheSet() {
        pref.addToBarList("R1001");
        pref.addToBarList("R1002");

        pref.removeFromBarList("R1001");
        // Removing R1001 leaves R1002 untouched.
        assertEquals(Collections.singleton("R1002"), pref.getBarList());

        pref.clearBarList();
        assertTrue(pref.getBarList().isEmpty());
    }

    @Test
    public void profileKeepsCreatedScoreDeliveryAndRateApart() {
        // The last four arguments are the created date, score, delivery and rate; each gets a
        // distinct value, so any mix-up between them makes a getter fail.
        pref.setProfile(1, "Driver One", "021", "0912", "", "2020-01-01", "87", "12", "4.5");

        PrefManager read = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals("2020-01-01", read.getDriverCreated());
        assertEquals("87", read.getDriverScore());
        assertEquals("12", read.getDriverDelivery());
        assertEquals("4.5", read.getDriverRate());
    }
}
