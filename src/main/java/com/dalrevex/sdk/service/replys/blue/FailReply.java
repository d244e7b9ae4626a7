/*
 * A reply that carries only an error message text.
 */
package com.dalrevex.sdk.service.replys.blue;

public class FailReply extends BlueReplyBase {
    public String msg;

    public FailReply(String msg) {
        this.msg = msg;
    }
}
