/*
 * Binds one article row: title, a type label with an author suffix, a date line and an optional
 * day header above the row. The constructor looks up the five child views once, loads the two
 * type-name maps and sets the fonts. populateForm then fills the views for each item, calling
 * setTypeText and one of the two day comparisons against the row above to decide whether this row
 * starts a new day group.
 */
package ru.pelraro.games.adapter.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.TypefaceUtil;

public class ListItemViewHolder {

    private TextView titleView;
    private TextView dateView;
    private ImageView newsIconView;
    private TextView dateHeaderTextView;
    private TextView typeTextView;

    /**
     * Both formatters use the default locale, so month and weekday names follow the device
     * language; the short one swaps the time for the weekday name.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat shortFormatter;

    private Typeface robotoRegular;
    private Typeface robotoLight;
    private Context ctx;

    /**
     * Used by setTypeText: the first map is keyed by the article type, the second by getArticle
     * when the type is empty.
     */
    private final HashMap<String, String> articleTransliteHashMap;
    private final HashMap<String, String> transliteHashMap;

    public ListItemViewHolder(View rootView, Context context) {
        ctx = context;

        articleTransliteHashMap = ArticleDto.getTranslateMap(context);
        transliteHashMap = SearchItemDto.getTransliteHashMap(context);

        robotoRegular = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
        robotoLight = TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT);

        formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm");
        shortFormatter = new SimpleDateFormat("d MMMM yyyy, EEEE");

        newsIconView = (ImageView) rootView.findViewById(R.id.row_news_icon);

        dateView = (TextView) rootView.findViewById(R.id.row_news_date_text);
        titleView = (TextView) rootView.findViewById(R.id.row_news_title_text);
        dateHeaderTextView = (TextView) rootView.findViewById(R.id.row_news_date_header_text);
        typeTextView = (TextView) rootView.findViewById(R.id.row_news_type_text);

        dateHeaderTextView.setTypeface(robotoRegular);
        titleView.setTypeface(robotoRegular);
        dateView.setTypeface(robotoLight);
        typeTextView.setTypeface(robotoLight);
    }

    public ImageView getNewsIconView() {
        return newsIconView;
    }

    /**
     * nextArticle is the row above, as both adapters pass it, or null for the first row, in which
     * case the header is always shown. Items with an empty type are dated by publish date and
     * compared with dateIsSmaller. All others show their release text and are compared by getDate
     * with dateIsBigger.
     */
    public void populateForm(ArticleDto article, ArticleDto nextArticle) {

        titleView.setText(article.getName());

        setTypeText(article);

        // Equal calendar days hide the header, so only the first row of each day shows it.
        // Visibility is set in both branches because these views may still hold the state of an
        // earlier binding.
        if (article.getType().equals("")) {
            dateView.setText(formatter.format(article.getPublishDate()));

            if (nextArticle == null || dateIsSmaller(article.getPublishDate(), nextArticle.getPublishDate())) {
                dateHeaderTextView.setText(shortFormatter.format(article.getPublishDate()));
                dateHeaderTextView.setVisibility(View.VISIBLE);
            } else {
                dateHeaderTextView.setVisibility(View.GONE);
            }

        } else {
            dateView.setText(article.getReleaseText());

            // Example: if this item falls on the day after the row above, dateIsBigger returns
            // true and the header shows this item's day; the same or an earlier day hides it.
            if (nextArticle == null || dateIsBigger(article.getDate(), nextArticle.getDate())) {
                dateHeaderTextView.setText(shortFormatter.format(article.getDate()));
                dateHeaderTextView.setVisibility(View.VISIBLE);
            } else {
                dateHeaderTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label source is chosen by the same empty-type test as populateForm. A key absent from
     * the map gives null, which String.format writes as the text null.
     */
    private void setTypeText(ArticleDto article) {
        final String type;
        if (article.getType().equals("")) {
            type = transliteHashMap.get(article.getArticle());
        } else {
            type = articleTransliteHashMap.get(article.getType());
        }

        if (article.isEvent()) {
            typeTextView.setText(type);
        } else if (article.getIsUgs()) {
            typeTextView.setText(String.format("%s (%s)", type, ctx.getString(R.string.article_author_user)));
        } else {
            final String value = String.format("%s (%s)", type, ctx.getString(R.string.article_author_editor));
            Spannable spannable = new SpannableString(value);
            // indexOf finds the first parenthesis, so only the author word is coloured: "Review
            // (xy)" gives begin 8 and end 10, colouring "xy" but not the brackets.
            int begin = value.indexOf('(') + 1;
            int end = value.indexOf(')');
            spannable.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.article_author_editor)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            typeTextView.setText(spannable);
        }
    }

    /**
     * Only year, month and day of month are read, so the time of day never affects the result.
     * The year decides first, then the month, then the day.
     */
    private boolean dateIsSmaller(Date firstDate, Date secondDate) {
        Calendar calFirstDate = Calendar.getInstance();
        calFirstDate.setTime(firstDate);
        int firstDateYear = calFirstDate.get(Calendar.YEAR);
        int firstDateMonth = calFirstDate.get(Calendar.MONTH);
        int firstDateDay = calFirstDate.get(Calendar.DAY_OF_MONTH);

        Calendar calSecondDate = Calendar.getInstance();
        calSecondDate.setTime(secondDate);
        int secondDateYear = calSecondDate.get(Calendar.YEAR);
        int secondDateMonth = calSecondDate.get(Calendar.MONTH);
        int secondDateDay = calSecondDate.get(Calendar.DAY_OF_MONTH);

        return firstDateYear < secondDateYear || firstDateYear == secondDateYear && (firstDateMonth < secondDateMonth
                || firstDateMonth == secondDateMonth && firstDateDay < secondDateDay);
    }

    /**
     * Mirror of dateIsSmaller: true only when firstDate's calendar day, in the default time zone,
     * is strictly later; the same day returns false.
     */
    private boolean dateIsBigger(Date firstDate, Date secondDate) {
        Calendar calFirstDate = Calendar.getInstance();
        calFirstDate.setTime(firstDate);
        int firstDateYear = calFirstDate.get(Calendar.YEAR);
        int firstDateMonth = calFirstDate.get(Calendar.MONTH);
        int firstDateDay = calFirstDate.get(Calendar.DAY_OF_MONTH);

        Calendar calSecondDate = Calendar.getInstance();
        calSecondDate.setTime(secondDate);
        int secondDateYear = calSecondDate.get(Calendar.YEAR);
        int secondDateMonth = calSecondDate.get(Calendar.MONTH);
        int secondDateDay = calSecondDate.get(Calendar.DAY_OF_MONTH);

        return firstDateYear > secondDateYear || firstDateYear == secondDateYear && (firstDateMonth > secondDateMonth
                || firstDateMonth == secondDateMonth && firstDateDay > secondDateDay);
    }
}
