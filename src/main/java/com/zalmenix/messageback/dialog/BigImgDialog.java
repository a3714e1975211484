/*
 * Shows one local image file in a full-screen, dimmed dialog, and sets the image view's height so
 * the picture fills the screen width at its own aspect ratio. The constructor sets up the window,
 * measures the display width, then starts an asynchronous Universal Image Loader request. That
 * request's completion callback resizes the view. A tap outside or on the close frame dismisses
 * the dialog.
 */
package com.zalmenix.messageback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.tools.QLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BigImgDialog extends Dialog {

    private String TAG = BigImgDialog.class.getSimpleName();

    private int windowWidth = 0;

    private ImageView img_big;

    public BigImgDialog(Context context, String path) {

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
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_bigimg);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Read before the load starts, so the callback, which may run later, already has the width
        // it scales to.
        windowWidth = metrics.widthPixels;

        img_big = findViewById(R.id.img_big);

        ImageLoader.getInstance().displayImage("file://" + path, img_big, Constract.DIALOG_OPTION, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                if (bitmap != null) {
                    view.setVisibility(View.VISIBLE);

                    int image_width = bitmap.getWidth();
                    int image_height = bitmap.getHeight();

                    QLog.d(TAG, "width : " + image_width + ", height : " + image_height);

                    float width_ratio = (float) image_width / (float) image_height;

                    int set_width = windowWidth;
                    // Height is width / (image width / image height); with a 1080-pixel screen and
                    // an 800×600 bitmap the ratio is 1.333 and the height is 810.
                    int set_height = (int) ((float) set_width / width_ratio);

                    // Only the height changes; the cast needs img_big's parent in dialog_bigimg to
                    // be a RelativeLayout, or it throws ClassCastException.
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    param.height = set_height;

                    view.setLayoutParams(param);
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        final FrameLayout frame_close = findViewById(R.id.frame_close);
        frame_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
