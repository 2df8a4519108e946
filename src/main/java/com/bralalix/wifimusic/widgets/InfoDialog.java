/*
 * A two-button prompt dialog with a transparent, title-less window, resized in onResume to 360 by
 * 200 dp with no margins. Callers chain setMessage, setNotCancelable, setPositiveButton and
 * setNegativeButton before showing it. init reads the message and wires the buttons once, when the
 * view is created. Each button dismisses the dialog and then calls its listener; the right button
 * uses the positive listener and the left button the negative one.
 */
package com.bralalix.wifimusic.widgets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralalix.wifimusic.views.R;

public class InfoDialog extends BaseDialogFragment {
    private static final String TAG = "InfoDialog";
    /**
     * Read only once, in init, so setting it after the view exists does not change the shown text.
     */
    private String message;
    /**
     * 左右按钮点击事件监听
     */
    private LeftButtonClickListener leftListener;

    public interface LeftButtonClickListener {
        /**
         * 左边按钮点击
         */
        void clickListener(View view);
    }

    private RightButtonClickListener rightListener;

    public interface RightButtonClickListener {
        /**
         * 右边按钮点击
         */
        void clickListener(View view);
    }

    Button leftBtn;
    Button rightBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除window默认标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.info_dialog_layout, container);
        //初始化视图及点击事件
        init(view);
        return view;
    }

    private void init(View view) {
        leftBtn = view.findViewById(R.id.btn_left);
        rightBtn = view.findViewById(R.id.btn_right);
        // A message set with setMessage replaces the layout's default prompt.
        if (message != null) {
            ((TextView) view.findViewById(R.id.info_message)).setText(message);
        }
        InfoDialog dialog = this;
        // With no listener set, a click does nothing, not even dismiss. When a listener is set,
        // dismiss runs first and the callback follows.
        leftBtn.setOnClickListener((view1) -> {
            if (dialog.leftListener != null) {
                dialog.dismiss();
                dialog.leftListener.clickListener(view1);
            }
        });

        rightBtn.setOnClickListener((view1) -> {
            if (dialog.rightListener != null) {
                dialog.dismiss();
                dialog.rightListener.clickListener(view1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //视图初始化完成后 重置Dialog宽高及边距
        resizeDialogSize(360, 200, 0, 0);
    }


    /**
     * 设置显示的提示信息
     */
    public InfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 不可取消 需要在 show之前调用
     */
    public InfoDialog setNotCancelable() {
        this.setCancelable(false);
        return this;
    }

    /**
     * Positive maps to the right button. Each setter replaces any earlier listener, and the
     * listener is read at click time, so it can also be set after the view is created.
     */
    public InfoDialog setPositiveButton(RightButtonClickListener listener) {
        this.rightListener = listener;
        return this;
    }

    public InfoDialog setNegativeButton(LeftButtonClickListener listener) {
        this.leftListener = listener;
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
