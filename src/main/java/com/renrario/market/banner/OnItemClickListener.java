/*
 * Callback receiving the position of a clicked banner item.
 */
package com.renrario.market.banner;

public interface OnItemClickListener {
    void onItemClick(int position);
}
