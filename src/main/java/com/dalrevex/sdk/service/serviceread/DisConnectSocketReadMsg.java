package com.dalrevex.sdk.service.serviceread;

/**
 * Asks the service engine to close the link to the tester.
 */
public class DisConnectSocketReadMsg {
}
