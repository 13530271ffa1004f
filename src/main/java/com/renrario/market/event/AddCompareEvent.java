/*
 * Event carrying one MachGoods item, set by the constructor or setter; the no-argument constructor
 * leaves it null.
 */
package com.renrario.market.event;

import com.renrario.market.entity.MachGoods;

public class AddCompareEvent extends BaseEvent {
    public AddCompareEvent(){

    }

    public AddCompareEvent(MachGoods machine) {
        this.machine = machine;
    }

    public MachGoods getMachine() {
        return machine;
    }

    public void setMachine(MachGoods machine) {
        this.machine = machine;
    }

    private MachGoods machine;

}
