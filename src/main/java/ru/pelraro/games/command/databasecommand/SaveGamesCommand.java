/*
 * Upserts a list of games into the local database when caching is enabled in shared preferences,
 * tagging each game with one game type and a save timestamp. The writes run inside a lock on the
 * class object, so saves from different instances in the process happen one after another.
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
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.SharedPreferencesUtil;

public class SaveGamesCommand implements Command<Boolean> {

    private final ArrayList<GameDto> gamesList;
    /**
     * Stored as the game type of every game in the list, replacing the value each game had.
     */
    private final int type;

    public SaveGamesCommand(ArrayList<GameDto> gamesList, int type) {
        this.gamesList = gamesList;
        this.type = type;
    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        // With caching off nothing is saved and true is returned.
        if (!SharedPreferencesUtil.getCacheEnabled(context)) {
            return true;
        }
        Dao<GameDto, Integer> gameDao = getGamesDao(context);
        // The lists load at once and share games, so one save at a time: createOrUpdate checks and
        // then inserts.
        synchronized (SaveGamesCommand.class) {
            for (GameDto game : gamesList) {
                game.setGameType(type);
                // The timestamp is taken per game, so games in one batch can differ by a few
                // milliseconds.
                game.setSavedTimestamp(System.currentTimeMillis());
                gameDao.createOrUpdate(game);
            }
        }
        return true;
    }

    private Dao<GameDto, Integer> getGamesDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getGamesDao();
    }

}
