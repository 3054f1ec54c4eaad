/*
 * Shows each device string in the platform's one-line list item layout, so name and address appear
 * as two lines of one row.
 */
package com.evranix.poll.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 蓝牙设备列表，每项为 "名称\n地址"
 */
public class DeviceListAdapter extends ArrayAdapter<String> {
    public DeviceListAdapter(Context context, List<String> devices) {
        super(context, android.R.layout.simple_list_item_1, devices);
    }
}
