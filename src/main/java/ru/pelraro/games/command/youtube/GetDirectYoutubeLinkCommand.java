/*
 * Sets up the shared video-info request for YouTube: the constructor fills the inherited link from
 * a resource template with the video id and installs a YoutubeParser, so execute yields a HashMap.
 */
package ru.pelraro.games.command.youtube;

import android.content.Context;

import java.util.HashMap;

import ru.pelraro.games.R;
import ru.pelraro.games.parser.YoutubeParser;

public class GetDirectYoutubeLinkCommand extends GetVideoInfoCommand<HashMap<String, String>> {

    public GetDirectYoutubeLinkCommand(String id, Context context) {
        link = getLinkVideo(id, context);
        parser = new YoutubeParser();
    }

    private String getLinkVideo(String id, Context context) {
        return context.getString(R.string.root_youtube_url, id);
    }


}
