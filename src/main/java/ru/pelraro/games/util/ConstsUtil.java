/*
 * Holds shared constants (paging start, refresh delay, date patterns, like types, metric ids),
 * builders for fixed string lists and an MD5 hex helper. Each list builder returns a new ArrayList
 * on every call, so a caller may change its copy without affecting other callers.
 */
package ru.pelraro.games.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ConstsUtil {
	
	public static final int START_PAGE = 1;
	/**
	 * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms; the product is computed in int, where it
	 * fits, and then widens to long.
	 */
	public static final long DELAY_WHEN_UPDATE_MAIN_ACTIVITY_MS = 12 * 60 * 60 * 1000;
	public static final String HTML_HEADER = "<?xml version=1.0 encoding=UTF-8 ?>";
	/**
	 * Date-format pattern letters: MMMM is the full month name, EEEE the full weekday name and HH
	 * a 0-23 hour, while the two yyyy-MM-dd patterns below give fixed numeric forms.
	 */
	public static final String OUTPUT_DATE_FORMAT_PATTERN = "d MMMM yyyy, HH:mm"; 
	public static final String SHORT_OUTPUT_DATE_FORMAT_PATTERN = "d MMMM yyyy, EEEE"; 
	public static final String OUTPUT_DATE_FORMAT_PATTERN_WHITHOUT_HOURS = "d MMMM yyyy"; 
	public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String SHORT_DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	
	/**
	 * The three like states as lower-case string values.
	 */
	public static final String LIKE_TYPE_POSITIVE = "like";
	public static final String LIKE_TYPE_NEGATIVE = "dislike";
	public static final String LIKE_TYPE_NEUTRAL = "neutral";
	
	/**
	 * Metric ids: -1 and 0 stand apart, and the show, list, search and per-game ids below use each
	 * value from 163 to 192 exactly once, so any two of these constants differ.
	 */
	public static final int MRGS_METRICS_LAUNCH_APP = -1;
	public static final int MRGS_METRICS_NO_OBJECT_ID = 0;
	public static final int MRGS_METRICS_SHOW_GAME = 164;
	public static final int MRGS_METRICS_SHOW_NEWS = 163;
	
	public static final int MRGS_METRICS_SHOW_BD_BOOK = 172;
	public static final int MRGS_METRICS_SHOW_BD_CHAR = 173;
	public static final int MRGS_METRICS_SHOW_BD_CINEMA = 170;
	public static final int MRGS_METRICS_SHOW_BD_CONCEPT = 174;
	public static final int MRGS_METRICS_SHOW_BD_MUSIC = 171;
	public static final int MRGS_METRICS_SHOW_FEAT = 168;
	public static final int MRGS_METRICS_SHOW_PREVIEW = 167;
	public static final int MRGS_METRICS_SHOW_REVIEW = 166;
	public static final int MRGS_METRICS_SHOW_SECRET = 169;
	public static final int MRGS_METRICS_SHOW_VIDEO = 165;
	
	public static final int MRGS_METRICS_SHOW_BD_ACCESSOIRES = 180;
	public static final int MRGS_METRICS_SHOW_BD_ARTEFACT = 179;
	public static final int MRGS_METRICS_SHOW_BD_COMPANY = 178;
	public static final int MRGS_METRICS_SHOW_BD_EVENT = 181;
	public static final int MRGS_METRICS_SHOW_BD_PERSON = 177;
	public static final int MRGS_METRICS_SHOW_BD_PLATFORM = 176;
	public static final int MRGS_METRICS_SHOW_BD_PLACE = 175;
	
	public static final int MRGS_METRICS_SHOW_ARTICLES_LIST = 183;
	public static final int MRGS_METRICS_SHOW_EVENTS_LIST = 185;
	public static final int MRGS_METRICS_SHOW_NEWS_LIST = 182;
	public static final int MRGS_METRICS_SHOW_VIDEOS_LIST = 184;

	public static final int MRGS_METRICS_SEARCH = 186;	
	public static final int MRGS_METRICS_SHOW_HIGHLIGHT = 187;
	public static final int MRGS_METRICS_SHOW_HOT = 188;

	public static final int MRGS_METRICS_SHOW_NEWS_FOR_GAME = 189;
	public static final int MRGS_METRICS_SHOW_VIDEOS_FOR_GAME = 191;
	public static final int MRGS_METRICS_SHOW_ARTICLES_FOR_GAME = 190;
	public static final int MRGS_METRICS_SHOW_BD_FOR_GAME = 192;
	
    /**
     * Five plural entries in fixed insertion order; getExtendedArticlesArray returns ten singular
     * ones, and the two lists share no string.
     */
    public static ArrayList<String> getArticlesArray(){
		ArrayList<String> articles = new ArrayList<String>();
        articles.add("platforms");
        articles.add("localizers");
        articles.add("concepts");
        articles.add("publishers");
        articles.add("developers");
        return articles;     
    }
    
    public static ArrayList<String> getExtendedArticlesArray(){
		ArrayList<String> articles = new ArrayList<String>();
        articles.add("company");
        articles.add("concept");
        articles.add("platform");
        articles.add("feat");
        articles.add("secret");
        articles.add("news");
        articles.add("review");
        articles.add("preview");
        articles.add("video");
        articles.add("game");
        return articles;     
    }
    
    /**
     * Four address suffixes, each including its leading "@".
     */
    public static ArrayList<String> getDomainsList(){
    	ArrayList<String> domains = new ArrayList<String>();
        domains.add("@pelraro.ru");
        domains.add("@list.ru");
        domains.add("@bk.ru");
        domains.add("@inbox.ru");
        return domains;
    }

    /**
     * MD5 of the UTF-8 bytes of text as 32 lowercase hex digits, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) {
        try {
            // Encoding with an explicit UTF-8 charset keeps the hash independent of the platform
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0-255 and %02x pads it to two digits, e.g. byte
                // -1 becomes "ff" and 10 becomes "0a", so 16 bytes give 32 characters.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }

}
