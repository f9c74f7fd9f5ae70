/*
 * Paged notification query with text filter, time range and sort; the boxed PageIndex and PageSize
 * may be null.
 */
package com.alvivex.leads.request.common;

public class NotificationRequest extends GenericRequest {
    public String MessageFilter;
    public String FromDateTime;
    public String TodateTime;
    public String Sort;
    public Integer PageIndex;
    public Integer PageSize;
}
