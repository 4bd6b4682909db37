/*
 * Pulls a playback signature, timestamp and preferred quality out of Vimeo response text with
 * regular expressions instead of a JSON parser. Each of the three patterns must match, or a
 * ServiceException with ERROR_CODE_ENTITY_NOT_FOUND is thrown. The quality is then picked from the
 * listed ones in a fixed order of preference.
 */
package ru.pelraro.games.parser;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import ru.pelraro.games.dto.VimeoInfo;
import ru.pelraro.games.exception.ServiceException;

public class VimeoParser implements Parser<VimeoInfo> {

    @Override
    public VimeoInfo parse(String string) throws JSONException, ServiceException {
        VimeoInfo result = new VimeoInfo();

        Matcher matcher;
        Pattern pattern;

        // Only lowercase hex digits match, and only the first occurrence in the text is used.
        pattern = Pattern.compile("\"signature\":\"([0-9a-f]+)\"");
        matcher = pattern.matcher(string);
        if (matcher.find()) {
            result.sig = matcher.group(1);
        } else {
            throw new ServiceException(ServiceException.ERROR_CODE_ENTITY_NOT_FOUND, "");
        }

        pattern = Pattern.compile("\"timestamp\":(\\d+)");
        matcher = pattern.matcher(string);
        if (matcher.find()) {
            result.exp = matcher.group(1);
        } else {
            throw new ServiceException(ServiceException.ERROR_CODE_ENTITY_NOT_FOUND, "");
        }


        Set<String> set = new TreeSet<String>();
        // Captures the array body up to the first closing bracket and requires it to end in a
        // quote. For example, ["hd","sd"] yields hd and sd once the quotes are stripped, while an
        // empty [] does not match and throws.
        pattern = Pattern.compile("\"qualities\":\\[([^\\]]*\")\\]");
        matcher = pattern.matcher(string);
        if (matcher.find()) {
            String[] str = matcher.group(1).split(",");
            for (String s : str) {
                set.add(s.replaceAll("\"", ""));
            }
        } else {
            throw new ServiceException(ServiceException.ERROR_CODE_ENTITY_NOT_FOUND, "");
        }
        // Preference is mobile, then sd, then hd. If none of them is listed, the method returns
        // null instead of throwing.
        if (set.contains("mobile")) {
            result.quality = "mobile";
        } else if (set.contains("sd")){
            result.quality = "sd";
        } else if (set.contains("hd")){
            result.quality = "hd";
        } else {
            result = null;
        }

	    return result;
    }
}
