/*
 * Callback contract reporting a fragment change by position, or a back step.
 */
package com.renrario.market.listener;

public interface OnFragmentChangedListener {
    /**
     * 当Fragment发生改变的时候回调这个函数
     */
    void onFragmentChanged(int position);

    void onFragmentBack();
}
