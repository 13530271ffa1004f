// Stand-in for com.yolanda.nohttp.RequestMethod (old NoHttp HTTP client, not served).
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
