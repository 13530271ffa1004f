package com.renrario.market.event;

/**
 * 更新个人信息的事件
 * 
 * 
 */
public class UpdateUserInfoEvent extends BaseEvent {

}
