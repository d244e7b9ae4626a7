/*
 * An empty class with no fields or methods.
 */
package com.dalrevex.sdk.pojo.otdr;

public class ODTRChartDTO {
}
