/*
 * Binds a list of notifications to listview_notificationlist rows, filling each row's date label
 * with the item's NotificationDateTime and its message label with Message.
 */
package com.alvivex.leads.adapter.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvivex.leads.R;
import com.alvivex.leads.json.common.NotificationList;
import com.alvivex.leads.utility.ScreenUtility;

import java.util.List;

/**
 * One listview_notificationlist row a notification: its date-time and its message.
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationList> {

    public NotificationListAdapter(Activity context, List<NotificationList> list) {
        super(context, R.layout.listview_notificationlist, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, so a new row is inflated only when the list has
        // none to reuse; the cast needs the adapter to be built with an Activity.
        View row = convertView != null ? convertView
                : ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listview_notificationlist, parent, false);
        NotificationList item = getItem(position);
        ScreenUtility.GenerateTextView(row, R.id.lblDate, item.NotificationDateTime);
        ScreenUtility.GenerateTextView(row, R.id.lblMessage, item.Message);
        return row;
    }
}
