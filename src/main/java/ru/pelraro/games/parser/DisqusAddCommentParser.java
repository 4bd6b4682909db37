/*
 * Converts the Disqus reply to posting a comment into a CommentDto. It returns null when code is
 * not 0 or when the response object is absent.
 */
package ru.pelraro.games.parser;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.exception.ServiceException;

public class DisqusAddCommentParser implements Parser<CommentDto>{

    @Override
    public CommentDto parse(String response) throws JSONException, ServiceException {
        CommentDto comment = null; 
        
        JSONObject jsonObject = new JSONObject(response);
        // optInt gives 0 for a missing code, so a reply without a code takes the success path.
        if (jsonObject.optInt("code") == 0){
            JSONObject responseObject = jsonObject.optJSONObject("response");
            if (responseObject != null){
                comment = new CommentDto();
                
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern carries no zone, so createdAt is read as GMT; without this line the
                // device's own zone would shift the stored time.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // Replacing T with a space turns a yyyy-MM-ddTHH:mm:ss value into the
                    // pattern's shape; a failed parse only prints the trace and leaves the date
                    // unset.
                    Date commentDate = formatter.parse(responseObject.optString("createdAt").replace("T", " "));
                    comment.setDateAdded(commentDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                if (!responseObject.isNull("author")) {
                    comment.setAuthor(DisqusAuthorParser.parse(responseObject.optJSONObject("author")));
                }
                comment.setRatingSum(responseObject.optInt("points"));
                // Html.fromHtml turns the HTML message into plain text, dropping tags and decoding
                // entities.
                comment.setText(Html.fromHtml(responseObject.optString("message")).toString());
                comment.setId(responseObject.optInt("id"));
            }
        }
        return comment;
    }

}
