package ru.pelraro.games.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.ArticlesAdapter;
import ru.pelraro.games.dto.ArticleDto;

/**
 * Row holder with a selection checkbox. Check changes are forwarded to the adapter for the article
 * last bound by populateForm.
 */
public class SelectableListItemViewHolder extends ListItemViewHolder implements CompoundButton.OnCheckedChangeListener {

    private final CheckBox selectCheckBox;
    private final ViewGroup mainLayout;
    private final int mainLayoutPaddingRight;
    private ArticleDto mArticle;

    private final ArticlesAdapter mAdapter;

    public SelectableListItemViewHolder(ArticlesAdapter adapter, View view, Context context) {
        super(view, context);

        mAdapter = adapter;

        mainLayout = (ViewGroup) view.findViewById(R.id.news_main_layout);
        mainLayoutPaddingRight = mainLayout.getPaddingRight();
        selectCheckBox = (CheckBox) view.findViewById(R.id.row_news_select_checkbox);
        selectCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * The checkbox is measured first, at its own size, so getMeasuredWidth is usable before any
     * layout pass. The layout's right padding is then reduced by that width, once however often the
     * row is bound. Disabling resets left and right padding to 0
     * and drops any padding set by the layout.
     */
    public void enableSelectionMode(boolean enable) {
        if (enable) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            selectCheckBox.measure(widthMeasureSpec, heightMeasureSpec);

            selectCheckBox.setVisibility(View.VISIBLE);
            mainLayout.setPadding(mainLayout.getPaddingLeft(), mainLayout.getPaddingTop(), mainLayoutPaddingRight - selectCheckBox.getMeasuredWidth(), mainLayout.getPaddingBottom());
        } else {
            selectCheckBox.setVisibility(View.GONE);
            mainLayout.setPadding(0, mainLayout.getPaddingTop(), 0, mainLayout.getPaddingBottom());
        }
    }

    @Override
    public void populateForm(ArticleDto article, ArticleDto nextArticle) {
        // Stored before the row is rebound, so a later check change reports this article, not the
        // previous one.
        mArticle = article;
        super.populateForm(article, nextArticle);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the first populateForm, mArticle is null and check changes are not reported to
        // the adapter.
        if (buttonView == selectCheckBox && mArticle != null) {
            mAdapter.setItemSelection(mArticle, isChecked);
        }
    }

    /**
     * If the state changes, setChecked triggers onCheckedChanged, which updates the adapter as
     * well.
     */
    public void setSelected(boolean selected) {
        selectCheckBox.setChecked(selected);
    }
}
