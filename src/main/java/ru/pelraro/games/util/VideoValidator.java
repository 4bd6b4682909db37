package ru.pelraro.games.util;

public class VideoValidator {
  public static boolean validateVideo(final String videoUrl) {
    return videoUrl.contains("www.youtube.com/watch?v=") ||
        videoUrl.contains("www.youtube.com/embed/");
  }
}
