/*
 * Holds one shared int limit, MAX_HISTORY_APPLICATION_NUM, set to 10.
 */
package com.bytedance.sr.common;

public class CommonConstants {
    public final static int MAX_HISTORY_APPLICATION_NUM = 10;
}
