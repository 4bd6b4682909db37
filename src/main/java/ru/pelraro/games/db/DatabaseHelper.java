/*
 * Manages the app's SQLite database through OrmLite. It creates one table per DTO class, rebuilds
 * them all when the version changes, can empty them all, and hands out a cached DAO for each.
 * onUpgrade drops every table and then calls onCreate, so any version bump discards all stored
 * rows. SQLExceptions during create, drop or clear are printed and not rethrown. When one is
 * thrown, the remaining tables in that method are skipped.
 */
package ru.pelraro.games.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.ExtendedArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.LikedArticle;
import ru.pelraro.games.dto.LikedComment;
import ru.pelraro.games.dto.LikedGame;
import ru.pelraro.games.dto.Region;
import ru.pelraro.games.dto.ReleaseByRegion;
import ru.pelraro.games.dto.UpdatesDto;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "Games.MailRu.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing databases, which wipes
     * and recreates every table.
     */
    private static final int DATABASE_VERSION = 37;

    // the DAO object we use to access the Liked Comments table
    Dao<LikedComment, Integer> likedCommentDao = null;

    /**
     * Each DAO field starts null and is filled by the first call to its getter. Later calls return
     * that same instance.
     */
    Dao<HotsDto, Integer> hotsDao = null;
    Dao<UpdatesDto, Integer> updateDao = null;

    Dao<LikedArticle, Integer> likedArticleDao = null;

    Dao<ArticleDto, Integer> articlesDao = null;
    Dao<ExtendedArticleDto, Integer> extendedArticlesDao = null;

    Dao<GameDto, Integer> gamesDao = null;
    Dao<LikedGame, Integer> likedGameDao = null;
    Dao<ReleaseByRegion, Integer> releasesDao = null;
    Dao<Region, Integer> regionsDao = null;

    Dao<AuthorDto, Integer> authorsDao = null;

    Dao<CommentDto, Integer> commentsDao = null;

    /**
     * Passes a null cursor factory, so SQLite's default cursors are used.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by the framework when the database file is first created. Tables are created in the
     * listed order. If one createTable call throws, the calls after it are skipped and the error
     * is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LikedComment.class);
            TableUtils.createTable(connectionSource, LikedArticle.class);
            TableUtils.createTable(connectionSource, LikedGame.class);
            TableUtils.createTable(connectionSource, HotsDto.class);
            TableUtils.createTable(connectionSource, ArticleDto.class);
            TableUtils.createTable(connectionSource, ExtendedArticleDto.class);
            TableUtils.createTable(connectionSource, GameDto.class);
            TableUtils.createTable(connectionSource, AuthorDto.class);
            TableUtils.createTable(connectionSource, CommentDto.class);
            TableUtils.createTable(connectionSource, ReleaseByRegion.class);
            TableUtils.createTable(connectionSource, Region.class);
            TableUtils.createTable(connectionSource, UpdatesDto.class);


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * oldVersion and newVersion are ignored: any upgrade, for example 36 to 37, drops all twelve
     * tables and rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag tells OrmLite to ignore errors from each drop, such as a table that
            // does not exist yet.
            TableUtils.dropTable(connectionSource, LikedComment.class, true);
            TableUtils.dropTable(connectionSource, LikedArticle.class, true);
            TableUtils.dropTable(connectionSource, LikedGame.class, true);
            TableUtils.dropTable(connectionSource, HotsDto.class, true);
            TableUtils.dropTable(connectionSource, ArticleDto.class, true);
            TableUtils
                    .dropTable(connectionSource, ExtendedArticleDto.class, true);
            TableUtils.dropTable(connectionSource, GameDto.class, true);
            TableUtils.dropTable(connectionSource, AuthorDto.class, true);
            TableUtils.dropTable(connectionSource, CommentDto.class, true);
            TableUtils.dropTable(connectionSource, Region.class, true);
            TableUtils.dropTable(connectionSource, ReleaseByRegion.class, true);
            TableUtils.dropTable(connectionSource, UpdatesDto.class, true);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so tables are recreated even when a drop threw partway through.
        onCreate(sqliteDatabase, connectionSource);
    }

    /**
     * Deletes every row from the same twelve tables but keeps their schema. Unlike the two
     * callbacks above, it takes its connection source from the helper itself.
     */
    public void clearDataBase() {
        ConnectionSource connectionSource = this.getConnectionSource();
        try {
            TableUtils.clearTable(connectionSource, LikedComment.class);
            TableUtils.clearTable(connectionSource, LikedArticle.class);
            TableUtils.clearTable(connectionSource, LikedGame.class);
            TableUtils.clearTable(connectionSource, HotsDto.class);
            TableUtils.clearTable(connectionSource, ArticleDto.class);
            TableUtils.clearTable(connectionSource, ExtendedArticleDto.class);
            TableUtils.clearTable(connectionSource, GameDto.class);
            TableUtils.clearTable(connectionSource, AuthorDto.class);
            TableUtils.clearTable(connectionSource, CommentDto.class);
            TableUtils.clearTable(connectionSource, Region.class);
            TableUtils.clearTable(connectionSource, ReleaseByRegion.class);
            TableUtils.clearTable(connectionSource, UpdatesDto.class);


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the DAO from the inherited connectionSource on the first request and caches it in the
     * field. SQLException can therefore come only from that first, creating call. Every getter
     * below follows the same pattern.
     */
    public Dao<LikedComment, Integer> getLikedCommentDao() throws SQLException {
        if (likedCommentDao == null) {
            likedCommentDao = DaoManager.createDao(connectionSource,
                    LikedComment.class);
        }
        return likedCommentDao;
    }

    public Dao<HotsDto, Integer> getHotsDao() throws SQLException {
        if (hotsDao == null) {
            hotsDao = DaoManager.createDao(connectionSource, HotsDto.class);
        }
        return hotsDao;
    }

    /**
     * Returns the DAO for UpdatesDto, held in updateDao.
     */
    public Dao<UpdatesDto, Integer> getUpdateDao() throws SQLException {
        if (updateDao == null) {
            updateDao = DaoManager.createDao(connectionSource, UpdatesDto.class);
        }
        return updateDao;
    }

    public Dao<LikedArticle, Integer> getLikedArticleDao() throws SQLException {
        if (likedArticleDao == null) {
            likedArticleDao = DaoManager.createDao(connectionSource,
                    LikedArticle.class);
        }
        return likedArticleDao;
    }

    public Dao<ArticleDto, Integer> getArticleDao() throws SQLException {
        if (articlesDao == null) {
            articlesDao = DaoManager.createDao(connectionSource,
                    ArticleDto.class);
        }
        return articlesDao;
    }

    public Dao<ExtendedArticleDto, Integer> getExtendedArticleDao()
            throws SQLException {
        if (extendedArticlesDao == null) {
            extendedArticlesDao = DaoManager.createDao(connectionSource,
                    ExtendedArticleDto.class);
        }
        return extendedArticlesDao;
    }

    public Dao<GameDto, Integer> getGamesDao() throws SQLException {
        if (gamesDao == null) {
            gamesDao = DaoManager.createDao(connectionSource, GameDto.class);
        }
        return gamesDao;
    }

    public Dao<AuthorDto, Integer> getAuthorsDao() throws SQLException {
        if (authorsDao == null) {
            authorsDao = DaoManager.createDao(connectionSource, AuthorDto.class);
        }
        return authorsDao;
    }

    public Dao<LikedGame, Integer> getLikedGameDao() throws SQLException {
        if (likedGameDao == null) {
            likedGameDao = DaoManager.createDao(connectionSource,
                    LikedGame.class);
        }
        return likedGameDao;
    }

    /**
     * The method name differs from its field and entity: it returns the DAO for ReleaseByRegion
     * rows.
     */
    public Dao<ReleaseByRegion, Integer> getReleaseGameDao() throws SQLException {
        if (releasesDao == null) {
            releasesDao = DaoManager.createDao(connectionSource,
                    ReleaseByRegion.class);
        }
        return releasesDao;
    }

    public Dao<Region, Integer> getRegionsDao() throws SQLException {
        if (regionsDao == null) {
            regionsDao = DaoManager.createDao(connectionSource,
                    Region.class);
        }
        return regionsDao;
    }

    public Dao<CommentDto, Integer> getCommentsDao() throws SQLException {
        if (commentsDao == null) {
            commentsDao = DaoManager.createDao(connectionSource,
                    CommentDto.class);
        }
        return commentsDao;
    }

}
