/*
 * Holds one shared Tencent SDK client for QQ login, logout and sharing links to QQ friends or
 * Qzone. getIntance builds the singleton once, creating the client from the app id, and on every
 * call rebinds the caller's Activity, which login, logout and sharing then use. Both share methods
 * fill a Bundle with a length-capped title, a capped summary stripped of HTML, an image URL and a
 * target URL, then call shareToQQ.
 */
package com.renrario.market.external;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQManager {

    private static QQManager qqMamager;

    private Activity activity;
    // QQ登录
    public static final String QQAPPID = "YOUR_QQ_APP_ID";// qq登录

    public static final String qq_token_url = "https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

    /**
     * Static and created only while null, so one client serves every QQManager; the methods below
     * use it without a null check.
     */
    private static Tencent mTencent;

    private QQManager(Activity activity) {
        this.activity = activity;
        initQQ(this.activity);
    }

    private void initQQ(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQAPPID, context);
        }
    }

    public static QQManager getIntance(Activity activity) {
        if (qqMamager == null) {
            synchronized (QQManager.class) {
                if (qqMamager == null) {
                    qqMamager = new QQManager(activity);
                }
            }
        }
        qqMamager.activity = activity;
        return qqMamager;
    }

    public void QQLogin(BaseUiListener qqListener) {
        // Both branches end in login with scope all; a session that is still valid is logged out
        // first and then logged in again.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, "all", qqListener);
        } else {
            mTencent.logout(activity);
            mTencent.login(activity, "all", qqListener);
        }
    }

    public void QQLogout() {
        mTencent.logout(activity);
    }

    /**
     * 分享到QQ 好友 URL
     */
    public void shareQQFriendsURL(final String title, final String decs,
                                  final String imgURL, final String url, IUiListener listener) {
        // Truncation runs before tag removal, so tag characters count toward the limit and the
        // summary sent can be shorter than the cap.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //分享的标题，超过30个字符时截断。
        params.putString("title", maxLengthTitle(title));
        //分享的消息摘要，超过40个字时截断。
        params.putString("summary", delHTMLTag(maxLengthDesc(decs)));
        //需要分享的图片URL
        params.putString("imageUrl", imgURL);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", url);
        mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享QQ空间 URL
     */
    public void shareQQSpaceURL(final String title, final String decs,
                                final String imgURL, final String url, IUiListener listener) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 通过QQ分享接口打开QQ空间
        params.putInt("cflag", 1);
        //分享的标题，超过200个字符时截断。
        params.putString("title", maxLengthSpaceTitle(title));
        //分享的消息摘要，超过600字符时截断。
        params.putString("summary", delHTMLTag(maxLengthSpaceDesc(decs)));
        params.putString("imageUrl", imgURL);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", url);
        mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * 标题【字符长度】
     *
     * @param title
     * @return
     */
    private String maxLengthTitle(String title) {
        String result = "";
        // Titles over 30 characters keep their first 28, so 35 characters become 28, while exactly
        // 30 pass unchanged; a null title throws NullPointerException.
        if (title.length() > 30) {
            result = title.substring(0, 28);
        } else {
            result = title;
        }
        return result;
    }

    /**
     * 摘要【字符长度】
     *
     * @param desc
     * @return
     */
    private String maxLengthDesc(String desc) {
        String result = "";

        // Over 40 characters keeps the first 36, so a 41-character summary loses 5.
        if (desc.length() > 40) {
            result = desc.substring(0, 36);
        } else {
            result = desc;
        }
        return result;
    }

    /**
     * 空间标题【字符长度】
     *
     * @param title
     * @return
     */
    private String maxLengthSpaceTitle(String title) {
        String result = "";
        if (title.length() > 200) {
            result = title.substring(0, 180);
        } else {
            result = title;
        }
        return result;
    }

    /**
     * 空间摘要【字符长度】
     *
     * @param desc
     * @return
     */
    private String maxLengthSpaceDesc(String desc) {
        String result = "";

        // Same pattern for Qzone summaries: 601 characters become 580, while 600 pass unchanged.
        if (desc.length() > 600) {
            result = desc.substring(0, 580);
        } else {
            result = desc;
        }
        return result;
    }





    /**

     * 描述：去除html标签.
     *
     * @param htmlStr
     *            包含HTML标签的文本
     * @return 去除HTML标签的文本
     */
    public static String delHTMLTag(String htmlStr) {
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script标签的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style标签的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

        // Script and style blocks are removed together with their content first; the generic tag
        // pass alone would delete only the tags and leave the code text behind.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        // trim removes whitespace left at the ends, so "<p> hi </p>" becomes "hi".
        return htmlStr.trim(); // 返回文本字符串
    }

}
