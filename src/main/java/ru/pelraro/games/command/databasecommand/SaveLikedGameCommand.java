/*
 * Writes one liked-game record to the local database with createOrUpdate, which inserts it or
 * replaces the row with the same id. No cache preference is consulted. The result is true whenever
 * the write does not throw, and a SQLException from the DAO reaches the caller.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.LikedGame;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class SaveLikedGameCommand implements Command<Boolean> {

    private LikedGame likedGame;

    public SaveLikedGameCommand(LikedGame likedGame) {
        this.likedGame = likedGame;
    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        Dao<LikedGame, Integer> dao = getDao(context);

        // The object is stored as given; the command sets none of its fields.
        dao.createOrUpdate(likedGame);

        return true;
    }

    private Dao<LikedGame, Integer> getDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getLikedGameDao();
    }

}
