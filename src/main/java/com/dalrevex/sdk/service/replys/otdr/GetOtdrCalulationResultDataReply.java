/*
 * An empty class with no fields, methods or supertype.
 */
package com.dalrevex.sdk.service.replys.otdr;

public class GetOtdrCalulationResultDataReply {
}
