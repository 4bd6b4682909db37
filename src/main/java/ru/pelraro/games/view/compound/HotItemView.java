/*
 * Builds one item of a row of hot items by inflating view_hot_item into this vertical
 * LinearLayout. Each setItem call then refills the caption and picture from a HotsDto, and the
 * picture is loaded through AQuery.
 */
package ru.pelraro.games.view.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.util.TypefaceUtil;

/**
 * One hot item of the drawer's hots row: its picture with the caption under it. The view has a
 * fixed width, so it can be measured before the picture has loaded.
 */
public class HotItemView extends LinearLayout {

    private ImageView pictureView;

    private TextView captionView;

    private AQuery aq;

    public HotItemView(Context context) {
        super(context);
        init();
    }

    public HotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this. Inflating with attachToRoot true makes the layout's children
     * children of this view, and it must come before the findViewById calls or they would find
     * nothing.
     */
    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_hot_item, this, true);
        pictureView = (ImageView) findViewById(R.id.view_hot_item_picture);
        captionView = (TextView) findViewById(R.id.view_hot_item_caption);
        captionView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO));
        aq = new AQuery(getContext());
    }

    /**
     * The item must not be null. AQuery's image(url, true, true) turns on both its memory and its
     * file cache for the picture.
     */
    public void setItem(HotsDto item) {
        captionView.setText(item.getCaption());
        aq.id(pictureView).image(item.getPicture(), true, true);
    }
}
