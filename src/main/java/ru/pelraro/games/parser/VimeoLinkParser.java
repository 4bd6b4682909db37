/*
 * Pulls the mobile H.264 stream URL out of a Vimeo player config by walking request, files, h264
 * and mobile in turn.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.VimeoInfo;

public class VimeoLinkParser implements Parser<VimeoInfo> {
    @Override
    public VimeoInfo parse(String response) throws JSONException {

        final VimeoInfo info = new VimeoInfo();
        final JSONObject data = new JSONObject(response);
        // get throws JSONException when a key is missing, and each cast throws ClassCastException
        // when a value is not an object. No other stream is tried as a fallback.
        final JSONObject req = (JSONObject) data.get("request");
        final JSONObject files = (JSONObject) req.get("files");
        final JSONObject h264 = (JSONObject) files.get("h264");
        final JSONObject mobile = (JSONObject) h264.get("mobile");
        info.url = mobile.getString("url");

        return info;
    }
}
