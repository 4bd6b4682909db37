/*
 * Maps a release region to rows in the table ORMLite derives from the class name, as no
 * DatabaseTable annotation names one. Setters fill it from parsed data, and setForeignGameDto must
 * be called before saving so that the row's game_dto_id points at its game.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A release region of a game. Rows link back to their game through game_dto_id, and GameDto's
 * attached regions collection reads them from there.
 */
public class Region implements Serializable {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CODE = "code";

    /**
     * With foreignAutoRefresh, ORMLite loads the whole game whenever it reads a region, not just
     * the game's id.
     */
    @DatabaseField(columnName = GameDto.GAME_DTO_ID, foreign = true, foreignAutoRefresh = true)
    private GameDto foreignGameDto;

    /**
     * The server id is the primary key, so a region shared by several games is one row, linked to
     * the game saved last.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = CODE)
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setForeignGameDto(GameDto foreignGameDto) {
        this.foreignGameDto = foreignGameDto;
    }
}
