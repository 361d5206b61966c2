/*
 * Binds each sensor row to a name, a status line, and add and QR icons, and reports taps to a
 * single listener. Every holder registers the adapter itself as the click listener on three views.
 * onClick tells them apart by view id and reads the row position from the tag that
 * onBindViewHolder sets on each bind. The list is kept by reference, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;

import java.util.List;

public class N65_SensorAdapter extends RecyclerView.Adapter<N65_SensorAdapter.Holder> implements View.OnClickListener {
    private Context context;
    private List<N65_Sensor> list;
    /**
     * Label arrays loaded from resources, indexed by attr and stype in onBindViewHolder.
     */
    private String[] sensorAttrList, sensorTypeList;

    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private OnItemClickListener mItemClickListener;

    @Override
    public void onClick(View v) {
        // The tag holds the position from the latest bind, so a recycled view reports the row it
        // currently shows.
        int pos = (int) v.getTag();
        if (mItemClickListener != null) {
            switch (v.getId()) {
                case R.id.iv_add:
                    mItemClickListener.onItemClick(v, ViewName.ADD, pos);
                    break;
                case R.id.iv_qr:
                    mItemClickListener.onItemClick(v, ViewName.QR_CODE, pos);
                    break;
                default:
                    mItemClickListener.onItemClick(v, ViewName.ITEM, pos);
                    break;
            }
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_sensor;
        ImageView iv_add, iv_qr;

        Holder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_sensor = itemView.findViewById(R.id.tv_sensor);
            iv_add = itemView.findViewById(R.id.iv_add);
            iv_qr = itemView.findViewById(R.id.iv_qr);
            iv_add.setOnClickListener(N65_SensorAdapter.this);
            iv_qr.setOnClickListener(N65_SensorAdapter.this);
            itemView.setOnClickListener(N65_SensorAdapter.this);
        }
    }

    public N65_SensorAdapter(Context context, List<N65_Sensor> list) {
        this.context = context;
        this.list = list;
        sensorAttrList = context.getResources().getStringArray(R.array.n65_sensor_attr);
        sensorTypeList = context.getResources().getStringArray(R.array.n65_sensor_type);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.n65_item_sensor, viewGroup, false);
        return new Holder(view);
    }

    /**
     * Fills a recycled holder completely on each bind, including tags, colors and icon states, so
     * no value from an earlier row is left behind.
     */
    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        N65_Sensor n65Sensor = list.get(position);
        holder.tv_name.setText(n65Sensor.name);
        // An arming value of 0 shows the arm label; any other value shows the disarm label.
        String al = n65Sensor.arming == 0 ? context.getString(R.string.kr_arm) : context.getString(R.string.kr_disarm);
        // Values from 1 to the array length L map to index value - 1, and 0 or anything above L
        // falls back to the last entry. With 5 entries, attr 3 reads index 2, while attr 0 or 6
        // reads index 4.
        String at = sensorAttrList[n65Sensor.attr == 0 || n65Sensor.attr > sensorAttrList.length ? sensorAttrList.length - 1 : n65Sensor.attr - 1];
        String st = sensorTypeList[n65Sensor.stype == 0 || n65Sensor.stype > sensorTypeList.length ? sensorTypeList.length - 1 : n65Sensor.stype - 1];
        // The status line is filled only for slots that hold a sensor.
        holder.tv_sensor.setText(n65Sensor.isadd ? al + "  " + at + "  " + st : "");
        holder.iv_add.setTag(position);
        holder.iv_qr.setTag(position);
        holder.itemView.setTag(position);
        // Attributes 4 and 6 show the status in red and all others in gray. Both branches set a
        // color, so a recycled view never keeps the old one.
        if (n65Sensor.attr == 4 || n65Sensor.attr == 6) {
            holder.tv_sensor.setTextColor(Color.RED);
        } else {
            holder.tv_sensor.setTextColor(Color.GRAY);
        }
        holder.iv_add.setImageResource(n65Sensor.isadd ? R.drawable.new_icon_delete_round : R.drawable.new_icon_add_round);
        // A slot that already holds a sensor cannot be paired by QR, so its QR icon is disabled
        // and shown in its disabled image.
        holder.iv_qr.setEnabled(!n65Sensor.isadd);
        holder.iv_qr.setImageResource(n65Sensor.isadd ? R.drawable.new_icon_qrcode_disable : R.drawable.new_icon_qrcode);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public enum ViewName {
        ADD,
        QR_CODE,
        ITEM
    }

    /**
     * Reports which of the three views was tapped and the adapter position of its row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ViewName viewName, int position);
    }
}
