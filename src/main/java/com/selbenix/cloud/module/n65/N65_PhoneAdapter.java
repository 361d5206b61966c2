/*
 * Shows each phone entry as a row with its number, a call/SMS description and a delete button,
 * reading directly from the list the activity passes in. Row taps and delete taps both go to one
 * onClick. It reads the row position stored as a view tag during binding and forwards it, with
 * ITEM or DELETE, to the registered listener.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.sdk.entity.WD3CallPhone;

import java.util.List;

public class N65_PhoneAdapter extends RecyclerView.Adapter<N65_PhoneAdapter.Holder> implements View.OnClickListener {
    private Context context;
    /**
     * Kept by reference; the activity changes it and then calls notifyDataSetChanged.
     */
    private List<WD3CallPhone> list;

    public N65_PhoneAdapter(Context context, List<WD3CallPhone> phones) {
        this.context = context;
        this.list = phones;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.n65_item_alarm_phone, parent, false);
        return new Holder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WD3CallPhone w10CAlarmPhone = list.get(position);
        holder.tv_phone.setText(w10CAlarmPhone.getPhone());
        int isCall = w10CAlarmPhone.getIsCall();
        // Flag 2 shows only the SMS text and 1 only the call text; any other value shows the call
        // text, two spaces and the SMS text.
        holder.tv_description.setText(isCall == 2 ? context.getText(R.string.w10c_log_sms) : context.getText(R.string.w10c_log_call) + (isCall == 1 ? "" : ("  " + context.getText(R.string.w10c_log_sms))));
        // Tags are refreshed on every bind, so onClick reports the row's current position even
        // after views are recycled.
        holder.btn_delete.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_phone;
        TextView tv_description;
        Button btn_delete;

        Holder(@NonNull View itemView) {
            super(itemView);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_description = itemView.findViewById(R.id.tv_description);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            // Both views share the adapter as their listener; onClick tells them apart by view id.
            itemView.setOnClickListener(N65_PhoneAdapter.this);
            btn_delete.setOnClickListener(N65_PhoneAdapter.this);
        }
    }

    //SET VIEW CLICK LISTENER
    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag set in onBindViewHolder gives the position; clicks are dropped when no listener
        // has been set.
        int position = (int) v.getTag();
        if (mItemClickListener != null) {
            if (v.getId() == R.id.btn_delete) {
                mItemClickListener.onItemClick(v, ViewName.DELETE, position);
            } else {
                mItemClickListener.onItemClick(v, ViewName.ITEM, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ViewName viewName, int position);
    }

    public enum ViewName {
        ITEM, DELETE;
    }
}
