/*
 * Request body for sending feedback, made of the server user id and the feedback text, both set
 * through setters.
 */
package com.dalridor.xmalarm.beans.request;

/**
 * 意见反馈
 */
public class FeedBackRequest {

    // 服务器用户id
    private String uid;
    private String content;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
