package com.dalrevex.sdk.service.replys.blue;

/**
 * One reply that ByteManager2 takes out of the received bytes.
 */
public abstract class BlueReplyBase {
}
