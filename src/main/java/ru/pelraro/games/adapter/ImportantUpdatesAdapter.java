/*
 * Shows games in the news row layout, reusing rows through a private holder kept in each view's
 * tag. The holder sets fonts and visibility once, when a row is first inflated. After that,
 * binding only sets the title, the picture and a fixed caption. Images load with the loader and
 * display options held in static fields, which every instance shares and each constructor resets.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.TypefaceUtil;

public class ImportantUpdatesAdapter extends ArrayAdapter<GameDto>{

    private LayoutInflater lInflater;
    /**
     * Static and shared with NewsHolder. Each new adapter rebuilds it with identical settings.
     */
    private static DisplayImageOptions options;
    private static ImageLoader imageLoader;

    public ImportantUpdatesAdapter(Context context, ArrayList<GameDto> objects) {
        super(context, R.layout.news_list_item, objects);

        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.black_placeholder)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder holder;
        if (convertView == null) {
            // Inflating against parent with attach set to false keeps the layout's size parameters
            // without adding the row to the list yet.
            convertView = lInflater.inflate(R.layout.news_list_item, parent, false);
            holder = new NewsHolder(convertView, getContext());
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }

        GameDto game = getItem(position);
        holder.populateForm(game);

        return convertView;
    }

    /**
     * An inner, non-static class so it can reach the outer class's loader and options.
     */
    private class NewsHolder {
        private ImageView newsIconView;
        private TextView titleView;
        private TextView dateView;


        private TextView dateHeaderTextView;
        private TextView typeTextView;

        private Typeface robotoRegular;
        private Typeface robotoLight;

        public NewsHolder(View view, Context ctx) {

            robotoRegular = TypefaceUtil.get(ctx, TypefaceUtil.ROBOTO);
            robotoLight = TypefaceUtil.get(ctx, TypefaceUtil.ROBOTO_LIGHT);

            newsIconView = (ImageView) view.findViewById(R.id.row_news_icon);
            titleView = (TextView) view.findViewById(R.id.row_news_title_text);
            dateView = (TextView) view.findViewById(R.id.row_news_date_text);
            dateHeaderTextView = (TextView) view.findViewById(R.id.row_news_date_header_text);
            typeTextView = (TextView) view.findViewById(R.id.row_news_type_text);

            dateHeaderTextView.setTypeface(robotoRegular);
            titleView.setTypeface(robotoRegular);

            dateView.setTypeface(robotoLight);
            typeTextView.setTypeface(robotoLight);

            // The row layout is shared with news. The date header and type label are hidden for
            // games and never shown again here, so recycled rows keep this state.
            dateHeaderTextView.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            typeTextView.setVisibility(View.GONE);

        }

        public void populateForm(GameDto game) {
            // The name is parsed as HTML, so markup in it is rendered as formatted text.
            titleView.setText(Html.fromHtml(game.getName()));

            // Uses the shared static options, so games get the same placeholder, caching and
            // fade-in as articles.
            imageLoader.displayImage(game.getPicture(), newsIconView, options);

            // The date slot gets a fixed string resource instead of a per-game value.
            dateView.setText(R.string.game_text);
        }
    }

}
