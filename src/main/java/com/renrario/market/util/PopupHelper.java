/*
 * Builds each of the three filter popups and passes it through init before returning it, so all
 * three share the same window settings. Because init makes them focusable, each popup takes the
 * back key, which closes it.
 */
package com.renrario.market.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.renrario.market.weiget.StatePopupWindow;

/**
 * 创建服务列表/发布页的筛选弹窗：与屏幕同宽、可获得焦点、点外面关闭。
 */
public class PopupHelper {

    public static ProvinceCityPopupWindow createProvinceCityPopup(Context context) {
        ProvinceCityPopupWindow popup = new ProvinceCityPopupWindow(context);
        init(popup);
        return popup;
    }

    public static CategoryTypePopupWindow createCategoryTypePopupWindow(Context context) {
        CategoryTypePopupWindow popup = new CategoryTypePopupWindow(context);
        init(popup);
        return popup;
    }

    public static StatePopupWindow createStatePopupWindow(Context context) {
        StatePopupWindow popup = new StatePopupWindow(context);
        init(popup);
        return popup;
    }

    /**
     * Runs after the popup's constructor, so these settings override any the constructor set.
     */
    private static void init(PopupWindow popup) {
        // Full screen width, with the height fitted to the popup's content.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window receives the back key and the lists inside it get touch focus.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // 有背景时点弹窗外面才会关闭
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
