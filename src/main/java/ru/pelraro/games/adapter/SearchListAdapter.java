/*
 * Binds SearchItemDto results to list rows showing the word, parsed from HTML, in bold Roboto.
 * Each row also shows the article code mapped to a display string through
 * SearchItemDto.getTransliteHashMap. getView reuses inflated rows through a CommentHolder kept in
 * the view's tag, so typefaces and the map are set up once per row view rather than per bind.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.TypefaceUtil;

public class SearchListAdapter extends ArrayAdapter<SearchItemDto> {

	private LayoutInflater lInflater;

	public SearchListAdapter(Context context, List<SearchItemDto> objects) {
		super(context, R.layout.search_list_item, objects);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if(convertView == null) {
			convertView = lInflater.inflate(R.layout.search_list_item, parent, false);
			holder = new CommentHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		holder.populateForm(getItem(position));
		return convertView;
	}

	private static class CommentHolder {

		private TextView wordTextView;
		
		private TextView articleTextView;
		
		/**
		 * Article code to display text. Each holder keeps its own map.
		 */
		private HashMap<String, String> translater;

		public CommentHolder(View view) {
			Context context = view.getContext();
			wordTextView = (TextView) view.findViewById(R.id.search_word_text_view);
			articleTextView = (TextView) view.findViewById(R.id.search_article_text_view);
			// Built once per inflated row and reused for every later bind of that row.
			translater = SearchItemDto.getTransliteHashMap(view.getContext());
			wordTextView.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO_BOLD));
			articleTextView.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));
		}

		public void populateForm(SearchItemDto searchItem) {
			wordTextView.setText(Html.fromHtml(searchItem.getWord()));
			// HashMap.get returns null for an article code missing from the map, and that null is
			// passed to setText.
			articleTextView.setText(translater.get(searchItem.getArticle()));
		}
	}
}
