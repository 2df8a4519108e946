/*
 * Base dialog fragment that lets subclasses set the window size in dp and the margins in percent,
 * always centring the window.
 */
package com.bralalix.wifimusic.widgets;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    /**
     * 设置 DialogFragment 的宽高
     *
     * @param width
     * @param height
     */
    protected void resizeDialogSize(int width, int height, float vertical_margin, float horizontal_margin) {
        // getDialog() must already return a dialog here, so call this after creation, as
        // InfoDialog does from onResume.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // An argument of -1 keeps the window's current value for that attribute.
            if (width != -1) {
                params.width = this.density(width);
            }
            if (height != -1) {
                params.height = this.density(height);
            }
            params.gravity = Gravity.CENTER;
            if (vertical_margin != -1.0f) {
                // Percent becomes a fraction: 10 is stored as 0.1.
                params.verticalMargin = vertical_margin / 100.0f;
            }
            if (horizontal_margin != -1.0f) {
                params.horizontalMargin = horizontal_margin / 100.0f;
            }
            window.setAttributes(params);
        }
    }

    public int density(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 360 dp at density 2.0 gives 720.5, cast to 720.
        return (int) (dp * scale + 0.5f);
    }
}
