package com.renrario.market.event;

/**
 * 选择收藏列表的item的事件回调
 * 
 * 
 */
public class SelectCollectItemEvent extends BaseEvent {

}
