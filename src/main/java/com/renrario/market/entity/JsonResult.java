/*
 * Wraps one server response as success, msg and result, parsed by JsonUtils using the full generic
 * type passed to parse.
 */
package com.renrario.market.entity;

import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.util.JsonUtils;

import java.lang.reflect.Type;

/**
 * 服务器返回的统一格式 {"success": true|false, "msg": "...", "result": ...}
 */
public class JsonResult<T> {

    private boolean success;
    private String msg;
    private T result;

    /**
     * 解析整个响应，type 为 JsonResult&lt;T&gt; 的完整类型。
     * 从不返回 null、不抛异常：响应为 null（网络错误）或无法解析时返回失败结果和可显示的错误信息。
     */
    public static <T> JsonResult<T> parse(String json, Type type) {
        JsonResult<T> jsonResult = null;
        try {
            jsonResult = JsonUtils.fromJson(json, type);
        } catch (Exception e) {
            // Parse errors are only printed; the null check below turns them into a failure
            // result.
            e.printStackTrace();
        }
        // A failed or null parse yields success false and result null, with msg telling a null
        // body (network error) apart from unparseable text.
        if (jsonResult == null) {
            jsonResult = new JsonResult<T>();
            jsonResult.msg = ExcavatorApp.getInstance().getString(json == null ? R.string.error_network : R.string.error_json);
        }
        return jsonResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
