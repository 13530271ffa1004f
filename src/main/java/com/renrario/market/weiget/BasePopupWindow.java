/*
 * Base for the filter popups. Subclasses route their list clicks through onPopupItemClick, which
 * forwards the click to the one registered listener and dismisses the window afterwards, even when
 * no listener is set.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * 筛选弹窗的基类：选中一项后通知 OnPopupItemClickListener 并关闭。
 */
public class BasePopupWindow extends PopupWindow {

    private OnPopupItemClickListener mOnPopupItemClickListener;

    public BasePopupWindow(Context context) {
        super(context);
    }

    public interface OnPopupItemClickListener {
        void onPopupItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * A later call replaces the earlier listener, and null turns forwarding off.
     */
    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.mOnPopupItemClickListener = listener;
    }

    /** 把选中项交给监听者，然后关闭弹窗 */
    protected void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnPopupItemClickListener != null) {
            mOnPopupItemClickListener.onPopupItemClick(parent, view, position, id);
        }
        // Runs after the listener, so the window is still open while the listener handles the
        // click.
        dismiss();
    }
}
