/*
 * Saves a list of hot entries and folds an optional update record into the database's single
 * update row. Every hot entry gets a save timestamp and is upserted by id, with no cache
 * preference check. If an update is present and filled, it is added through incr onto the row
 * stored under UpdatesDto.DEFAULT_ID, and that row is written back.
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
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class SaveHotsCommand implements Command<Boolean> {
    private ArrayList<HotsDto> hotsList;
    private UpdatesDto update;


    public SaveHotsCommand(ArrayList<HotsDto> hotsList, UpdatesDto update) {
        this.hotsList = hotsList;
        this.update = update;

    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        Dao<HotsDto, Integer> dao = getDao(context);
        //save info to db
        for (HotsDto h : hotsList) {
            h.setSaveTimestamp(System.currentTimeMillis());
            dao.createOrUpdate(h);
        }

        // A null update, or one whose isFilled returns false, leaves the update table untouched.
        if (update != null && update.isFilled()) {
            Dao<UpdatesDto, Integer> updateDao = getUpdateDao(context);
            try {
            // ORMLite's queryForId returns null when no row has this id; incr then throws and the
            // catch path runs.
            UpdatesDto result = updateDao.queryForId(UpdatesDto.DEFAULT_ID);
                result.incr(update);
                updateDao.createOrUpdate(result);
            } catch (Exception e) {
                // When there is no stored row to add to, or anything fails while reading or
                // merging, the incoming update is written as it stands.
                updateDao.createOrUpdate(update);
            }
        }
        return true;
    }

    private Dao<HotsDto, Integer> getDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getHotsDao();
    }

    private Dao<UpdatesDto, Integer> getUpdateDao(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper.getUpdateDao();
    }
}
