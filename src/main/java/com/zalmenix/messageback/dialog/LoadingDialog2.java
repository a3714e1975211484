/*
 * Shows a centered, dimmed loading message that the user cannot dismiss. Touching outside,
 * cancelling and the Back key are all blocked, so it stays until code calls dismiss(). The text
 * can be replaced while the dialog is shown, either as plain text or as a styled
 * SpannableStringBuilder.
 */
package com.zalmenix.messageback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmenix.messageback.R;

public class LoadingDialog2 extends Dialog {

    private TextView txt_loading = null;

    public LoadingDialog2(Context context) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 넓이 조정
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // 투명도
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.3f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_loading);

        txt_loading = findViewById(R.id.txt_loading);

    }

    /**
     * Accepts spans, so parts of the message can carry their own styling.
     */
    public void setLoadingText(SpannableStringBuilder builder) {
        txt_loading.setText(builder);
    }

    public void setLoadingText(String text) {
        txt_loading.setText(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false without running Dialog's default key handling, so Back does not close the
        // dialog, matching setCancelable(false).
        return false;
    }

}
