/*
 * Pairs which calculator list was used (type) with the chosen row index; a receiver must read type
 * first to know which list position indexes.
 */
package com.renrario.market.event;

/**
 * 计算器选择首付比例(type 1)或贷款年限(type 2)后发送的事件
 */
public class ChooseItemEvent extends BaseEvent {

    private int type;
    private int position;

    public ChooseItemEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
