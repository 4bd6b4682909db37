/*
 * Maps a comment to the comments table. Each row is keyed by the server's comment id and tagged
 * with its article id and a save time. The column-name constants let query code filter by article
 * or order by date using the same names the fields map to. Equality and hashing use only the id,
 * so collections treat two copies of one comment as the same element whatever their text or
 * rating.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on an article, cached in table "comments" under the id of the article it belongs to.
 * Two comments are equal when their ids are.
 */
@DatabaseTable(tableName = "comments")
public class CommentDto implements Serializable {

    /**
     * These column names are shared by the field annotations below and by any query built on this
     * table.
     */
    public static final String ID = "id";
    public static final String DATE_ADDED = "date_added";
    public static final String ARTICLE_ID = "article_id";
    public static final String SAVED_TIMESTAMP = "saved_timestamp";

    /**
     * The primary key comes from the server, so the table holds at most one row per comment id.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    @DatabaseField
    private String text;

    @DatabaseField(columnName = "rating_sum")
    private int ratingSum;

    @DatabaseField(columnName = "is_hidden")
    private boolean isHidden;

    @DatabaseField(columnName = DATE_ADDED)
    private Date dateAdded;

    /**
     * Links the row to an article, and a query on ARTICLE_ID collects one article's comments.
     */
    @DatabaseField(columnName = ARTICLE_ID)
    private int articleId;

    /**
     * Stays 0 until setSavedTimestamp is called.
     */
    @DatabaseField(columnName = SAVED_TIMESTAMP)
    private long savedTimestamp;

    /**
     * Only the author's id is stored here; readers refresh the author from its own table.
     */
    @DatabaseField(foreign = true)
    private AuthorDto author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRatingSum() {
        return ratingSum;
    }

    public void setRatingSum(int ratingSum) {
        this.ratingSum = ratingSum;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public long getSavedTimestamp() {
        return savedTimestamp;
    }

    public void setSavedTimestamp(long savedTimestamp) {
        this.savedTimestamp = savedTimestamp;
    }

    public AuthorDto getAuthor() {
        return author;
    }

    public void setAuthor(AuthorDto author) {
        this.author = author;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the ids, and instanceof makes a null argument give false.
        return o instanceof CommentDto && ((CommentDto) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, e.g. id 42 gives 42, which keeps hashing consistent with
        // equals.
        return id;
    }
}
