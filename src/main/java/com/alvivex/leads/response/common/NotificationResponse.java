/*
 * One page of notifications in List, with the total RecordCount.
 */
package com.alvivex.leads.response.common;

import com.alvivex.leads.json.common.NotificationList;

import java.util.List;

public class NotificationResponse extends GenericResponse {
    public int RecordCount;
    public List<NotificationList> List;
}
