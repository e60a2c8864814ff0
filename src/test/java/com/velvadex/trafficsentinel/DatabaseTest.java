/*
 * Checks that upgrading the schema empties both the offence table and the saved-report table, and
 * that seeding afterwards refills the offences to 11.
 */
package com.velvadex.trafficsentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvadex.trafficsentinel.Database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Test
    public void upgradeStartsBothTablesAfresh() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.seedOffences(app);
        Database database = new Database(app);
        // One saved report, so the upgrade has a non-empty report table to clear.
        database.addDataValueOffline("KA01AB1234", "101,", "", null, null, "MG Road", "", 12.9716, 77.5946, 0, "2026-12-17 10:15");

        database.onUpgrade(database.getWritableDatabase(), 1, 2);

        assertTrue(database.getOffenceList().isEmpty());
        assertEquals(0, database.getDataCount());
        // Seeding again shows the recreated offence table still accepts rows.
        TestSupport.seedOffences(app);
        assertEquals(11, database.getOffenceList().size());
    }
}
