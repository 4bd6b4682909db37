/*
 * List adapter that shows games with a picture, an HTML title and a tracking toggle. Row views are
 * recycled through a NewsHolder kept in each view's tag. populateForm binds a GameDto, loads its
 * picture through Universal Image Loader, and sets click handlers. The toggle flips the game's
 * tracking flag in place and reports it to OnTrackingListener, and row taps are reported too. The
 * title colour shows tracking state and is refreshed by notifyDataSetChanged after each toggle.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.TypefaceUtil;

public class TrackingAdapter extends ArrayAdapter<GameDto> {

    private LayoutInflater lInflater;
    private View.OnClickListener onClickListener;
    private OnTrackingListener listener;
    private int colorEnable;
    private int colorDisable;
    /**
     * Static and shared by all instances; each constructor reassigns it, along with options.
     */
    private static ImageLoader imageLoader;
    private static DisplayImageOptions options;

    public TrackingAdapter(Context context, ArrayList<GameDto> games, OnTrackingListener listener) {
        super(context, R.layout.track_list_item, games);
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        colorEnable = context.getResources().getColor(R.color.title_color);
        colorDisable = context.getResources().getColor(R.color.title_color_disable);
        imageLoader = ImageLoader.getInstance();
        // Shows a placeholder while loading and resets the view first, so a recycled row never
        // shows the previous game's picture; caches in memory and on disk and fades in over 300
        // ms.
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
        NewsHolder holder = null;
        // Inflates and builds a holder only when there is no recycled view; otherwise reuses the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.track_list_item, parent, false);
            holder = new NewsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        GameDto game = getItem(position);
        holder.populateForm(game);
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Both callbacks receive the bound GameDto; onTrack fires after the flag has already changed.
     * The listener may be null, and every call is guarded.
     */
    public interface OnTrackingListener {
        public void onTrack(GameDto game);

        public void onClick(GameDto game);
    }

    private class NewsHolder {

        RelativeLayout rootLayout;
        ImageView newsIconView;
        ToggleButton trackingIcon;
        TextView titleView;

        public NewsHolder(View view) {
            rootLayout = (RelativeLayout) view.findViewById(R.id.news_main_layout);
            newsIconView = (ImageView) view.findViewById(R.id.row_news_icon);
            trackingIcon = (ToggleButton) view.findViewById(R.id.row_news_tracking_button);
            titleView = (TextView) view.findViewById(R.id.row_title_text);
            titleView.setTypeface(TypefaceUtil.get(getContext(),TypefaceUtil.ROBOTO_BOLD));
        }

        public void populateForm(final GameDto game) {
            // The name is parsed as HTML, so entities and simple markup in it render.
            titleView.setText(Html.fromHtml(game.getName()));
            imageLoader.displayImage(game.getPicture(), newsIconView, options);

            trackingIcon.setChecked(game.isTracking());
            // Reassigned on every bind, because a recycled row may now show a different game; the
            // handler captures this game.
            trackingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button and the model are both set to the inverse of the old flag,
                    // keeping them in step. Example: an untracked game becomes checked and
                    // tracked, and after the rebind its title uses colorEnable.
                    trackingIcon.setChecked(!game.isTracking());
                    game.setTracking(!game.isTracking());
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onTrack(game);
                    }
                }
            });
            // Tracked games use colorEnable, the others colorDisable.
            titleView.setTextColor(game.isTracking() ? colorEnable : colorDisable);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(game);
                    }
                }
            });
        }
    }


}
