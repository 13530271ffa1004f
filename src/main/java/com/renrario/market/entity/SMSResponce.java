package com.renrario.market.entity;

/** 获取短信验证码的返回结果（只用到msg） */
public class SMSResponce {
}
