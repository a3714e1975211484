/*
 * Shows a centered, dimmed progress bar with a text label. Callers push progress and label
 * updates, and the dialog closes itself when progress reaches the maximum. A touch outside also
 * closes it.
 */
package com.zalmenix.messageback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmenix.messageback.R;

public class ProgressDialog extends Dialog {


    private ProgressBar progress_bar = null;

    private TextView txt_loading = null;

    private Context mContext;

    public ProgressDialog(Context context) {

        super(context);

        mContext = context;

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

        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_progress);

        progress_bar = findViewById(R.id.progress_bar);
        txt_loading = findViewById(R.id.txt_loading);

    }

    public void setProgressValue(int max, int progressValue) {
        // Max is set first because ProgressBar clamps progress to the current max; reversing the
        // calls could cut a new value down to the old max.
        progress_bar.setMax(max);
        progress_bar.setProgress(progressValue);

        // Closes only when the two arguments are exactly equal: (10, 10) dismisses, but (10, 11)
        // does not, even though the bar shows full.
        if (max == progressValue) {
            ProgressDialog.this.dismiss();
        }
    }

    public void setTextValue(String text) {

        txt_loading.setText(text);

    }

}
