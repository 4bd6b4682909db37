/*
 * Loads typefaces from the app's assets and applies them to views. get is the one loading path: it
 * keeps a single Typeface per asset path in a shared cache that it locks on. loadFontsFromFolder
 * builds a name-to-typeface map on top of get, and the two setters apply a typeface to the action
 * bar title or to every text view in a tree.
 */
package ru.pelraro.games.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TypefaceUtil {
  public static String ROBOTO = "fonts/Roboto-Regular.ttf";
  public static String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
  public static String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
  public static String ROBOTO_ITALIC = "fonts/Roboto-Italic.ttf";
  public static String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";
  public static String SEGOE_UI_SEMIBOLD = "fonts/Segoe-UI-Semibold.ttf";
  public static String SEGOE_UI_LIGHT = "fonts/Segoe-UI-Light.ttf";

  /**
   * Keyed by asset path. Only successful loads are stored, so a path that failed is tried again on
   * the next call and meanwhile gets Typeface.DEFAULT.
   */
  private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

  public static final String DEFAULT_FONT = "Default";

  /**
   * Get typeface from cache (i.e. load from assets and cache it or get from cache).
   *
   * @param c         Context.
   * @param assetPath Path to font.
   * @return Typeface from cache.
   */
  public static Typeface get(Context c, String assetPath) {
    synchronized (cache) {
      Typeface result;
      if (!cache.containsKey(assetPath)) {
        try {
          result = Typeface.createFromAsset(c.getAssets(), assetPath);
          cache.put(assetPath, result);
        } catch (Exception e) {
          return Typeface.DEFAULT;
        }
      } else {
        result = cache.get(assetPath);
      }
      return result;
    }
  }

  /**
   * Load fonts from folder.
   *
   * @param con    Context.
   * @param folder folder to load resources from.
   * @return fonts.
   */
  public static Map<String, Typeface> loadFontsFromFolder(final Context con, String folder) {

    HashMap<String, Typeface> result = new HashMap<String, Typeface>();
    // Added first, so a listing failure still returns this entry. A file named Default.ttf would
    // overwrite it, because its stripped name is the same key.
    result.put(DEFAULT_FONT, Typeface.DEFAULT);

    String fontNames[];
    try {
      fontNames = con.getAssets().list(folder);
    } catch (IOException e) {
      e.printStackTrace();
      return result;
    }

    for (String item : fontNames) {
      String localName;
      if (item.endsWith(".ttf") || item.endsWith(".otf")) {
        // Both extensions are four characters long including the dot, so Roboto-Bold.ttf is stored
        // under Roboto-Bold. Other files keep their full name.
        localName = item.substring(0, item.length() - 4);
      } else {
        localName = item;
      }
      Typeface localFace = get(con, folder + "/" + item);
      result.put(localName, localFace);
    }

    return result;
  }

  public static void setCustomSherlockTitleStyle(final Activity activity) {
    // Finds the platform's action bar title view by its system resource name. The title is
    // restyled only on Honeycomb or later, and only when that view is found in the window.
    int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      TextView title = (TextView) activity.getWindow().findViewById(actionBarTitleId);
      if (title != null) {
        Typeface tf = TypefaceUtil.get(activity, ROBOTO);
        title.setTypeface(tf);
      }
    }
  }


  /**
   * Recurses into nested groups, so text views at any depth get the typeface. Button and EditText
   * extend TextView, so they are changed too.
   */
  public static void setToAllTextViews(ViewGroup viewTree, Typeface tf) {
    for (int i = 0; i < viewTree.getChildCount(); i++) {
      View child = viewTree.getChildAt(i);
      if (child instanceof ViewGroup) {
        setToAllTextViews((ViewGroup) child, tf);
      } else if (child instanceof TextView) {
        ((TextView) child).setTypeface(tf);
      }
    }
  }

}
