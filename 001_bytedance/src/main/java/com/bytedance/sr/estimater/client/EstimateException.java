/*
 * Checked exception carrying the message of a failed or unavailable estimate call.
 */
package com.bytedance.sr.estimater.client;

public class EstimateException extends Exception {
    public EstimateException(String message) {
        super(message);
    }
}
