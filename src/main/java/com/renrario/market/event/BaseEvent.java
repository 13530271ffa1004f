/*
 * Common parent type of the event classes; holds no state.
 */
package com.renrario.market.event;

/**
 * 事件的基类
 * 
 */
public class BaseEvent {

	public BaseEvent(){

	}
}
