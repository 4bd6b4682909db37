/*
 * Binds comment records to list rows, with one CommentHolder per row that caches its child views,
 * fonts and colors. On each bind, populateForm fills in the author's nick and rounded avatar, the
 * formatted date, the HTML-rendered text and a rating badge. A negative rating sum switches the
 * text to half-opacity colors and the badge to the disliked drawable. The image loader and display
 * options are static fields that every constructor call reassigns, so all instances share the
 * options built last.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.util.TypefaceUtil;

public class CommentAdapter extends ArrayAdapter<CommentDto> {

	private LayoutInflater lInflater;
	private CommentsLikeInterface likeVoter;

	/**
	 * Static so that the static CommentHolder can read the loader and options in populateForm
	 * without a reference to the adapter.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	private int imageSize;

	public interface CommentsLikeInterface {
		public void likeCommand(CommentDto comment, boolean like);
	}

	public CommentAdapter(Context context, List<CommentDto> objects, CommentsLikeInterface likeVoter) {
		super(context, R.layout.comments_list_item, objects);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.likeVoter = likeVoter;

		// The avatar size also sets the corner radius below: for a 48 px avatar the radius is 24,
		// so a square image is drawn as a circle.
		imageSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.resetViewBeforeLoading()
				.displayer(new RoundedBitmapDisplayer(imageSize / 2))
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder commentHolder;
		// A row is inflated and given a holder only once; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.comments_list_item, parent, false);
			commentHolder = new CommentHolder(convertView);
			convertView.setTag(commentHolder);
		} else
			commentHolder = (CommentHolder) convertView.getTag();

		commentHolder.populateForm(getItem(position), likeVoter);

		return convertView;
	}

	/**
	 * Static nested class, so it cannot reach adapter instance fields and relies on the static
	 * imageLoader and options.
	 */
	private static class CommentHolder {

		private ImageView avatarView;
		private TextView nickTextView;
		private TextView addDateTextView;
		private TextView generalMessageTextView;
		private TextView commentsCountTextView;

		private Typeface robotRegular;
		private Typeface robotBold;

		private Context context;

		private int dateTextColor;
		private int textColor;
		private int black;
		private int blackOpacity;
		private int gray;
		private int grayOpacity;

		private Drawable bgColorLiked;
		private Drawable bgColorDisliked;
		private Drawable bgColor;

		public CommentHolder(View view) {
			this.context = view.getContext();

			// initColors reads resources through context, so context must be assigned before this
			// call.
			initColors();

			avatarView = (ImageView) view.findViewById(R.id.comment_avatar_image_view);
			nickTextView = (TextView) view.findViewById(R.id.comment_nick_name_text_view);
			addDateTextView = (TextView) view.findViewById(R.id.comment_added_date_text_view);
			generalMessageTextView = (TextView) view.findViewById(R.id.comment_main_text_view);
			commentsCountTextView = (TextView) view.findViewById(R.id.comment_like_count_text_view);

			generalMessageTextView.setDrawingCacheEnabled(false);

			robotRegular = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
			robotBold = TypefaceUtil.get(context, TypefaceUtil.ROBOTO_BOLD);

			nickTextView.setTypeface(robotBold);
			addDateTextView.setTypeface(robotRegular);
			generalMessageTextView.setTypeface(robotRegular);
			commentsCountTextView.setTypeface(robotBold);
		}

		private void initColors() {
			gray = context.getResources().getColor(R.color.gray);
			grayOpacity = context.getResources().getColor(R.color.gray_opacity_50);
			black = context.getResources().getColor(R.color.black);
			blackOpacity = context.getResources().getColor(R.color.black_opacity_50);

			bgColorLiked = context.getResources().getDrawable(R.drawable.comment_liked);
			bgColorDisliked = context.getResources().getDrawable(R.drawable.comment_disliked);
		}

		public void populateForm(CommentDto model, CommentsLikeInterface likeVoter) {

			// With no author, the nick and avatar a recycled row still shows are cleared.
			if (model.getAuthor() != null) {
				nickTextView.setText(model.getAuthor().getNick());
				imageLoader.displayImage(model.getAuthor().getAvatar(), avatarView, options);
			} else {
				nickTextView.setText("");
				imageLoader.displayImage(null, avatarView, options);
			}

			// A new formatter is built per bind and uses the default locale, so month names follow
			// the device language.
			SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm");
			addDateTextView.setText(formatter.format(model.getDateAdded()));

			generalMessageTextView.setText(Html.fromHtml(model.getText()));

			// A zero sum hides the badge with INVISIBLE, which keeps its space in the layout. Its
			// text is updated only for nonzero sums, so a hidden badge may still hold an earlier
			// row's number.
			commentsCountTextView.setVisibility(model.getRatingSum() == 0 ? View.INVISIBLE : View.VISIBLE);
			if (model.getRatingSum() != 0)
				commentsCountTextView.setText(String.valueOf(model.getRatingSum()));

			// Sums of zero or more count as liked: 0 gives gray, black and the liked drawable,
			// while -1 gives the half-opacity colors and the disliked drawable.
			boolean isLike = model.getRatingSum() > -1;
			dateTextColor = isLike ? gray : grayOpacity;
			textColor = isLike ? black : blackOpacity;

			bgColor = isLike ? bgColorLiked : bgColorDisliked;
			commentsCountTextView.setBackgroundDrawable(bgColor);
			generalMessageTextView.setTextColor(textColor);
			nickTextView.setTextColor(textColor);
			addDateTextView.setTextColor(dateTextColor);

		}
	}
}
