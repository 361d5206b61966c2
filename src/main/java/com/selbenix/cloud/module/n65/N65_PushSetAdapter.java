/*
 * Binds a list of PushEntity rows to a ListView, showing each entry's name and its on/off state in
 * a toggle button.
 */
package com.selbenix.cloud.module.n65;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.sdk.entity.PushEntity;

import java.util.List;

public class N65_PushSetAdapter extends BaseAdapter {

    private Context context;
    private List<PushEntity> pushEntities;

    public N65_PushSetAdapter(Context context, List<PushEntity> pushEntities) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it appear once the caller calls
        // notifyDataSetChanged.
        this.pushEntities = pushEntities;
    }

    @Override
    public int getCount() {
        return pushEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return pushEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, since rows are identified only by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushEntity pushEntity = pushEntities.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; its two widgets are cached in
        // the tag to skip repeated lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.n65_item_push, null);
            viewHolder.tv_push = (TextView) convertView.findViewById(R.id.tv_push);
            viewHolder.tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text and checked state are set on every call because a recycled view still shows the
        // previous row's values.
        viewHolder.tv_push.setText(pushEntity.getName());

        viewHolder.tb_push.setChecked(pushEntity.isChecked());

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_push;
        private ToggleButton tb_push;
    }
}
