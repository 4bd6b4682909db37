/*
 * Builds a BetaKeyDto from the response's msg and, when a data object exists, its captcha URL; the
 * inherited status check runs only when the message maps to UNKNOWN.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.BetaKeyDto;
import ru.pelraro.games.exception.ServiceException;

public class BetaKeysParser extends StatusParser<BetaKeyDto>{

    @Override
    public BetaKeyDto parse(String response) throws JSONException, ServiceException {
        BetaKeyDto dto = new BetaKeyDto();
        
        JSONObject json = new JSONObject(response);
        // A missing msg is passed to setStatus as the empty string, so the status chosen for it is
        // the one setStatus gives "".
        String msg = json.optString("msg", "");
        
        dto.setStatus(msg);
        
        // unknown message: let the status check report the error
        if (dto.getStatus() == BetaKeyDto.Status.UNKNOWN){
            super.parse(response);
        }else{
            JSONObject data = json.optJSONObject("data");
            if (data != null){
                // A data object without captcha_url still sets the captcha URL, as an empty
                // string.
                String captchaUrl = data.optString("captcha_url", "");
                dto.setCaptchaUrl(captchaUrl);
            }
        }
        
        return dto;
    }

}
