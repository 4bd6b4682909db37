/*
 * An ORMLite entity that also holds fields kept only in memory. Annotated fields map to columns of
 * "articles". The author and game links store only their ids, and the event and like-state fields
 * are never written. getPartition derives the stored section from article, and getArticleStr maps
 * list keys to API entity names. equals and hashCode use id alone, so two copies of one item with
 * different fields count as the same item in sets and maps.
 */
package ru.pelraro.games.dto;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.games.R;

/**
 * A news item, article, video, knowledge-base entry or calendar event. Articles are cached in table
 * "articles"; events are only held in memory. article is the item's kind ("news", "video" or the
 * server alias such as "review"); type is set only for events. Two items are equal when their ids
 * are.
 */
@DatabaseTable(tableName = "articles")
public class ArticleDto implements Serializable {

    /**
     * Column names used as constants so that queries and the annotations below name the same
     * columns; renaming a column means changing the constant, not the field.
     */
    public static final String ID = "id";
    public static final String SLUG = "slug";
    public static final String PUBLISH_DATE = "publish_date";
    public static final String PARTITION = "partition";
    public static final String ATTACHED_TO_GAME = "attached_to_game";
    public static final String READ_LATER = "read_later";
    public static final String SAVED_TIMESTAMP = "saved_timestamp";

    /**
     * The server id is the primary key, so saving an item again replaces its row.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String text;

    /**
     * The item's kind, from which getPartition and getExtendedArticle are both derived.
     */
    @DatabaseField
    private String article;

    /**
     * Derived from article by getPartition; stored so lists can be read back per section.
     */
    @DatabaseField(columnName = PARTITION, useGetSet = true)
    private String partition;

    @DatabaseField(columnName = SLUG)
    private String slug;

    @DatabaseField
    private String picture;

    @DatabaseField(columnName = "site_url")
    private String siteUrl;

    @DatabaseField(columnName = "video_url")
    private String videoUrl;

    @DatabaseField
    private String rating;

    /**
     * Stored as a Date in the PUBLISH_DATE column, so lists can be ordered by it.
     */
    @DatabaseField(columnName = PUBLISH_DATE)
    private Date publishDate;

    @DatabaseField(columnName = "is_ugs")
    private boolean isUgs;

    @DatabaseField
    private int likes;

    @DatabaseField(columnName = "dislikes_count")
    private int dislikesCount;

    @DatabaseField(columnName = "comments_count")
    private long commentsCount;

    @DatabaseField(columnName = "disable_comments")
    private boolean disableComents;

    /**
     * The Disqus comment-thread settings, stored with the item so a cached article carries them.
     */
    @DatabaseField(columnName = "disqus_api_key")
    private String disqusApikey;

    @DatabaseField(columnName = "disqus_identifier")
    private String disqusIdentifier;

    @DatabaseField(columnName = "disqus_shortname")
    private String disqusShortname;

    @DatabaseField(columnName = "disqus_remote_auth")
    private String disqusRemoteAuth;

    /**
     * ExtendedArticleActivity changes this only after the server reports success, so the flag
     * follows the server's list.
     */
    @DatabaseField(columnName = READ_LATER)
    private boolean isReadLater;

    /**
     * Id of the game whose article list this item was saved for, 0 for none.
     */
    @DatabaseField(columnName = ATTACHED_TO_GAME)
    private int attachedToGame;

    @DatabaseField(columnName = SAVED_TIMESTAMP)
    private long savedTimestamp;

    /**
     * Only the author's id is stored here; readers refresh the author from its own table.
     */
    @DatabaseField(foreign = true)
    private AuthorDto author;

    /**
     * The game this item is attached to when saved with a game; GameDto's attached articles read
     * this column.
     */
    @DatabaseField(columnName = GameDto.GAME_DTO_ID, foreign = true)
    private GameDto foreignGameDto;

    /**
     * Games of an extended article. Read from the database it is a lazy collection of the games
     * whose article link points at this row.
     */
    @ForeignCollectionField
    private Collection<GameDto> attachedGames;

    // Event fields, not stored.
    private String type;
    /**
     * The event's game id, kept in memory only like the other event fields.
     */
    private int gameId;
    /**
     * Event dates and their display texts, none of them stored in the table.
     */
    private Date date;
    private Date startDate;
    private Date endDate;
    private String dateText;
    private String releaseText;

    /**
     * "like", "dislike" or "neutral" as last reported by the server or the liked-articles table.
     * Not stored.
     */
    private String currentLikeState;

    /**
     * Maps an event type to its label, building a new map on each call. An unknown type gives null.
     */
    public static HashMap<String, String> getTranslateMap(final Context context) {
        // The double-brace initializer creates an anonymous HashMap subclass that holds a
        // reference to context. For example, "beta" maps to the text of event_beta_text.
        return new HashMap<String, String>() {{
            put("release", context.getString(R.string.event_release_text));
            put("beta", context.getString(R.string.event_beta_text));
            put("exhibition", context.getString(R.string.event_exhibition_text));
        }};
    }

