/*
 * One past notification with its date-time and text, as returned in NotificationResponse.
 */
package com.alvivex.leads.json.common;

public class NotificationList {
    public String NotificationDateTime;
    public String Message;
}
