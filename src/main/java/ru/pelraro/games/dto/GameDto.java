/*
 * Maps one game to the ORMLite table games. It holds scalar columns, links to an article and an
 * extended article, and eagerly loaded collections of articles, regional releases and regions.
 * Column names come from the string constants, and ReleaseByRegion reuses GAME_DTO_ID for its
 * foreign key back to a game. Several text getters substitute an empty string for null, and two
 * fields live only in memory and are never stored.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "games")
public class GameDto implements Serializable {

    /**
     * Column names for the table. GAME_DTO_ID is the foreign-key column that ReleaseByRegion uses
     * to point back at a game, and ATTACHED_GAMES, ATTACHED_RELIASES and ATTACHED_REGIONS name the
     * foreign collections.
     */
    public static final String ID = "id";
    public static final String PICTURE = "picture";
    public static final String LIKES = "likes";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String EDITORSRATING = "editorsrating";
    public static final String USERS_RATING = "users_rating";
    public static final String PRICE = "price";
    public static final String ATTACHED_GAMES = "attached_games";
    public static final String GAME_DTO_ID = "game_dto_id";
    public static final String SAVED_TIMESTAMP = "saved_timestamp";
    public static final String GOOGLE_PLAY_URL = "google_play_url";
    public static final String SITE_URL = "site_url";
    public static final String ATTACHED_RELIASES = "attached_reliases";
    public static final String ATTACHED_REGIONS = "attached_regions";
    public static final String GAME_TYPE = "game_type";
    public static final String PLATFORMS = "platforms";
    public static final String RATING = "rating";
    public static final String RELEASE_DATE = "release_date";
    public static final String GAME_STR = "game";
    public static final String LONG_DESCRIPTION = "long_description";
    /**
     * This two-dash constant is not what the getters below return for null; they return an empty
     * string.
     */
    public static final String EMPTY_STRING = "--";

    // Game types
    public static final int TYPE_POPULAR = 1;
    /**
     * gameType is a plain int column, so values outside 1 to 5 are stored and returned unchanged.
     */
    public static final int TYPE_FUTURE_HITS = 2;
    public static final int TYPE_BEST = 3;
    public static final int TYPE_MOBILE_FREE = 4;
    public static final int TYPE_MOBILE_PAID = 5;


    /**
     * eager = true makes ORMLite load the attached articles together with each game query rather
     * than lazily on iteration.
     */
    @ForeignCollectionField(columnName = ATTACHED_GAMES, eager = true)
    private Collection<ArticleDto> attachesList;

    /**
     * Primary key. With useGetSet, ORMLite reads and writes this and the other annotated scalar
     * columns through the matching getters and setters. The null-to-empty substitutions in those
     * getters therefore also decide what gets written, so a null description is stored as an empty
     * string.
     */
    @DatabaseField(columnName = ID, useGetSet = true, id = true)
    private int id;

    @DatabaseField(columnName = PICTURE, useGetSet = true)
    private String picture;

    @DatabaseField(columnName = LIKES, useGetSet = true)
    private int likes;

    @DatabaseField(columnName = DESCRIPTION, useGetSet = true)
    private String description;

    @DatabaseField(columnName = NAME, useGetSet = true)
    private String name;

    @DatabaseField(columnName = EDITORSRATING, useGetSet = true)
    private String editorsRating;

    @DatabaseField(columnName = USERS_RATING, useGetSet = true)
    private String usersRating;

    @DatabaseField(columnName = PRICE, useGetSet = true)
    private String price;

    /**
     * Stored as the related article's id in column article_dto_id; foreignAutoRefresh makes
     * ORMLite load the full article when a game is read.
     */
    @DatabaseField(columnName = "article_dto_id", foreign = true, foreignAutoRefresh = true)
    private ArticleDto foreignArticleDto;

    /**
     * The same kind of link, but to the articles_ex table, using the column name that
     * ExtendedArticleDto defines; no accessor in this class exposes it.
     */
    @DatabaseField(columnName = ExtendedArticleDto.ARTICLE_DTO_ID, foreign = true, foreignAutoRefresh = true)
    private ExtendedArticleDto foreignExtendedArticleDto;

    @DatabaseField(columnName = SAVED_TIMESTAMP, useGetSet = true)
    private long savedTimestamp;

    @DatabaseField(columnName = GOOGLE_PLAY_URL, useGetSet = true)
    private String googlePlayUrl;

    @DatabaseField(columnName = SITE_URL, useGetSet = true)
    private String siteUrl;

    @DatabaseField(columnName = LONG_DESCRIPTION, useGetSet = true)
    private String longDescription;
    
    /**
     * Releases and regions are loaded eagerly, like the attached articles.
     */
    @ForeignCollectionField(columnName = ATTACHED_RELIASES, eager = true)
    private Collection<ReleaseByRegion> attachedReliasesList;
    
    @ForeignCollectionField(columnName = ATTACHED_REGIONS, eager = true)
    private Collection<Region> attachedRegionsList;
    
    @DatabaseField(columnName = GAME_TYPE, useGetSet = true)
    private int gameType;
    
    @DatabaseField(columnName = PLATFORMS, useGetSet = true)
    private String platforms;
    
    @DatabaseField(columnName = RATING, useGetSet = true)
    private double rating;
    
    @DatabaseField(columnName = RELEASE_DATE, useGetSet = true)
    private long releaseDate;
    
    /**
     * Neither currentLikeState nor tracking carries a DatabaseField annotation. Both are kept only
     * in memory and are back to null and false when a game is read from the table.
     */
    private String currentLikeState;
    
    private boolean tracking = false;

    public GameDto() {

    }

    public Collection<ArticleDto> getAttachesList() {
        return attachesList;
    }

    public void setAttachesList(Collection<ArticleDto> attachesList) {
        this.attachesList = attachesList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Returns an empty string instead of null. getLongDescription, getPrice, getGooglePlayUrl and
     * getSiteUrl follow the same rule, while getName, the two rating strings and getPlatforms can
     * return null.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription == null ? "" : longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEditorsRating() {
        return editorsRating;
    }

    public void setEditorsRating(String editorsRating) {
        this.editorsRating = editorsRating;
    }

    public String getUsersRating() {
        return usersRating;
    }

    public void setUsersRating(String usersRating) {
        this.usersRating = usersRating;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ArticleDto getForeignArticleDto() {
        return foreignArticleDto;
    }

    public void setForeignArticleDto(ArticleDto foreignArticleDto) {
        this.foreignArticleDto = foreignArticleDto;
    }

    public long getSavedTimestamp() {
        return savedTimestamp;
    }

    public void setSavedTimestamp(long savedTimestamp) {
        this.savedTimestamp = savedTimestamp;
    }

    public String getCurrentLikeState() {
        return currentLikeState;
    }

    public void setCurrentLikeState(String currentLikeState) {
        this.currentLikeState = currentLikeState;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl == null ? "" : googlePlayUrl;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    /**
     * Takes everything after the first "id=" in the store URL. A URL ending in
     * details?id=com.example.game gives com.example.game, and any later query text such as &hl=en
     * stays attached. No match gives an empty string, and so does a null URL, because
     * getGooglePlayUrl never returns null.
     */
    public String getPackageName() {
        String patternString = "id=";
        String result = "";
        int indexPattern = getGooglePlayUrl().indexOf(patternString);
        if (indexPattern != -1) {
            result = getGooglePlayUrl().substring(indexPattern + patternString.length());
        }
        return result;
    }

    public String getSiteUrl() {
        return siteUrl == null ? "" : siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public Collection<ReleaseByRegion> getAttachedReleasesList() {
        return attachedReliasesList;
    }

    public void setAttachedReliasesList(Collection<ReleaseByRegion> attachedReliasesList) {
        this.attachedReliasesList = attachedReliasesList;
    }

    public Collection<Region> getAttachedRegionsList() {
        return attachedRegionsList;
    }

    public void setAttachedRegionsList(Collection<Region> attachedRegionsList) {
        this.attachedRegionsList = attachedRegionsList;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
