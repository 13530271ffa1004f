package com.renrario.market.event;

/**
 * 登录成功后发送的登录信息的广播
 * 
 */
public class LoginEvent extends BaseEvent {

}
