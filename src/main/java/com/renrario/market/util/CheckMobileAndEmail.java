/*
 * Null-safe whole-string mobile number check; e.g. 13812345678 passes, 12812345678 fails on its
 * second digit.
 */
package com.renrario.market.util;

/**
 * 手机号校验
 */
public class CheckMobileAndEmail {

    /** 大陆手机号：11位，1开头，第二位3-9 */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
