package com.mitevan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.view.common.base.BaseController;

/**
 * Yes/no confirmation whose "yes" action is picked by comparing the title text against localized
 * strings, so callers must pass the exact cancel or reset string as the title.
 */
public class MinicallConfirmations extends Dialog {

    String titleText;
    String messageText;
    Button yes;
    Button no;
    TextView title;
    TextView message;
    BaseController newMinicallsFragment;
    Boolean fromMiniCall;

    public MinicallConfirmations(Context context, String titleText, String messageText, BaseController newMinicallsFragment, boolean fromMiniCall) {
        super(context);
        this.titleText = titleText;
        this.messageText = messageText;
        this.newMinicallsFragment = newMinicallsFragment;
        this.fromMiniCall = fromMiniCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minicall_confirmations);

        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);

        title =(TextView) findViewById(R.id.title);
        title.setText(titleText);

        message =(TextView) findViewById(R.id.message);
        message.setText(messageText);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A title matching cancel or reset without fromMiniCall falls through to the
                // top-up branch, which casts the fragment to TopUpcontactFragment.
                if (titleText.equals(newMinicallsFragment.getString(R.string.cancel)) && fromMiniCall) {
                    ((MiniCallsFragment)newMinicallsFragment).cleanExit();
                }
               else if (titleText.equals(newMinicallsFragment.getString(R.string.reset)) && fromMiniCall){
                    ((MiniCallsFragment)newMinicallsFragment).reset();
                }
                else {
                    ((TopUpcontactFragment)newMinicallsFragment).makeTopup();
                }

                // Dismiss runs after the fragment action, so the action still sees the dialog as
                // showing.
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void show() {

        // Window attributes are adjusted after super.show(), once the dialog window exists.
        super.show();

        /**
         * Update the WindowManager with the new attributes
         */
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = getWindow();

        // Starting from the current attributes keeps gravity, flags and animations; only width and
        // height change.
        lp.copyFrom(window.getAttributes());

//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        //make transparent
        window.setBackgroundDrawable(new ColorDrawable(0));

    }
}
