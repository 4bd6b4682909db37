package ru.pelraro.games.util;

public class VideoValidator {
  public static boolean validateVideo(final String videoUrl) {
    return videoUrl.startsWith("http://www.youtube.com/watch?v=") ||
        videoUrl.startsWith("http://www.youtube.com/embed/");
  }
}
