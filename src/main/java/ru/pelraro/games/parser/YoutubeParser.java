/*
 * Maps each quality label to a playable URL from a form-encoded video info response. It finds the
 * url_encoded_fmt_stream_map parameter, decodes it, splits it into one stream per comma and reads
 * each stream's own parameters. Streams with both quality and url are kept, with the signature
 * appended when sig is present. Stereo 3D streams are dropped. A later stream with the same
 * quality replaces the earlier one.
 */
package ru.pelraro.games.parser;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.SLog;

/**
 * Wrapper class for methods to parse trailer urls from youtube.
 */
public class YoutubeParser implements Parser<HashMap<String, String>> {

    @Override
    public HashMap<String, String> parse(String response) throws JSONException, ServiceException {
        SLog.d("DEBUG", response);
        HashMap<String, String> result = new HashMap<String, String>();

        // Stays empty when the parameter is absent. The empty string then splits into one part
        // with no '=', so the result is an empty map.
        String urlEncodedFmtStreamMap = "";
        String[] params = response.split("&");
        for (int i = 0; i < params.length; i++) {
            // Limit -1 keeps a trailing empty value, so "url_encoded_fmt_stream_map=" gives an
            // empty param[1] instead of an index error.
            String[] param = params[i].split("=", -1);
            if (param[0].equals("url_encoded_fmt_stream_map")) {
                urlEncodedFmtStreamMap = param[1];
                break;
            }
        }

        // Decoding turns the encoded commas and ampersands into real separators. URLDecoder.decode
        // without a charset uses the platform default encoding.
        urlEncodedFmtStreamMap = URLDecoder.decode(urlEncodedFmtStreamMap);
        String[] videos = urlEncodedFmtStreamMap.split(",");
        for (int j = 0; j < videos.length; j++) {

            params = videos[j].split("&");
            String url = null;
            String quality = null;
            String signature = null;
            String stereo3d = null;

            for (int i = 0; i < params.length; i++) {

                // Splits at the first '=', so a value may itself contain '='. A part without one
                // (as the empty list gives) names nothing.
                int index = params[i].indexOf("=");
                if (index == -1) {
                    continue;
                }
                String paramName = params[i].substring(0, index);
                String paramValue = params[i].substring(index + 1, params[i].length());

                SLog.d("DEBUG_YOUTUBE", "paramName:" + paramName);

                if (paramName.equals("quality")) {
                    SLog.d("DEBUG_YOUTUBE", "paramValue:" + paramValue);
                    quality = paramValue;
                } else if (paramName.equals("url")) {
                    SLog.d("DEBUG_YOUTUBE", "paramValue:" + paramValue);
                    url = paramValue;
                } else if (paramName.equals("sig")) {
                    SLog.d("DEBUG_YOUTUBE", "paramValue:" + paramValue);
                    signature = paramValue;
                } else if (paramName.equals("stereo3d")) {
                    SLog.d("DEBUG_YOUTUBE", "paramValue:" + paramValue);
                    // Only the key's presence matters here; its value is ignored.
                    stereo3d = "stereo3d";
                }
            }

            // Example: the parts quality=hd720, url=A and sig=S store hd720 mapped to decoded A
            // followed by "&signature=S". Without sig, only decoded A is stored.
            if (quality != null && url != null
                    && signature != null) {
                SLog.d("DEBUG_YOUTUBE", "quality != null && url != null && signature != null");
                if (stereo3d == null) {
                    SLog.d("DEBUG_YOUTUBE", "stereo3d:" + stereo3d);
                    SLog.d("DEBUG_YOUTUBE", "put");
                    result.put(quality,
                            URLDecoder.decode(url) + "&signature=" + signature);
                }
            } else if (quality != null && url != null
                    && signature == null) {
                SLog.d("DEBUG_YOUTUBE", "quality != null && url != null && signature == null");
                if (stereo3d == null) {
                    SLog.d("DEBUG_YOUTUBE", "stereo3d:" + stereo3d);
                    SLog.d("DEBUG_YOUTUBE", "put");
                    result.put(quality, URLDecoder.decode(url));
                }
            }
        }

        // Only logs each stored pair and leaves the result unchanged.
        Set<String> keys = result.keySet();
        for (String key : keys) {
            SLog.d("DEBUG_YOUTUBE", "key:" + key + " url:" + result.get(key));
        }

        return result;
    }
}
