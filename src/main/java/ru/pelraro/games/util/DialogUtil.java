/*
 * Builds and shows the app's custom dialogs: a share dialog with five network buttons and share
 * counts, a comment dialog with like, dislike and report, and two confirmations. Each method
 * creates a CustomDialog, inflates a content layout, applies TypefaceUtil fonts and wires click
 * handlers before calling setContent and show. In the share and comment dialogs every button
 * handler runs the caller's listener only when it is not null and then dismisses the dialog, so
 * callers may pass null for actions they do not need.
 */
package ru.pelraro.games.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ShareListener;
import ru.pelraro.games.dto.Shares;
import ru.pelraro.games.view.CustomDialog;

public class DialogUtil {
	
	/**
	 * shares must be non-null because four of its counts are read directly; any of the five click
	 * listeners and listener may be null.
	 */
	public static void showShareDialog(final Context context, final View.OnClickListener myWorldListener, final View.OnClickListener vkListener, final View.OnClickListener fbListener, final View.OnClickListener twListener, final View.OnClickListener odnkListener, Shares shares, final ShareListener listener) {

        // Single-button dialogs use MODE_ALONE, and the yes/no logout dialog uses MODE_OK_CANCEL.
        final CustomDialog dialog = new CustomDialog(context, CustomDialog.MODE_ALONE);
        // The single bottom button shows the cancel string; dialog is final so the anonymous
        // handlers below can call dismiss on it.
        dialog.setAloneButtonText(context.getString(R.string.comments_dialog_cancel));
        dialog.setButtonTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT));

        LayoutInflater lInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root is not attached here; setContent later places
        // it in the dialog.
        View v = lInflater.inflate(R.layout.custom_dialog_share_layout, null);

        final View myWorldButtonView = v.findViewById(R.id.custom_dialog_my_world_button);
        final View vkButtonView = v.findViewById(R.id.custom_dialog_vk_button);
        final View fbButtonView = v.findViewById(R.id.custom_dialog_fb_button);
        final View twButtonView = v.findViewById(R.id.custom_dialog_tw_button);
        final View odnkButtonView = v.findViewById(R.id.custom_dialog_odnk_button);
        // Each new dialog starts with all five network buttons enabled; a button's own handler
        // disables it when tapped.
        myWorldButtonView.setEnabled(true);
        vkButtonView .setEnabled(true);
        fbButtonView.setEnabled(true);
        twButtonView.setEnabled(true);
        odnkButtonView.setEnabled(true);
        
        // The odnk label is read from the custom_dialog_ok_text id and its count from
        // comments_dialog_ok_count.
        final TextView myWorldButton = (TextView) v.findViewById(R.id.custom_dialog_my_world_text);
        final TextView vkButton = (TextView) v.findViewById(R.id.custom_dialog_vk_text);
        final TextView fbButton = (TextView) v.findViewById(R.id.custom_dialog_fb_text);
        final TextView twButton = (TextView) v.findViewById(R.id.custom_dialog_tw_text);
        final TextView odnkButton = (TextView) v.findViewById(R.id.custom_dialog_ok_text);
        
        final TextView myWorldCount = (TextView) v.findViewById(R.id.comments_dialog_my_world_count);
        final TextView vkCount = (TextView) v.findViewById(R.id.comments_dialog_vk_count);
        final TextView fbCount = (TextView) v.findViewById(R.id.comments_dialog_fb_count);
        final TextView twCount = (TextView) v.findViewById(R.id.comments_dialog_tw_count);
        final TextView okCount = (TextView) v.findViewById(R.id.comments_dialog_ok_count);
        
        // Labels use regular Roboto and counts bold Roboto, both fetched from TypefaceUtil with
        // the given context.
        Typeface roboto_bold = TypefaceUtil.get(context, TypefaceUtil.ROBOTO_BOLD);
        Typeface roboto = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
        myWorldButton.setTypeface(roboto);
        vkButton.setTypeface(roboto);
        fbButton.setTypeface(roboto);
        twButton.setTypeface(roboto);
        odnkButton.setTypeface(roboto);
        
        myWorldCount.setTypeface(roboto_bold);
        vkCount.setTypeface(roboto_bold);
        fbCount.setTypeface(roboto_bold);
        twCount.setTypeface(roboto_bold);
        okCount.setTypeface(roboto_bold);
        
        // Positive counts get a leading plus and others print as they are: 3 gives "+3", 0 gives
        // "0", -2 gives "-2".
        vkCount.setText(shares.vkCount > 0 ? String.format("+%d", shares.vkCount) : String.valueOf(shares.vkCount));
        fbCount.setText(shares.facebookCount > 0 ? String.format("+%d", shares.facebookCount) : String.valueOf(shares.facebookCount));
        twCount.setText(shares.twitterCount > 0 ? String.format("+%d", shares.twitterCount) : String.valueOf(shares.twitterCount));
        okCount.setText(shares.okCount > 0 ? String.format("+%d", shares.okCount) : String.valueOf(shares.okCount));
        
        myWorldButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's action runs first, then the button is disabled and the dialog
				// closed; every network button keeps this order.
				if(myWorldListener != null){
					myWorldListener.onClick(v);
				}
				myWorldButtonView.setEnabled(false);
				dialog.dismiss();
			}
		});
        
        vkButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vkListener != null){
					vkListener.onClick(v);
				}
				vkButtonView.setEnabled(false);
				dialog.dismiss();
			}
		});
        
        fbButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Facebook and Twitter notify the ShareListener before their own listener. My World,
				// VK and the odnk button do not notify it.
				if(listener != null){
					listener.onShareClicked();
				}
				if(fbListener != null){
					fbListener.onClick(v);
				}
				// Disabling comes after both callbacks, so a listener that throws leaves the
				// button enabled and the dialog open.
				fbButtonView.setEnabled(false);
				dialog.dismiss();
			}
		});
        
        twButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onShareClicked();
				}
				if(twListener != null){
					twListener.onClick(v);
				}
				twButtonView.setEnabled(false);
				dialog.dismiss();
			}
		});
        
        odnkButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(odnkListener != null){
					odnkListener.onClick(v);
				}
				odnkButtonView.setEnabled(false);
				dialog.dismiss();
			}
		});
        
        // Content is attached once all handlers are set, and show comes last, so the dialog
        // appears fully wired.
        dialog.setContent(v, context);
        dialog.setBackgroundAloneButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        dialog.setOnAloneButtonListener(null);
        dialog.show();
	}

	/**
	 * Uses the same cancel button text, font and background as the share dialog; like, dislike and
	 * report each run their listener when present and then dismiss.
	 */
	public static void showCommentsDialog(final Context context, final View.OnClickListener likeButtonListener, final View.OnClickListener dislikeButtonListener, final View.OnClickListener reportButtonListener){
		final CustomDialog dialog = new CustomDialog(context, CustomDialog.MODE_ALONE);
        dialog.setAloneButtonText(context.getString(R.string.comments_dialog_cancel));
        dialog.setButtonTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT));
		
		LayoutInflater lInflater = LayoutInflater.from(context);
        View v = lInflater.inflate(R.layout.custom_dialog_content_layout, null);
        
         
        // This layout's title id is cast to Button, while the confirm layouts cast the same id to
        // TextView; Button is a TextView, so setTypeface works on both.
        Button title = (Button)v.findViewById(R.id.comments_dialog_title);
        title.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));
        
        Button like = (Button)v.findViewById(R.id.dialog_like_button);
        Button dislike = (Button)v.findViewById(R.id.dialog_dislike_button);
        Button report = (Button)v.findViewById(R.id.dialog_report_button);
        
        Typeface roboto = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
        like.setTypeface(roboto);
        dislike.setTypeface(roboto);
        report.setTypeface(roboto);
        
        like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(likeButtonListener != null){
					likeButtonListener.onClick(v);	
				}
				dialog.dismiss();
			}
		});
        
        dislike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dislikeButtonListener != null){
					dislikeButtonListener.onClick(v);	
				}
				dialog.dismiss();
			}
		});
        
        report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(reportButtonListener!= null){
					reportButtonListener.onClick(v);	
				}
				dialog.dismiss();
			}
		});
		
        dialog.setContent(v, context);
        dialog.setBackgroundAloneButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        dialog.setOnAloneButtonListener(null);
        dialog.show();
	}
	
	/**
	 * Yes/no dialog in which only the yes button gets a handler here; it calls
	 * confirmedActivity.confirm(), so confirmedActivity must be non-null by the time yes is
	 * tapped, and this handler itself makes no dismiss call.
	 */
	public static void createConfirmLogoutDialog(final Context context, final ConfirmedActivity confirmedActivity) {
		final CustomDialog dialog = new CustomDialog(context, CustomDialog.MODE_OK_CANCEL);
		dialog.setOkButtonText(context.getString(R.string.dialog_yes_btn));
        dialog.setCancelButtonText(context.getString(R.string.dialog_no_btn));
        dialog.setButtonTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT));

        LayoutInflater lInflater = LayoutInflater.from(context);
        View v = lInflater.inflate(R.layout.custom_dialog_content_layout_title, null);

        // No text is set on the title here, only its font.
        TextView title = (TextView) v.findViewById(R.id.comments_dialog_title);
        title.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));

        dialog.setContent(v, context);
        // Both buttons get the same selector background, applied after setContent.
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        dialog.setOnOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmedActivity.confirm();
            }
        });
        dialog.setOnCancelButtonListener(null);
        dialog.show();
    }
	
	/**
	 * Shows one message given by txtRes, a string resource id passed to setText(int), with a
	 * button labelled yes whose handler dismisses the dialog.
	 */
	public static void createConfirmKeysDoneDialog(final Context context,final int txtRes) {
		final CustomDialog dialog = new CustomDialog(context, CustomDialog.MODE_ALONE);
		dialog.setOkButtonText(context.getString(R.string.dialog_yes_btn));
        dialog.setButtonTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT));

        LayoutInflater lInflater = LayoutInflater.from(context);
        View v = lInflater.inflate(R.layout.custom_dialog_content_layout_title, null);

        TextView title = (TextView) v.findViewById(R.id.comments_dialog_title);
        title.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));
        ((TextView) v.findViewById(R.id.comments_dialog_title)).setText(txtRes);
        dialog.setContent(v, context);
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.comment_bg_selector));
        // Here the handler only closes the dialog, since the message needs no follow-up action.
        dialog.setOnOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelButtonListener(null);
        dialog.show();
    }
	
	/**
	 * Callback for createConfirmLogoutDialog; confirm runs when the user taps yes.
	 */
	public interface ConfirmedActivity {

        public void confirm();

    }
	

}
