/*
 * Shows the wakeup layout as a brief, title-less, fullscreen window with a transparent background,
 * then closes itself about 300 ms after its window gains focus.
 */
package com.zalmenix.messageback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zalmenix.messageback.tools.QLog;

public class WakeupActivity extends AppCompatActivity {
    String TAG = WakeupActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.d(TAG, "onCreate()");

        // Window features have to be requested before setContentView adds content, which is why
        // the flags and background are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_wakeup);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only a gain of focus schedules the close; losing focus does nothing, and each regain of
        // focus posts another delayed finish.
        if (hasFocus){

            QLog.d(TAG, "onWindowFocusChanged(hasFocus : " + (hasFocus ? "true" : "false") + ")");

            // Close shortly after the window has been shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QLog.d(TAG, "onWindowFocusChanged()_finish~!!!");
                    finish();
                }
            } , 300);
        }

    }
}
