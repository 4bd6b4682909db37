/*
 * Loads the full record of one game, by id or by slug, from the REST service and stores a network
 * result in the game cache. It falls back to the cache when offline or when the REST call throws
 * RestClientException. The cache is read only by id, so a command built from a slug gets nothing
 * from it.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadExtendedGameCommand;
import ru.pelraro.games.command.databasecommand.SaveExtendedGameCommand;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.ExtendedGameParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetExtendetGameCommand extends GetRestCommand<GameDto> {

    private static final String METHOD_ID = "content/game/get_extended/?id={id}";
    private static final String METHOD_SLUG = "content/game/get_extended/?slug={slug}";
    /**
     * Set only by the id constructor; the slug constructor leaves it at 0.
     */
    private int id;
    
    public GetExtendetGameCommand(int id) {
        super(METHOD_ID, true);
        this.id = id;
        params.put("id", String.valueOf(id));
        parser = new ExtendedGameParser();
    }
    
    public GetExtendetGameCommand(String slug) {
        super(METHOD_SLUG, true);
        params.put("slug", slug);
        parser = new ExtendedGameParser();
    }

    @Override
    public GameDto execute(Context cntx) throws JSONException, ServiceException,
            UnsupportedEncodingException, InternetConnectionException,
            TransportException, SQLException {
        GameDto game;
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                game = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // Returns straight from the cache, so nothing is saved on this path.
                return loadFromBd(cntx);
            }
            SaveExtendedGameCommand saveGame = new SaveExtendedGameCommand(game);
            saveGame.execute(cntx);
        }
        else
            game = loadFromBd(cntx);
        return game;
    }
    
    private GameDto loadFromBd(Context cntx) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException
    {
        GameDto game = null;
        // With id 0, as after the slug constructor, the result is null both offline and after a
        // REST failure.
        if(id == 0) return game;
        LoadExtendedGameCommand loadGame = new LoadExtendedGameCommand(id);
        return loadGame.execute(cntx);
    }

}
