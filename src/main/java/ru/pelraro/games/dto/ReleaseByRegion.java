/*
 * Describes one release of a game for a platform and a region, with both a Date and a text form of
 * the date. Each row points back to its game through the game_dto_id foreign column. The game's
 * eager release collection finds its rows through that column.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class ReleaseByRegion implements Serializable {

    public static final String TEXT_DATE = "date_text";
    public static final String PLATFORM_ID = "platform_id";
    public static final String REGION_ID = "region_id";
    public static final String DATE = "date";
    public static final String ID = "id";

    /**
     * foreignAutoRefresh makes ORMLite load the game's own columns when a release is read, rather
     * than leaving only its id set.
     */
    @DatabaseField(columnName = GameDto.GAME_DTO_ID, foreign = true, foreignAutoRefresh = true)
    private GameDto foreignGameDto;

    @DatabaseField(columnName = ID, useGetSet = true, id = true)
    private int id;

    @DatabaseField(columnName = DATE, useGetSet = true)
    private Date date;

    /**
     * Platform and region are plain int ids, not foreign links, so nothing here ties them to rows
     * of another table.
     */
    @DatabaseField(columnName = PLATFORM_ID, useGetSet = true)
    private int platformId;

    @DatabaseField(columnName = REGION_ID, useGetSet = true)
    private int regionId;

    /**
     * textDate is kept alongside date and is not derived from it; either one can be null
     * independently of the other.
     */
    @DatabaseField(columnName = TEXT_DATE, useGetSet = true)
    private String textDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public GameDto getForeignGameDto() {
        return foreignGameDto;
    }

    public void setForeignGameDto(GameDto foreignGameDto) {
        this.foreignGameDto = foreignGameDto;
    }

    public String getTextDate() {
        return textDate;
    }

    public void setTextDate(String text_date) {
        this.textDate = text_date;
    }
}
