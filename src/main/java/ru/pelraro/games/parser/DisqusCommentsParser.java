/*
 * Reads one page of Disqus comments into a CommentsWithPager, along with the cursor's next and
 * prev values for paging. Each non-null entry of the response array becomes a CommentDto. Dates
 * are read as GMT, authors go through DisqusAuthorParser and messages are turned from HTML into
 * plain text. No status check runs here.
 */
package ru.pelraro.games.parser;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.CommentsWithPager;
import ru.pelraro.games.exception.ServiceException;

public class DisqusCommentsParser implements Parser<CommentsWithPager>{

    @Override
    public CommentsWithPager parse(String response) throws JSONException, ServiceException {
        ArrayList<CommentDto> commentsList = new ArrayList<CommentDto>();
        CommentsWithPager result = new CommentsWithPager();

        JSONObject jsonObject = new JSONObject(response);
        JSONObject cursor = jsonObject.optJSONObject("cursor");
        // A missing next or prev is stored as the empty string.
        result.setNext(cursor.optString("next"));
        result.setPrev(cursor.optString("prev"));
        
        JSONArray commentsArray = jsonObject.optJSONArray("response");
        for (int i = 0; i < commentsArray.length(); i++) {
            JSONObject commentJson = commentsArray.getJSONObject(i);
            if (commentJson != null) {
                CommentDto dto = new CommentDto();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern reads no zone, so the formatter is fixed to GMT; otherwise the
                // device's default zone would apply to every comment time.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // After T becomes a space, the value fits yyyy-MM-dd HH:mm:ss. A missing or
                    // malformed createdAt throws ParseException, which leaves the date unset, and
                    // the comment is still kept.
                    Date commentDate = formatter.parse(commentJson.optString("createdAt").replace("T", " "));
                    dto.setDateAdded(commentDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                if (!commentJson.isNull("author")) {
                    dto.setAuthor(DisqusAuthorParser.parse(commentJson.optJSONObject("author")));
                }
                // points and id fall back to 0 when missing or not numeric.
                dto.setRatingSum(commentJson.optInt("points"));
                dto.setText(Html.fromHtml(commentJson.optString("message")).toString());
                dto.setId(commentJson.optInt("id"));
                
                commentsList.add(dto);
            }
        }
        result.setCommentsList(commentsList);
        
        return result;
    }

}
