/*
 * Builds the whole dialog in the constructor. The title is removed, the layout is inflated, and
 * the ok and cancel buttons get fixed click handlers that read the listener fields at click time.
 * Because of that, listeners, texts and backgrounds may be set at any point after construction,
 * and setting a listener again replaces the previous one. The alone and ok setters act on the same
 * button and the same listener field, so in MODE_OK_CANCEL setting the alone text also changes the
 * ok text.
 */
package ru.pelraro.games.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import ru.pelraro.games.R;

/**
 * Dialog with a content view of the caller's and buttons under it. In {@link #MODE_ALONE} there is
 * one button (the "alone" button, which is also the ok button); in {@link #MODE_OK_CANCEL} there are
 * ok and cancel. A button runs its listener, if any, and then closes the dialog.
 */
public class CustomDialog extends Dialog {

    public static final int MODE_ALONE = 0;
    public static final int MODE_OK_CANCEL = 1;

    private ViewGroup contentLayout;

    private Button okButton;

    private Button cancelButton;

    private View.OnClickListener okListener;

    private View.OnClickListener cancelListener;

    public CustomDialog(Context context, int mode) {
        super(context);
        // This must run before setContentView, because Android refuses window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_dialog);
        contentLayout = (ViewGroup) findViewById(R.id.view_custom_dialog_content);
        okButton = (Button) findViewById(R.id.view_custom_dialog_ok_button);
        cancelButton = (Button) findViewById(R.id.view_custom_dialog_cancel_button);
        // Any mode other than MODE_OK_CANCEL hides cancel, not only MODE_ALONE. GONE also frees
        // the button's space in the layout.
        cancelButton.setVisibility(mode == MODE_OK_CANCEL ? View.VISIBLE : View.GONE);

        // The listener runs before dismiss, so it can still read views inside the content. If the
        // listener throws, the dialog stays open.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
        // Same order as ok: cancelListener runs, then dismiss. With no listener set, the button
        // just closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setContent(View view, Context context) {
        // Removes any earlier content first, so only the last view passed is shown.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * Both buttons get the typeface, including a cancel button that is hidden.
     */
    public void setButtonTypeface(Typeface typeface) {
        okButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
    }

    public void setAloneButtonText(String text) {
        okButton.setText(text);
    }

    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public void setBackgroundAloneButton(Drawable drawable) {
        okButton.setBackgroundDrawable(drawable);
    }

    public void setBackgroundOkButton(Drawable drawable) {
        okButton.setBackgroundDrawable(drawable);
    }

    public void setBackgroundCanselButton(Drawable drawable) {
        cancelButton.setBackgroundDrawable(drawable);
    }

    /**
     * Writes the same field as setOnOkButtonListener, so whichever call comes later wins.
     */
    public void setOnAloneButtonListener(View.OnClickListener listener) {
        okListener = listener;
    }

    public void setOnOkButtonListener(View.OnClickListener listener) {
        okListener = listener;
    }

    public void setOnCancelButtonListener(View.OnClickListener listener) {
        cancelListener = listener;
    }
}
