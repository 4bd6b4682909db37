/*
 * Fetches the list of popular games with small pictures and keeps a copy in the game cache under
 * GameDto.TYPE_POPULAR. A network result is saved before it is returned. A RestClientException or
 * a missing connection makes execute read the cached popular list instead.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadGamesPlayListCommand;
import ru.pelraro.games.command.databasecommand.SaveGamesCommand;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.GameListParser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetPopularListCommand extends GetRestCommand<ArrayList<GameDto>>{
    
    public GetPopularListCommand() {
        // not_mobile=1 is fixed in the path; only pic_size is filled from params.
        super("content/games/popular/?pic_size={pic_size}&not_mobile=1", false);
        params.put("pic_size",  PictureSizeUtil.getSmallSize());
        parser = new GameListParser();
    }

    @Override
    public ArrayList<GameDto> execute(Context cntx) throws JSONException, ServiceException, UnsupportedEncodingException, InternetConnectionException, TransportException, SQLException{
        // Starts null; each branch below either assigns it or returns.
        ArrayList<GameDto> gamesList = null;
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                gamesList = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // The cached list is returned directly, skipping the save.
                return loadFromBD(cntx);
            }
            // category 1: popular games
            SaveGamesCommand saveGames = new SaveGamesCommand(gamesList, GameDto.TYPE_POPULAR);
            saveGames.execute(cntx);
        }
        else
            gamesList = loadFromBD(cntx);
        return gamesList;
    }
    
    private ArrayList<GameDto> loadFromBD(Context cntx) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException
    {
        // Reads games stored under TYPE_POPULAR, the same type the save uses.
        LoadGamesPlayListCommand loadGames = new LoadGamesPlayListCommand(GameDto.TYPE_POPULAR);
        return loadGames.execute(cntx);
    }
}
