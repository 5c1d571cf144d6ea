/*
 * Supplies rows of Bluetooth readers to an AdapterView. The adapter wraps a caller-supplied list
 * of Devices_Bluetooth_ReaderList_Adapter_Object entries, and getView fills each row with the
 * entry's name and address, then paints it with selected or unselected colors. Selection is a flag
 * on each entry, so the caller toggles it with setSelected and the row reflects it the next time
 * getView runs for that position.
 */
package com.torredex.netstar.ui.main.device.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torredex.netstar.R;

import java.util.ArrayList;

public class Adapter_Devices_Bluetooth_ReaderList extends BaseAdapter {

    LayoutInflater inflater = null;
    Activity context;

    /**
     * Held by reference, not copied, so changes the caller makes to this list are what getCount
     * and getItem see.
     */
    ArrayList<Devices_Bluetooth_ReaderList_Adapter_Object> listOfObjects;

    public Adapter_Devices_Bluetooth_ReaderList(Activity context, ArrayList<Devices_Bluetooth_ReaderList_Adapter_Object> listOfObjects) {

        this.context = context;
        this.listOfObjects = listOfObjects;

        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listOfObjects.size();
    }

    @Override
    public Devices_Bluetooth_ReaderList_Adapter_Object getItem(int i) {
        return listOfObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes whenever entries before it are
        // inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        Devices_Bluetooth_ReaderList_Adapter_Object device;

        // Reuses a recycled row when the list supplies one and inflates a new row only when none
        // exists.
        if(v == null)
            v = inflater.inflate(R.layout.list_bluetooth_readerlist_adapter_item, null);

        LinearLayout layoutAdaptorItem = (LinearLayout) v.findViewById(R.id.layout_adapteritem);

        TextView tvDeviceName = (TextView) v.findViewById(R.id.list_bluetooth_readerlist_adapter_item_DeviceName);
        TextView tvDeviceAddress = (TextView) v.findViewById(R.id.list_bluetooth_readerlist_adapter_item_DeviceAddress);

        // getItem indexes the list directly, so the position must lie within 0 to getCount() minus
        // one.
        device = getItem(position);

        tvDeviceName.setText(device.getDeviceName());
        tvDeviceAddress.setText(device.getDeviceAddress());

        // Both branches set the text colors and the background, so a recycled row that was
        // selected earlier does not keep its highlighted look.
        if(device.isSelected()) {
            tvDeviceName.setTextColor(Color.parseColor("#FFFFFF"));
            tvDeviceAddress.setTextColor(Color.parseColor("#FFFFFF"));

            layoutAdaptorItem.setBackgroundColor(Color.parseColor("#00b3dd"));
        } else {
            tvDeviceName.setTextColor(Color.parseColor("#202020"));
            tvDeviceAddress.setTextColor(Color.parseColor("#202020"));

            layoutAdaptorItem.setBackgroundColor(Color.TRANSPARENT);
        }

        return v;
    }

    /**
     * Plain row entry whose IsSelected flag starts false. Name or address may be null, which
     * TextView.setText shows as empty text.
     */
    public static class Devices_Bluetooth_ReaderList_Adapter_Object {

        public String DeviceName;
        public String DeviceAddress;
        public boolean IsSelected = false;

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String deviceName) {
            this.DeviceName = deviceName;
        }

        public String getDeviceAddress() {
            return DeviceAddress;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.DeviceAddress = deviceAddress;
        }

        public boolean isSelected() {
            return IsSelected;
        }

        public void setSelected(boolean IsSelected) {
            this.IsSelected = IsSelected;
        }
    }


}
