package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;

/**
 * One data packet of a file: its index among total packets and its payload.
 */
public class GetOtdrResultRawDataReply extends BlueReplyBase {
    public int index;
    public int total;
    public byte[] data;

    public GetOtdrResultRawDataReply(int index, int total, byte[] data) {
        this.index = index;
        this.total = total;
        this.data = data;
    }
}
