/*
 * Holds one search result and offers two static lookups that turn a type key into a localized
 * label. The result's fields are its id, article, word, author and url. Each lookup builds a fresh
 * map from the given Context's string resources on every call, so labels follow the Context's
 * current resources. Calling a lookup once per list item repeats all of its resource reads.
 */
package ru.pelraro.games.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import ru.pelraro.games.R;

public class SearchItemDto implements Serializable {

    /**
     * None of these fields has a default or a check: the strings stay null and id stays 0 until
     * set.
     */
    private int id;

    private String article;

    private String word;

    private String author;

    private String url;

    /**
     * Uses double-brace initialization: an anonymous HashMap subclass whose instance initializer
     * puts 22 entries and keeps a reference to the captured Context. Keys must match exactly, so
     * an unknown or differently cased type gives null from get.
     */
    public static HashMap<String, String> getTransliteHashMap(final Context context) {
        // names for urls/(types) and names for view
        return new HashMap<String, String>() {{
            put("news", context.getString(R.string.one_news_text));
            put("game", context.getString(R.string.game_text));
            put("video", context.getString(R.string.video_text));
            put("review", context.getString(R.string.review_text));
            put("preview", context.getString(R.string.preview_text));
            put("feat", context.getString(R.string.feat_text));
            put("secret", context.getString(R.string.secret_text));
            put("cinema", context.getString(R.string.film_text));
            put("music", context.getString(R.string.music_text));
            put("book", context.getString(R.string.book_text));
            put("char", context.getString(R.string.char_text));
            put("concept", context.getString(R.string.concept_text));
            put("place", context.getString(R.string.place_text));
            put("platform", context.getString(R.string.platform_text));
            put("person", context.getString(R.string.person_text));
            put("company", context.getString(R.string.company_text));
            put("developers", context.getString(R.string.developer_text));
            put("publishers", context.getString(R.string.publisher_text));
            put("localizers", context.getString(R.string.localizer_text));
            put("artefact", context.getString(R.string.artefact_text));
            put("accessoires", context.getString(R.string.accessory_text));
            put("kbevent", context.getString(R.string.kb_event_text));
        }};
    }

    /**
     * Has the same 22 keys as getTransliteHashMap, and only three values differ. news maps to
     * news_text instead of one_news_text, concept to concepts_text instead of concept_text, and
     * platform to platforms_text instead of platform_text. All other keys resolve to the same
     * resources in both maps.
     */
    public static HashMap<String, String> getTransliteAboutHashMap(
            final Context context) {
        // names for urls/(types) and names for view
        return new HashMap<String, String>() {{
            put("news", context.getString(R.string.news_text));
            put("game", context.getString(R.string.game_text));
            put("video", context.getString(R.string.video_text));
            put("review", context.getString(R.string.review_text));
            put("preview", context.getString(R.string.preview_text));
            put("feat", context.getString(R.string.feat_text));
            put("secret", context.getString(R.string.secret_text));
            put("cinema", context.getString(R.string.film_text));
            put("music", context.getString(R.string.music_text));
            put("book", context.getString(R.string.book_text));
            put("char", context.getString(R.string.char_text));
            put("concept", context.getString(R.string.concepts_text));
            put("place", context.getString(R.string.place_text));
            put("platform", context.getString(R.string.platforms_text));
            put("person", context.getString(R.string.person_text));
            put("company", context.getString(R.string.company_text));
            put("developers", context.getString(R.string.developer_text));
            put("publishers", context.getString(R.string.publisher_text));
            put("localizers", context.getString(R.string.localizer_text));
            put("artefact", context.getString(R.string.artefact_text));
            put("accessoires", context.getString(R.string.accessory_text));
            put("kbevent", context.getString(R.string.kb_event_text));
        }};
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
