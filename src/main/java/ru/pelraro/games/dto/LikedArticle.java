/*
 * Records a like for an article by id in the ORMLite table liked_articles, with the kind of like
 * kept as a free-form string. Because id is the primary key, each article id has at most one row.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "liked_articles")
public class LikedArticle implements Serializable {

    public static final String ID = "id";
    public static final String LIKED_TYPE = "liked_type";

    @DatabaseField(columnName = ID, id = true, useGetSet = true)
    private int id;

    @DatabaseField(columnName = LIKED_TYPE, useGetSet = true)
    private String likedType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLikedType() {
        return likedType;
    }

    public void setLikedType(String likedType) {
        this.likedType = likedType;
    }
}
