/*
 * Indicator built for a page count, then told the current page.
 */
package com.renrario.market.banner;

public interface HintView {

    void initView(int length,int gravity);

    void setCurrent(int current);
}
