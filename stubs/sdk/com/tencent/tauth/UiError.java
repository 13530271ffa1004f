// Stand-in for com.tencent.tauth.UiError (QQ sign-in and share SDK, not served).
package com.tencent.tauth;

public class UiError {
}
