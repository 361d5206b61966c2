/*
 * Binds the slot list to rows and turns clicks on a row's parts into a single callback that names
 * the part pressed. Each clickable view carries its row position as a tag, set on every bind, and
 * the one onClick reads that tag and maps the view id to a ViewName. The list is held by
 * reference, so the owner edits it and calls notifyDataSetChanged to redraw.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;

import java.util.List;

public class N65_RemoteAdapter extends RecyclerView.Adapter<N65_RemoteAdapter.Holder> implements View.OnClickListener {
    private Context context;
    private List<N65_Remote> list;
    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in onBindViewHolder, so it gives the row's position as of the last bind.
        int position = (int) v.getTag();
        // Clicks are dropped when no listener is registered.
        if (mItemClickListener != null) {
            switch (v.getId()) {
                case R.id.iv_add:
                    mItemClickListener.onItemClick(v, ViewName.ADD, position);
                    break;
                case R.id.iv_qr:
                    mItemClickListener.onItemClick(v, ViewName.QR_CODE, position);
                    break;
                case R.id.tv_name:
                    mItemClickListener.onItemClick(v, ViewName.RENAME, position);
                    break;
                // Only the row itself falls through here, so a tap outside the add, QR and name
                // views means binding sensors.
                default:
                    mItemClickListener.onItemClick(v, ViewName.BINDING_SENSOR, position);
                    break;
            }
        }
    }

    public N65_RemoteAdapter(Context context, List<N65_Remote> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.n65_item_sensor, parent, false);
        return new Holder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        N65_Remote remote = list.get(position);
        holder.tv_name.setText(remote.name);
        holder.tv_name.setTag(position);
        holder.iv_add.setTag(position);
        holder.iv_qr.setTag(position);
        holder.itemView.setTag(position);
        // An added slot shows the delete icon and a disabled QR button with a greyed image; a slot
        // not yet added shows the add icon and an active QR button.
        holder.iv_add.setImageResource(remote.isadd?R.drawable.new_icon_delete_round:R.drawable.new_icon_add_round);
        holder.iv_qr.setEnabled(!remote.isadd);
        holder.iv_qr.setImageResource(remote.isadd?R.drawable.new_icon_qrcode_disable:R.drawable.new_icon_qrcode);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_sensor;
        ImageView iv_add, iv_qr;
        Holder(@NonNull View itemView) {
            super(itemView);
            tv_name =  itemView.findViewById(R.id.tv_name);
            tv_sensor = itemView.findViewById(R.id.tv_sensor);
            // The sensor text view is hidden in every row of this list.
            tv_sensor.setVisibility(View.GONE);
            iv_add = itemView.findViewById(R.id.iv_add);
            iv_qr = itemView.findViewById(R.id.iv_qr);
            // The adapter itself listens on all four views, so onClick routes each click by view
            // id.
            iv_add.setOnClickListener(N65_RemoteAdapter.this);
            iv_qr.setOnClickListener(N65_RemoteAdapter.this);
            tv_name.setOnClickListener(N65_RemoteAdapter.this);
            itemView.setOnClickListener(N65_RemoteAdapter.this);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, ViewName viewName, int position);
    }

    public enum ViewName{
        /**添加或删除自己*/
        ADD,
        /**重命名*/
        RENAME,
        /**绑定传感器*/
        BINDING_SENSOR,
        /**添加二维码*/
        QR_CODE
    }

}
