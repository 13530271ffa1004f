package com.renrario.market.event;

/**
 * 刷新比对列表的页面
 * 
 * 
 */
public class RefreshVsListEvent extends BaseEvent {

}
