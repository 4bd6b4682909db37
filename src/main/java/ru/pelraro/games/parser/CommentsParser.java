/*
 * Reads site comments from the data object into a CommentsWithPager after the inherited status
 * check. Each non-null entry of the comments array becomes a CommentDto with its date, optional
 * author, hidden flag, rating, text and id. The list is set on the result only after the loop has
 * processed every entry.
 */
package ru.pelraro.games.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.CommentsWithPager;
import ru.pelraro.games.exception.ServiceException;

public class CommentsParser extends StatusParser<CommentsWithPager> {

    @Override
    public CommentsWithPager parse(String response) throws JSONException, ServiceException {
        super.parse(response);

        ArrayList<CommentDto> commentsList = new ArrayList<CommentDto>();
        CommentsWithPager result = new CommentsWithPager();

        JSONObject results = new JSONObject(response).getJSONObject("data");

        JSONObject pagerJson = results.optJSONObject("pager");

        JSONArray commentsArray = results.optJSONArray("comments");
        for (int i = 0; i < commentsArray.length(); i++) {
            JSONObject commentJson = commentsArray.getJSONObject(i);
            if (commentJson != null) {
                CommentDto dto = new CommentDto();

                // A new formatter is built for each comment, and no time zone is set, so dates of
                // the form yyyy-MM-dd HH:mm:ss are read in the device's default zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // A missing date_added reaches the formatter as "", which throws
                    // ParseException; the trace is printed, the date stays unset and the comment
                    // is still added.
                    Date commentDate = formatter.parse(commentJson.optString("date_added"));
                    dto.setDateAdded(commentDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                // isNull is true for an absent key as well as for JSON null, so in both cases the
                // author is left unset.
                if (!commentJson.isNull("author")) {
                    dto.setAuthor(AuthorParser.parse(commentJson.optJSONObject("author")));
                }
                dto.setIsHidden(commentJson.optBoolean("is_hidden"));
                dto.setRatingSum(commentJson.optInt("rating_sum"));
                dto.setText(commentJson.optString("text"));
                dto.setId(commentJson.optInt("id"));
                
                commentsList.add(dto);

            }
        }

        result.setCommentsList(commentsList);

        return result;
    }
}
