/*
 * Shows modal popups on one Dialog owned by the given Activity: a loader, four feedback variants,
 * a numbered list of required items and a prompt. Each Show method first calls its Init method,
 * which swaps the dialog's whole content layout and looks its views up again into the shared
 * fields. Those fields therefore point only at the views of the layout shown last and must not be
 * used before an Init call. The dialog is closed through Close or through the buttons each Init
 * wires to dismiss.
 */
package com.torredex.netstar.extentions.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torredex.netstar.R;

import java.util.ArrayList;

public class PopupHelper {

    /**
     * Shared by every Show method, so showing a new popup while one is visible replaces its
     * content in place instead of stacking a second dialog.
     */
    Dialog popupDialog;
    Activity mContext;
    Button btnFeedbackClose;
    Button btnFeedbackConfirm;
    TextView tvFeedbackCloseX;
    TextView tvFeedbackTitle;
    TextView tvFeedbackMessage;
    ImageView imgFeedbackImage;
    LinearLayout layoutMessages;


    public PopupHelper(Activity context) {
        this.mContext = context;
        this.popupDialog = new Dialog(this.mContext);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), consuming the back key by returning true
        // keeps the user from dismissing the popup except through its own controls.
        popupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Works whichever layout is showing, so it is how callers end a loader, whose Init method
     * wires no close control.
     */
    public void Close() {
        this.popupDialog.dismiss();
    }

    public void InitPopupLoaderComponents() {
        popupDialog.setContentView(R.layout.popup_loader);
        tvFeedbackMessage = (TextView) popupDialog.findViewById(R.id.tvFeedbackMessage);
    }

    /**
     * Reuses the tvFeedbackMessage field, which InitPopupLoaderComponents points at the loader
     * layout's text view.
     */
    public void ShowLoader(String message) {
        this.InitPopupLoaderComponents();

        // A null message hides the text line so the loader shows alone; an empty string leaves the
        // line visible but blank.
        if(message == null) {
            tvFeedbackMessage.setText("");
            tvFeedbackMessage.setVisibility(View.GONE);
        }
        else {
            tvFeedbackMessage.setText(message);
            tvFeedbackMessage.setVisibility(View.VISIBLE);
        }

        popupDialog.show();
    }


    /**
     * Both the X text and the button only dismiss; no callback reaches the caller when the user
     * closes the popup.
     */
    public void InitPopupFeedbackComponents() {
        popupDialog.setContentView(R.layout.popup_feedback);
        tvFeedbackCloseX = (TextView) popupDialog.findViewById(R.id.tvFeedbackCloseX);
        imgFeedbackImage = (ImageView) popupDialog.findViewById(R.id.imgFeedbackImage);
        tvFeedbackTitle = (TextView) popupDialog.findViewById(R.id.tvFeedbackTitle);
        tvFeedbackMessage = (TextView) popupDialog.findViewById(R.id.tvFeedbackMessage);
        btnFeedbackClose = (Button) popupDialog.findViewById(R.id.btnFeedbackClose);

        tvFeedbackCloseX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        btnFeedbackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Success, error, info and warning differ only in image and title colour; each sets the button
     * label to Okay.
     */
    public void ShowSuccess(String title, String message) {
        this.InitPopupFeedbackComponents();
        imgFeedbackImage.setImageResource(R.drawable.popup_success1);
        tvFeedbackTitle.setText(title);
        tvFeedbackTitle.setTextColor(mContext.getResources().getColor(R.color.text_is_valid));
        tvFeedbackMessage.setText(message);
        btnFeedbackClose.setText("Okay");
        popupDialog.show();
    }

    public void ShowError(String title, String message) {
        this.InitPopupFeedbackComponents();
        imgFeedbackImage.setImageResource(R.drawable.popup_error1);
        tvFeedbackTitle.setText(title);
        tvFeedbackTitle.setTextColor(mContext.getResources().getColor(R.color.text_is_notvalid));
        tvFeedbackMessage.setText(message);
        btnFeedbackClose.setText("Okay");
        popupDialog.show();

    }

    public void ShowInfo(String title, String message) {
        this.InitPopupFeedbackComponents();
        imgFeedbackImage.setImageResource(R.drawable.popup_info1);
        tvFeedbackTitle.setText(title);
        tvFeedbackTitle.setTextColor(mContext.getResources().getColor(R.color.flat_peterriver));
        tvFeedbackMessage.setText(message);
        btnFeedbackClose.setText("Okay");
        popupDialog.show();
    }

    public void ShowWarning(String title, String message) {
        this.InitPopupFeedbackComponents();
        imgFeedbackImage.setImageResource(R.drawable.popup_warning1);
        tvFeedbackTitle.setText(title);
        tvFeedbackTitle.setTextColor(mContext.getResources().getColor(R.color.flat_orange));
        tvFeedbackMessage.setText(message);
        btnFeedbackClose.setText("Okay");
        popupDialog.show();
    }


    /**
     * Inflating a fresh layout each time also drops rows that an earlier ShowRequired added to
     * layoutMessages, so lists from past calls never pile up.
     */
    public void InitPopupRequiredComponents() {
        popupDialog.setContentView(R.layout.popup_required);
        layoutMessages = (LinearLayout) popupDialog.findViewById(R.id.layoutMessages);
        tvFeedbackCloseX = (TextView) popupDialog.findViewById(R.id.tvFeedbackCloseX);
        tvFeedbackMessage = (TextView) popupDialog.findViewById(R.id.tvFeedbackMessage);
        btnFeedbackClose = (Button) popupDialog.findViewById(R.id.btnFeedbackClose);

        tvFeedbackCloseX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        btnFeedbackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Numbers items from 1 in list order, e.g. ["Name", "Email"] gives the rows "1. Name" and "2.
     * Email"; an empty list shows the popup with no rows.
     */
    public void ShowRequired(ArrayList<String> messages) {
        this.InitPopupRequiredComponents();

        for (int i = 0; i < messages.size(); i++) {
            // Each row is a TextView built in code, so it takes the theme's default text
            // appearance rather than any style declared in the layout.
            TextView textView = new TextView(mContext);
            textView.setText(Integer.toString(i + 1) + ". " + messages.get(i));
            textView.setGravity(4);
            textView.setTextColor(mContext.getResources().getColor(R.color.flat_alizarin));
            layoutMessages.addView(textView);
        }
        popupDialog.show();

    }


    /**
     * tvFeedbackCloseX and imgFeedbackImage are not looked up for this layout, so those fields
     * keep pointing at views of an earlier layout; only the close button is wired to dismiss.
     */
    public void InitPopupPromptComponents() {
        popupDialog.setContentView(R.layout.popup_prompt);
        tvFeedbackTitle = (TextView) popupDialog.findViewById(R.id.tvFeedbackTitle);
        tvFeedbackMessage = (TextView) popupDialog.findViewById(R.id.tvFeedbackMessage);
        btnFeedbackConfirm = (Button) popupDialog.findViewById(R.id.btnFeedbackConfirm);
        btnFeedbackClose = (Button) popupDialog.findViewById(R.id.btnFeedbackClose);

        btnFeedbackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
    }

    public void ShowPrompt(String title, String message) {
        this.InitPopupPromptComponents();
        tvFeedbackTitle.setText(title);
        tvFeedbackTitle.setTextColor(mContext.getResources().getColor(R.color.text_dark_bold));
        tvFeedbackMessage.setText(message);

        btnFeedbackConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        popupDialog.show();
    }
}
