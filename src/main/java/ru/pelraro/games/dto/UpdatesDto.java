/*
 * Holds one ORMLite row of the "update" table: five integer counters (articles, games, video,
 * news, important) and a timestamp in milliseconds, keyed by an id that starts at DEFAULT_ID. incr
 * adds another record's counters into this one, and clear zeroes them. Both stamp the current
 * time, so the timestamp records the last change rather than creation. ORMLite reads and writes
 * every column through the getters and setters (useGetSet), so those accessors are part of the
 * mapping. BaseFragment.getUpdate loads the DEFAULT_ID row.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "update")
public class UpdatesDto implements Serializable{
    /**
     * The id every new instance gets and the id getUpdate queries, so unless setId is called all
     * records map to the same single row.
     */
    public static final Integer DEFAULT_ID = new Integer(0);

    @DatabaseField(columnName = FIELD_ID, id = true, useGetSet = true)
    private Integer id = DEFAULT_ID;

    @DatabaseField(columnName = FIELD_ART, useGetSet = true)
    private Integer articles = 0;

    @DatabaseField(columnName = FIELD_GAM, useGetSet = true)
    private Integer games = 0;

    @DatabaseField(columnName = FIELD_VID, useGetSet = true)
    private Integer video = 0;

    @DatabaseField(columnName = FIELD_NEW, useGetSet = true)
    private Integer news = 0;

    @DatabaseField(columnName = FIELD_IMP, useGetSet = true)
    private Integer important = 0;

    /**
     * Starts as the creation time. incr and clear overwrite it with the time of the call.
     */
    @DatabaseField(columnName = TIMESTAMP, useGetSet = true)
    private Long timestamp = System.currentTimeMillis();

    /**
     * Checks only the five counters; id and timestamp are not tested. A true result means incr can
     * add this record's counters without unboxing a null.
     */
    public boolean isFilled(){
        return articles != null && games != null && video != null && news != null && important != null;
    }

    /**
     * Column names used by the annotations above. Changing one renames the database column.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_ART = "articles";
    public static final String FIELD_GAM = "games";
    public static final String FIELD_VID = "video";
    public static final String FIELD_NEW = "news";
    public static final String FIELD_IMP = "important";
    public static final String TIMESTAMP = "timestamp";

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }


    /**
     * @param important the important to set
     */
    public void setImportant(Integer important) {
        this.important = important;
    }

    /**
     * @return the important
     */
    public Integer getImportant() {
        return important;
    }

    /**
     * @return the articles
     */
    public Integer getArticles() {
        return articles;
    }

    /**
     * @param articles the articles to set
     */
    public void setArticles(Integer articles) {
        this.articles = articles;
    }

    /**
     * @return the games
     */
    public Integer getGames() {
        return games;
    }

    /**
     * @param games the games to set
     */
    public void setGames(Integer games) {
        this.games = games;
    }

    /**
     * @return the video
     */
    public Integer getVideo() {
        return video;
    }

    /**
     * @param video the video to set
     */
    public void setVideo(Integer video) {
        this.video = video;
    }

    /**
     * @return the news
     */
    public Integer getNews() {
        return news;
    }

    /**
     * @param news the news to set
     */
    public void setNews(Integer news) {
        this.news = news;
    }

    /**
     * @return the timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Adds each counter of update into this record by unboxing. A null counter on either side
     * throws NullPointerException partway through, leaving earlier counters already added. For
     * example, articles 2 plus update articles 3 gives 5. The timestamp becomes now, not update's
     * timestamp.
     */
    public void incr(UpdatesDto update) {
        articles += update.getArticles();
        games += update.getGames();
        video += update.getVideo();
        news += update.getNews();
        important += update.getImportant();
        timestamp = System.currentTimeMillis();
    }

    /**
     * Resets only the counters and the timestamp. The id is kept, so saving afterwards overwrites
     * the same row.
     */
    public void clear() {
        articles = 0;
        games = 0;
        video = 0;
        news = 0;
        important = 0;
        timestamp = System.currentTimeMillis();
    }

}
