package com.renrario.market.entity;

/** QQ快速登录的返回结果：登录的用户 */
public class QuickLoginRetrun extends UserInfo {
}
