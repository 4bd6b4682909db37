/*
 * Fetches the Android index feed of hot items, passing the time of the last known update as
 * count_from. A network result is saved together with update data read from the parser. When
 * offline, or when the REST call throws RestClientException, execute returns the cached feed
 * instead.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadHotsCommand;
import ru.pelraro.games.command.databasecommand.SaveHotsCommand;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.HotsParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetHotsCommand extends GetRestCommand<ArrayList<HotsDto>>  {


	/**
	 * count_from is given in seconds.
	 */
	private static final String METHOD = "content/index/?platform=android&pic_size=news&count_from={time}";

	/**
	 * Kept with its concrete type so execute can call getUpdates on the same instance that is
	 * assigned to parser.
	 */
	private HotsParser rootParser; 
	
	public GetHotsCommand(UpdatesDto updates) {
		super(METHOD, false);
		// Milliseconds are divided by 1000, so a timestamp of 1500000 ms becomes "1500"; with no
		// updates, the current time is used.
		if(updates!=null) params.put("time", String.valueOf(updates.getTimestamp()/1000));
		else params.put("time", String.valueOf(System.currentTimeMillis()/1000));
		rootParser = new HotsParser();
		parser = rootParser;
	}

	@Override
	public ArrayList<HotsDto> execute(Context cntx) throws JSONException, ServiceException, UnsupportedEncodingException, InternetConnectionException, TransportException, SQLException {
		ArrayList<HotsDto> hotsRoot;
		if(ConnectivityUtil.checkInternetConnection(cntx))
		{
		    try
		    {
		        hotsRoot = super.execute(cntx); 
		    }
		    catch(RestClientException e)
		    {
		        return loadFromBd(cntx);
		    }
			// getUpdates is read only after super.execute has run with this parser instance.
			SaveHotsCommand saveHots = new SaveHotsCommand(hotsRoot, rootParser.getUpdates());
			saveHots.execute(cntx);
		}
		else
		    hotsRoot = loadFromBd(cntx); 
		return hotsRoot;
	}
	
	private ArrayList<HotsDto> loadFromBd(Context cntx) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException
    {
	    LoadHotsCommand loadHots = new LoadHotsCommand();
	    return loadHots.execute(cntx);
    }

}
