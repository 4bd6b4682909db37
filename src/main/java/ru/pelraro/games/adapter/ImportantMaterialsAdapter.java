/*
 * Turns a list of articles into list rows that use a shared row holder and load each article's
 * picture asynchronously. getView reuses recycled rows through the holder kept in the view tag. It
 * hands the holder the current article and the one before it, then starts the image load into the
 * holder's icon view.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.viewholder.ListItemViewHolder;
import ru.pelraro.games.dto.ArticleDto;

public class ImportantMaterialsAdapter extends ArrayAdapter<ArticleDto> {

    /**
     * Static, so every instance shares it. Each constructor overwrites both fields with the same
     * settings.
     */
    private static ImageLoader imageLoader;
    private static DisplayImageOptions options;
    private LayoutInflater layoutInflater;

    public ImportantMaterialsAdapter(Context context, ArrayList<ArticleDto> objects) {
        super(context, R.layout.news_list_item, objects);

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();

        // Shows a placeholder while loading and clears the recycled image first. Caches in memory
        // and on disk, fades in over 300 ms, and stretches to the view's exact size.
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
        ArticleDto article = getItem(position);

        ListItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.news_list_item, null);
            holder = new ListItemViewHolder(convertView, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }

        // The first row has no predecessor, so null is passed. For example, position 3 gets
        // article 2 as its neighbour.
        if (position > 0) {
            ArticleDto item = getItem(position - 1);
            holder.populateForm(article, item);
        } else {
            holder.populateForm(article, null);
        }

        // Runs on every bind, including recycled rows. resetViewBeforeLoading keeps a recycled row
        // from showing the previous picture while the new one loads.
        imageLoader.displayImage(article.getPicture(), holder.getNewsIconView(), options);

        return convertView;
    }
}
