package com.renrario.market.event;

/**
 * 用户退出登录后的事件
 * 
 * 
 */
public class LogoutEvent extends BaseEvent {

}
