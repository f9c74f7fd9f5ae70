/*
 * Tracking settings: a send flag, a sender duration and a log day count.
 */
package com.alvivex.leads.response.common;

public class TrackingResponse {
    public boolean IsSendLocData;
    public long SenderDuration;
    public int LogDays;
}
