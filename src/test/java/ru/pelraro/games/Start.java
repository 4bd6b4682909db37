/*
 * Runs the whole program once against the local PortalServer on a fixed 360 by 640 dp
 * extra-high-density screen with native graphics. It waits until the news list has rows on screen,
 * then prints the visible texts and writes a PNG of the screen.
 */
package ru.pelraro.games;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;
import ru.pelraro.games.activity.MainActivity;

/**
 * Starts the program as its host does (README: mvn -q test -Dtest=Start): the replacement server
 * comes up, the launcher activity opens the main screen, and once the news has loaded this prints
 * what the screen shows and saves target/start.png. Not a test: CI does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The first native decode sets up the native runtime's class references; on the image loader's
        // threads, several at once, that can abort the JVM, so one picture is decoded here first.
        File picture = File.createTempFile("start", ".png");
        // A 1 by 1 PNG is written and read back only for its effect on the native decoder, and the
        // file is deleted afterwards.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(picture)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        picture.delete();
        // The server comes up only after the warm-up decode, and the finally below stops it even
        // if the wait times out.
        PortalServer server = PortalServer.start();
        try {
            MainActivity main = Screens.launch();
            ListView news = (ListView) main.findViewById(R.id.news_list_activity_news_list)
                    .findViewById(android.R.id.list);
            // Child views are the rows laid out on screen, so this waits until drawing has content
            // to show.
            Screens.waitFor(() -> news.getChildCount() > 2);
            View screen = main.getWindow().getDecorView();
            System.out.println("Screen: " + main.getTitle());
            // A LinkedHashSet drops repeated texts while keeping the order they were first seen
            // in.
            for (String text : new LinkedHashSet<String>(Screens.texts(screen))) {
                System.out.println("  " + text);
            }
            // At xhdpi, twice the mdpi density, 360 by 640 dp gives a 720 by 1280 pixel screen,
            // which sets the size of the picture.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }
}
