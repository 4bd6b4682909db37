/*
 * Stores a game together with what hangs off it: its attached articles, regions and regional
 * releases. The game row is upserted first. Then each non-empty attached list is copied into an
 * ArrayList and its elements are upserted; articles go through SaveArticleCommand after being
 * pointed back at this game. There is no cache check here, so the game, regions and releases are
 * written whatever the preference says, while the articles follow SaveArticleCommand's own cache
 * check.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.Region;
import ru.pelraro.games.dto.ReleaseByRegion;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class SaveExtendedGameCommand implements Command<Boolean> {

    private GameDto gameDto;

    public SaveExtendedGameCommand(GameDto gameDto) {
        this.gameDto = gameDto;
    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        Dao<GameDto, Integer> daoGame = getGameDao(context);
        Dao<ReleaseByRegion, Integer> daoReleaseGame = getReleaseDao(context);
        Dao<Region, Integer> daoRegion = getRegionDao(context);
        // The game is saved before its attachments so that they can refer to a stored game.
        gameDto.setSavedTimestamp(System.currentTimeMillis());
        daoGame.createOrUpdate(gameDto);
        if (gameDto.getAttachesList() != null && !gameDto.getAttachesList().isEmpty()) {
            // A game read from the database holds ORMLite collections, so the lists are copied.
            ArrayList<ArticleDto> articlesList = new ArrayList<ArticleDto>(gameDto.getAttachesList());
            // Each article gets this game as its foreign game before saving, so the link is
            // written with the article.
            for (ArticleDto article : articlesList) {
                article.setForeignGameDto(gameDto);
            }
            // A game id of 0 tells SaveArticleCommand to leave the attachedToGame value on each
            // article as it is.
            new SaveArticleCommand(articlesList, 0).execute(context);
        }
        // Null and empty lists are both skipped.
        if (gameDto.getAttachedRegionsList() != null && !gameDto.getAttachedRegionsList().isEmpty()) {
            ArrayList<Region> regionsList = new ArrayList<Region>(gameDto.getAttachedRegionsList());
            for (Region region : regionsList) {
                daoRegion.createOrUpdate(region);
            }
        } if (gameDto.getAttachedReleasesList() != null && !gameDto.getAttachedReleasesList().isEmpty()) {
            ArrayList<ReleaseByRegion> releasesList = new ArrayList<ReleaseByRegion>(gameDto.getAttachedReleasesList());
            for (ReleaseByRegion release : releasesList) {
                daoReleaseGame.createOrUpdate(release);
            }
        }
        return true;
    }

    private Dao<GameDto, Integer> getGameDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getGamesDao();
    }

    private Dao<ReleaseByRegion, Integer> getReleaseDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getReleaseGameDao();
    }

    private Dao<Region, Integer> getRegionDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getRegionsDao();
    }
}
