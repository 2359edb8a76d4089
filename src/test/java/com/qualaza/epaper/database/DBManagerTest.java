/*
 * Checks DBManager's round trip on a fresh Robolectric database. An empty store reports no latest
 * date. After one batch save of three newspapers in unsorted order, the reads come back newest
 * first, with each date keeping its own page count. The manager is closed at the end so its
 * database handle does not outlive the test.
 */
package com.qualaza.epaper.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.qualaza.epaper.object.Newspaper;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Derives the cover URL from the date, so each saved row differs in both date and cover.
     */
    private static Newspaper newspaper(String date, int pageCount) {
        Newspaper newspaper = new Newspaper();
        newspaper.setDate(date);
        newspaper.setCoverUrl("http://res.example/" + date + ".png");
        newspaper.setPageCount(pageCount);
        return newspaper;
    }

    @Test
    public void savedNewspapersAreReadBackLatestFirst() {
        DBManager dbManager = new DBManager(RuntimeEnvironment.getApplication());
        assertNull(dbManager.getTheLatestNewspaperDate());

        // Saved out of date order on purpose: index 1 of the list read back is the middle date
        // only if reads sort newest first rather than keeping insertion order.
        dbManager.saveNewspaper(Arrays.asList(newspaper("2015-03-02", 8), newspaper("2015-03-04", 12),
                newspaper("2015-03-03", 10)));

        assertEquals("2015-03-04", dbManager.getTheLatestNewspaperDate());
        assertEquals(3, dbManager.getNewspaperList().size());
        assertEquals("2015-03-03", dbManager.getNewspaperList().get(1).getDate());
        assertEquals(12, dbManager.getNewspaperPageCount("2015-03-04"));
        dbManager.closeDB();
    }
}
