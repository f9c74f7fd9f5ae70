/*
 * Lets a map sit inside a ScrollView without the scroll view taking its drags. onCreateView lays a
 * FrameLayout over the map's view, and on each down or up touch that layer asks the ScrollView
 * given to setParentScrollView to stop intercepting, then passes the event on. With no parent set,
 * touches pass through unchanged.
 */
package com.alvivex.leads.utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.MapFragment;

public class MyMapFragment extends MapFragment {
    private ScrollView parentScrollView = null;
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState) {

        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        ((ViewGroup)view).addView(frameLayout);
        return view;
    }

    public void setParentScrollView(ScrollView view) {
        this.parentScrollView = view;
    }
    private class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:

                    if(parentScrollView!=null)
                        parentScrollView.requestDisallowInterceptTouchEvent(true);
            }

            return super.dispatchTouchEvent(ev);
        }
    }
}
