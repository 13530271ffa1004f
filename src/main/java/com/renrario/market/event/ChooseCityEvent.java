/*
 * Wraps the City the user picked so it can be passed on as an event; the reference is set once and
 * only read.
 */
package com.renrario.market.event;

import com.renrario.market.entity.City;

/**
 * 选择城市后发送的事件
 */
public class ChooseCityEvent extends BaseEvent {

    private City city;

    public ChooseCityEvent(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
