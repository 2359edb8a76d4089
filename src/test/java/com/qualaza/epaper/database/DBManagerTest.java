/*
 * Robolectric tests that run DBManager against the test application's database. One test checks
 * that newspapers are read back latest date first. The other checks that saving an article id
 * again keeps one row and rewrites it when the hash changes.
 */
package com.qualaza.epaper.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import android.database.Cursor;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Newspaper;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private static Newspaper newspaper(String date, int pageCount) {
        Newspaper newspaper = new Newspaper();
        newspaper.setDate(date);
        // The cover url is built from the date, so each newspaper has its own.
        newspaper.setCoverUrl("http://res.example/" + date + ".png");
        newspaper.setPageCount(pageCount);
        return newspaper;
    }

    @Test
    public void savedNewspapersAreReadBackLatestFirst() {
        DBManager dbManager = new DBManager(RuntimeEnvironment.getApplication());
        // Nothing is saved yet, so there is no latest date and the call returns null.
        assertNull(dbManager.getTheLatestNewspaperDate());

        // The dates are saved out of order, so the checks below test the sorting on read and not
        // the insertion order.
        dbManager.saveNewspaper(Arrays.asList(newspaper("2015-03-02", 8), newspaper("2015-03-04", 12),
                newspaper("2015-03-03", 10)));

        assertEquals("2015-03-04", dbManager.getTheLatestNewspaperDate());
        assertEquals(3, dbManager.getNewspaperList().size());
        // Latest first gives 04, 03, 02, so index 1 is 03.
        assertEquals("2015-03-03", dbManager.getNewspaperList().get(1).getDate());
        assertEquals(12, dbManager.getNewspaperPageCount("2015-03-04"));
        dbManager.closeDB();
    }

    private static Article article(int id, String title, String hash) {
        Article article = new Article();
        article.setId(id);
        article.setCategoryId(7);
        article.setTitle(title);
        article.setHash(hash);
        return article;
    }

    @Test
    public void savedArticlesAreKeptOnceAndRewrittenWhenTheirHashChanges() {
        DBManager dbManager = new DBManager(RuntimeEnvironment.getApplication());
        dbManager.saveArticleList(Arrays.asList(article(1, "Old", "h1"), article(2, "Other", "h2")));
        dbManager.saveArticleList(Arrays.asList(article(1, "New", "h3")));

        // A separate DBHelper reads the news table directly, to see the stored rows rather than
        // what DBManager returns.
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select title from news order by newsId", null);
        // Id 1 saved twice plus id 2 makes two rows, and id 1 comes first by newsId with the
        // rewritten title.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("New", c.getString(0));
        c.close();
        dbManager.closeDB();
    }
}
