/*
 * Runs the app's network commands through CommandExecutor against a local PortalServer, which is
 * started fresh for each test and stopped after it. Each outcome is read from the Bundle that
 * executeCommand returns: ERROR_CODE holds ErrorProcessor.OK or a server error code, and
 * EXTRA_RESULT holds the serialized result. The last test opens the app's SQLite database through
 * DatabaseHelper and counts its tables.
 */
package ru.pelraro.games.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import ru.pelraro.games.command.youtube.GetDirectYoutubeLinkCommand;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;

/** The data layer against the replacement server: commands, the error envelope, the database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private PortalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ArticleDto> newsPage(int page) {
        // Asks for one page of 10 articles sorted by date, passing "ALL" and false as they stand.
        // A code other than OK fails the test here, so callers only ever get a result list.
        Bundle b = CommandExecutor.executeCommand(context, new GetArticleAllListCommand(
                GetArticleAllListCommand.SORT_BY_DATE, page, 10, "ALL", false));
        assertEquals(ErrorProcessor.OK, b.getInt(CommandExecutor.ERROR_CODE));
        return (ArrayList<ArticleDto>) b.getSerializable(CommandExecutor.EXTRA_RESULT);
    }

    @Test
    public void newsPagesComeNewestFirstWithoutRepeats() {
        ArrayList<ArticleDto> all = new ArrayList<ArticleDto>(newsPage(1));
        assertEquals(10, all.size());
        all.addAll(newsPage(2));
        // A HashSet counts distinct articles by ArticleDto's equals and hashCode, so 20 means
        // pages 1 and 2 share no article.
        assertEquals(20, new HashSet<ArticleDto>(all).size());
        for (int i = 1; i < all.size(); i++) {
            // Each date may equal the one before it but may not be later. Across the page boundary
            // this also checks that page 2 continues below page 1.
            assertTrue(!all.get(i).getPublishDate().after(all.get(i - 1).getPublishDate()));
        }
    }

    @Test
    public void errorEnvelopeBecomesTheErrorCode() {
        ArticleDto article = newsPage(1).get(0);
        // The server answers this vote with an error envelope, and the command carries its code,
        // 3000, into ERROR_CODE in place of OK.
        Bundle b = CommandExecutor.executeCommand(context, new ContentVoteCommand(article, "like"));
        assertEquals(3000, b.getInt(CommandExecutor.ERROR_CODE));
    }

    @Test
    public void unknownYoutubeVideoHasNoFiles() {
        Bundle b = CommandExecutor.executeCommand(context, new GetDirectYoutubeLinkCommand("nope", context));
        assertEquals(ErrorProcessor.OK, b.getInt(CommandExecutor.ERROR_CODE));
        // An unknown id still ends with OK and an empty map. A null result would fail here with an
        // exception, not an assertion.
        assertTrue(((HashMap<?, ?>) b.getSerializable(CommandExecutor.EXTRA_RESULT)).isEmpty());
    }

    @Test
    public void databaseHelperCreatesEveryTable() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(context);
        // sqlite_master lists the schema; android_metadata and sqlite_sequence are created by
        // Android and SQLite themselves, so leaving them out counts only the helper's own 12
        // tables.
        android.database.Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        c.moveToFirst();
        assertEquals(12, c.getInt(0));
        c.close();
    }
}
