/*
 * Checks the launch path end to end against a fresh PortalServer. The launcher hands on to
 * MainActivity, whose content frame holds a NewsFragment once more than five news items have
 * loaded, and whose drawer lists exactly the drawer titles resource.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.fragment.NewsFragment;

/** The program starts from its launcher and shows the news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private PortalServer server;

    @Before
    public void setUp() {
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensMainScreenWithNewsAndDrawer() {
        MainActivity main = Screens.launch();
        ListView news = (ListView) main.findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list);
        // The adapter may still be null while loading; checking it first keeps the condition from
        // throwing during the wait.
        Screens.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 5);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                instanceof NewsFragment);
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        String[] titles = main.getResources().getStringArray(R.array.drawer_tiltes);
        assertEquals(8, titles.length);
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(drawer.getAdapter().getItem(i));
        }
        // Each drawer row must be its title string, in resource order, so extra or reordered rows
        // fail here.
        assertEquals(Arrays.asList(titles), rows);
    }
}
