/*
 * Stores per-comment flags in the ORMLite table liked_comments, keyed by the comment id: whether
 * the comment was liked and whether it was reported. Because id is the primary key, one row holds
 * both flags for a comment. Both flags start false in a new instance.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "liked_comments")
public class LikedComment implements Serializable {

    public static final String LIKED = "liked";
    public static final String REPORTED = "reported";
    public static final String ID = "id";

    @DatabaseField(columnName = ID, useGetSet = true, id = true)
    private int id;

    @DatabaseField(columnName = LIKED, useGetSet = true)
    private boolean liked;

    @DatabaseField(columnName = REPORTED, useGetSet = true)
    private boolean reported;

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean getReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