    /**
     * Maps a list key or alias to the entity name used in API paths: "developers", "publishers" and
     * "localizers" give "company", "platforms" gives "platform", "concepts" gives "concept", and any
     * other key is returned as it is, e.g. "review" stays "review".
     */
    public static String getArticleStr(String article) {
        // Literal-first equals makes a null key safe: null matches no case and is returned as
        // null.
        if ("developers".equals(article) || "publishers".equals(article) || "localizers".equals(article)) {
            return "company";
        } else if ("platforms".equals(article)) {
            return "platform";
        } else if ("concepts".equals(article)) {
            return "concept";
        }
        return article;
    }

    /**
     * The path segment of this item's entity in content/{segment}/... requests.
     */
    public String getExtendedArticle() {
        // With article "publishers" this gives "company"; with null it gives null.
        return getArticleStr(article);
    }

    /**
     * The section the item is listed in: "news", "video", "articles" for review, preview, feat and
     * secret, and "base" for every other kind (knowledge-base entries).
     */
    public String getPartition() {
        // Traced examples: "feat" gives "articles", "video" gives "video", "concepts" gives
        // "base", and null also gives "base" because no literal equals null.
        if ("news".equals(article) || "video".equals(article)) {
            return article;
        } else if ("review".equals(article) || "preview".equals(article) || "feat".equals(article)
                || "secret".equals(article)) {
            return "articles";
        }
        return "base";
    }

    /**
     * Only ORMLite calls this; the stored value is always the one derived from article.
     */
    public void setPartition(String partition) {
        this.partition = partition;
    }

    /**
     * Only calendar events have a type.
     */
    public boolean isEvent() {
        // getType never returns null, so this never throws. An item with type "beta" is an event;
        // an item whose type was never set is not.
        return !"".equals(getType());
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Null for an item whose publish date was never set.
     */
    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public boolean getIsUgs() {
        return isUgs;
    }

    public void setIsUgs(boolean isUgs) {
        this.isUgs = isUgs;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikesCount() {
        return dislikesCount;
    }

    public void setDislikesCount(int dislikesCount) {
        this.dislikesCount = dislikesCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDisableComents(boolean disableComents) {
        this.disableComents = disableComents;
    }

    public String getDisqusApikey() {
        return disqusApikey;
    }

    public void setDisqusApikey(String disqusApikey) {
        this.disqusApikey = disqusApikey;
    }

    public String getDisqusIdentifier() {
        return disqusIdentifier;
    }

    public void setDisqusIdentifier(String disqusIdentifier) {
        this.disqusIdentifier = disqusIdentifier;
    }

    public String getDisqusShortname() {
        return disqusShortname;
    }

    public void setDisqusShortname(String disqusShortname) {
        this.disqusShortname = disqusShortname;
    }

    public String getDisqusRemoteAuth() {
        return disqusRemoteAuth;
    }

    public void setDisqusRemoteAuth(String disqusRemoteAuth) {
        this.disqusRemoteAuth = disqusRemoteAuth;
    }

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setIsReadLater(boolean isReadLater) {
        this.isReadLater = isReadLater;
    }

    public void setAttachedToGame(int attachedToGame) {
        this.attachedToGame = attachedToGame;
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

    /**
     * Only the game's id is written to the GAME_DTO_ID column when the item is saved.
     */
    public void setForeignGameDto(GameDto foreignGameDto) {
        this.foreignGameDto = foreignGameDto;
    }

    public Collection<GameDto> getAttachedGames() {
        return attachedGames;
    }

    /**
     * Replaces whatever collection is held, including the lazy one a database read puts here.
     */
    public void setAttachedGames(Collection<GameDto> attachedGames) {
        this.attachedGames = attachedGames;
    }

    /**
     * Null reads as "", so every non-event item has the empty type.
     */
    public String getType() {
        // Turns null into "", which is what isEvent compares against.
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getReleaseText() {
        return releaseText;
    }

    public void setReleaseText(String releaseText) {
        this.releaseText = releaseText;
    }

    public String getCurrentLikeState() {
        return currentLikeState;
    }

    /**
     * Not stored, so an item read back from the table starts with null until this is set.
     */
    public void setCurrentLikeState(String currentLikeState) {
        this.currentLikeState = currentLikeState;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so an item from the database equals the one from the network with the
        // same id even if other fields differ. instanceof makes null give false and lets
        // subclasses compare equal.
        return o instanceof ArticleDto && ((ArticleDto) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id itself so that equal items, which share an id, always share a hash.
        return id;
    }
}
