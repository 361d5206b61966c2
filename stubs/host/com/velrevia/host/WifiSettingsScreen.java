/*
 * The phone's own Wi-Fi settings screen (Settings.ACTION_WIFI_SETTINGS), as the host shows it: the networks in
 * range (HostWifi), a tap joins one; back returns to the app.
 */
package com.velrevia.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.stub.HostWifi;

import java.util.List;

public class WifiSettingsScreen extends Activity {

    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        state = new TextView(this);
        root.addView(state);
        final List<String> names = HostWifi.names();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap joins the chosen network at once, with no password prompt, unlike
                // Android's Wi-Fi settings, which asks for one on a secured network it has not
                // saved.
                HostWifi.join(names.get(position));
                show();
            }
        });
        root.addView(list);
        setContentView(root);
        show();
    }

    private void show() {
        String on = HostWifi.current();
        state.setText("Wi-Fi settings: " + (on == null ? "not connected" : "connected to " + on));
    }
}
