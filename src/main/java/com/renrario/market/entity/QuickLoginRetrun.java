package com.renrario.market.entity;

/** QQ快速登录的返回结果（只用到isSuccess和msg） */
public class QuickLoginRetrun {
}
