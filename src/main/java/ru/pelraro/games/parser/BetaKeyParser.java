/*
 * Turns the response to a beta-key request into one of three outcomes, after the inherited status
 * check has run on the same text.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class BetaKeyParser extends StatusParser<BetaKeyParser.Status>{
    
    private String OK_STATUS = "ok";
    private String NO_KEYS_STATUS = "no_keys_left";
    
    public enum Status{
        DONE,
        ERROR,
        NO_KEYS
    }
    
    @Override
    public BetaKeyParser.Status parse(String response) throws JSONException, ServiceException {
        super.parse(response);
        // The text is parsed again here because the status check's parse result is not kept.
        JSONObject result = new JSONObject(response);
        
        String data = result.getString("status");
        BetaKeyParser.Status status;
        // Only status "ok" can give DONE or NO_KEYS, and msg is then required: "no_keys_left" maps
        // to NO_KEYS and any other message to DONE. Every other status is ERROR.
        if (data.equals(OK_STATUS)){
            String msg = result.getString("msg");
            if (msg.equals(NO_KEYS_STATUS)){
                status = BetaKeyParser.Status.NO_KEYS;
            }else{
                status = BetaKeyParser.Status.DONE;
            }
        }else{
            status = BetaKeyParser.Status.ERROR;
        }
        
        return status;
    }
}
