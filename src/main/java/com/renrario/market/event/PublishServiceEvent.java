package com.renrario.market.event;

/**
 * 发布信息的事件，例如 发布求租 ，发布同行信息。。。。
 * 
 *
 */
public class PublishServiceEvent extends BaseEvent {

}
