/*
 * Maps one row of the ORMLite table named by the HOTS constant, holding an id, two picture
 * addresses, descriptive texts, a type and a save time. It also holds a showcase banner that
 * exists only in memory. The string constants supply the column names, and ORMLite fills and reads
 * the persisted fields through the accessors.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.android.adman.models.banners.ShowcaseBanner;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = HotsDto.HOTS)
public class HotsDto implements Serializable {

    public static final String ALIAS = "alias";
    public static final String DESCR = "descr";
    public static final String PICTURE = "picture";
    public static final String RESIZED_PICTURE = "resized_picture";
    public static final String ID = "id";
    public static final String HOTS = "hots";
    public static final String TYPE = "type";
    public static final String CAPTION = "caption";
    public static final String SAVE_TIMESTAMP = "save_timestamp";
    public static final String LIKED_TYPE = "liked_type";
    public static final String PRIORITY = "priority";

    public static final String HIGHLIGHTS = "highlights";

    /**
     * Primary key. Every annotated field uses useGetSet, so ORMLite goes through the accessors,
     * and getType's null-to-empty substitution means a missing type is written back as an empty
     * string.
     */
    @DatabaseField(columnName = ID, id = true, useGetSet = true)
    private int id;

    @DatabaseField(columnName = RESIZED_PICTURE, useGetSet = true)
    private String resizedPicture;

    @DatabaseField(columnName = DESCR, useGetSet = true)
    private String descr;

    @DatabaseField(columnName = ALIAS, useGetSet = true)
    private String alias;

    @DatabaseField(columnName = CAPTION, useGetSet = true)
    private String caption;

    @DatabaseField(columnName = TYPE, useGetSet = true)
    private String type;

    @DatabaseField(columnName = PICTURE, useGetSet = true)
    private String picture;

    /**
     * Kept as a raw long; its unit and clock are whatever the caller of setSaveTimestamp passes.
     */
    @DatabaseField(columnName = SAVE_TIMESTAMP, useGetSet = true)
    private long saveTimestamp;
    
    /**
     * Has no DatabaseField annotation, so the banner is not persisted. It is null after a row is
     * loaded from the table until setBanner is called.
     */
    private ShowcaseBanner banner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResizedPicture() {
        return resizedPicture;
    }

    public void setResizedPicture(String resizedPicture) {
        this.resizedPicture = resizedPicture;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The only getter here that replaces null with an empty string; the other text getters return
     * exactly what was set or loaded, null included.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getSaveTimestamp() {
        return saveTimestamp;
    }

    public void setSaveTimestamp(long saveTimestamp) {
        this.saveTimestamp = saveTimestamp;
    }
    
    public ShowcaseBanner getBanner() {
		return banner;
	}
    
    public void setBanner(ShowcaseBanner banner) {
		this.banner = banner;
	}
    

}
