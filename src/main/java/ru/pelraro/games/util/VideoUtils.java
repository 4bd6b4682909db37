/*
 * Extracts video ids from YouTube and Vimeo URLs with regular expressions and builds an HTML
 * thumbnail link for a YouTube id. Both extractors return an empty string for null, blank or
 * unmatched input.
 */
package ru.pelraro.games.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtils {
  public static final String YOUTUBE_PREFIX = "youtube://";

  public static String getYoutubeVideoId(String youtubeUrl) {
    String video_id = "";
    if (youtubeUrl != null && youtubeUrl.trim().length() > 0) {

      String expression = "^.*((youtu.be\\/)|(v/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??(v=)?([^#\\&\\?]*).*";
      Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(youtubeUrl);
      if (matcher.matches()) {
        // Group 8 is the run after the marker and an optional v=, up to #, & or ?. For
        // ...watch?v=abc&t=5 it is abc.
        String matchedId = matcher.group(8);
        if (matchedId != null) {
          video_id = matchedId;
        }
      }
      // The captured run can carry trailing markup, so it is cut at the first space and quotes are
      // removed. From an embed tag, XYZ" frameborder="0"> gives XYZ.
      video_id = video_id.split(" ")[0].replaceAll("\"", "");
    }
    return video_id;
  }


  public static String getVimeoVideoId(String vimeoUrl) {
    String video_id = "";
    if (vimeoUrl != null && vimeoUrl.trim().length() > 0) {

      String expression = "^.*(vimeo).com\\/(video)?\\/?(\\d*).*";
      Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(vimeoUrl);
      if (matcher.matches()) {
        // Group 3 is the digits after vimeo.com/ or vimeo.com/video/, so .../video/123 gives 123.
        // If no digits follow, it is empty.
        String matchedId = matcher.group(3);
        if (matchedId != null) {
          video_id = matchedId;
        }
      }
    }
    return video_id;
  }

  public static String getYoutubeImageLink(final String youtubeId) {
    String urlMask = "<a href=\"youtube://%1$s\" class=\"wrap\"><img src=\"http://img.youtube.com/vi/%1$s/hqdefault.jpg\" class=\"wrap\" alt=\"\" /><img src=\"file:///android_res/raw/video.png\" class=\"additional_icon\" alt=\"\" /></a>";
    return String.format(urlMask, youtubeId);
  }
}
