/*
 * Maps one author to a row of the authors table through ORMLite annotations, and setters fill it
 * from parsed data. CommentDto stores only this row's generated id in its author column, so the
 * author's other fields are read back from here.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Author of an article or comment, stored in table "authors". The server sends no id, so the row id
 * is generated on the first save and every save of a freshly parsed author adds a new row.
 */
@DatabaseTable(tableName = "authors")
public class AuthorDto implements Serializable {

    /**
     * This is an Integer rather than an int, so an author that has not been saved yet has a null
     * id. ORMLite fills the id in when it creates the row.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String avatar;

    @DatabaseField(columnName = "avatar_small")
    private String avatarSmall;

    @DatabaseField
    private String nick;

    @DatabaseField(columnName = "site_url")
    private String siteUrl;

    @DatabaseField
    private String uid;

    /**
     * Stays 0 until setLevel is called.
     */
    @DatabaseField
    private int level;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
