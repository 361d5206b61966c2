/*
 * Binds a list of N65_Socket entries to rows that each show a name, an edit icon and an on/off
 * toggle, and this adapter is the click handler for all three. getView tags each of these views
 * with its row position. onClick reads that tag back and passes it on to the OnClickListener given
 * at construction, together with a ViewName that says which control was hit.
 */
package com.selbenix.cloud.module.n65;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;

import java.util.List;

public class N65_SocketAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Context context;
    private List<N65_Socket> sockets;
    private OnClickListener listener;

    @Override
    public void onClick(View v) {
        // The cast relies on getView having tagged every clickable view with its Integer position;
        // an untagged view would fail on unboxing here.
        int tag = (Integer) v.getTag();
        if (listener != null) {
            switch (v.getId()) {
                // The name text and the edit icon both report IMG, so the listener treats a tap on
                // either the same way. The only other view wired to this handler is the toggle,
                // which reports TOGGLE.
                case R.id.tv_socketName:
                case R.id.iv_edit:
                    listener.click(v, ViewName.IMG, tag);
                    break;
                default:
                    listener.click(v, ViewName.TOGGLE, tag);
            }
        }
    }

    public N65_SocketAdapter(Context context, List<N65_Socket> sockets,
                             OnClickListener listener) {
        this.context = context;
        this.sockets = sockets;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in, so callers change that list and then refresh
        // the adapter.
        return sockets.size();
    }

    @Override
    public Object getItem(int position) {
        return sockets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.n65_item_socket, null);
            viewHolder.tv_socketName = (TextView) view.findViewById(R.id.tv_socketName);
            viewHolder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            viewHolder.tb_onoff = (ToggleButton) view.findViewById(R.id.tb_onoff);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        N65_Socket socket = sockets.get(position);
        viewHolder.tv_socketName.setText(socket.name);
        viewHolder.tb_onoff.setChecked(socket.isOn);
        // Tags are rewritten on every bind because a recycled row may now show another position; a
        // stale tag would report the wrong socket.
        viewHolder.tv_socketName.setTag(position);
        viewHolder.iv_edit.setTag(position);
        viewHolder.tb_onoff.setTag(position);
        viewHolder.tv_socketName.setOnClickListener(this);
        viewHolder.iv_edit.setOnClickListener(this);
        viewHolder.tb_onoff.setOnClickListener(this);
        return view;
    }

    public enum ViewName {
        IMG, TOGGLE
    }

    public interface OnClickListener {
        /**
         * Receives the clicked view, which kind of control it was, and the row position.
         */
        void click(View v, ViewName viewName, int position);
    }

    class ViewHolder {
        TextView tv_socketName;
        ImageView iv_edit;
        ToggleButton tb_onoff;
    }

}
