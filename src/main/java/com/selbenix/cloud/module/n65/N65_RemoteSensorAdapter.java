/*
 * Shows a list of sensors, drawing an added sensor's name in blue and one not added in gray with
 * its icon tinted gray. A click on a name reports the row position, read from the view's tag, to
 * the registered listener. The list is held by reference and is redrawn when the owner notifies
 * the adapter.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevia.R;

import java.util.List;

public class N65_RemoteSensorAdapter extends RecyclerView.Adapter<N65_RemoteSensorAdapter.Holder> implements View.OnClickListener {
    private Context context;
    private List<N65_Sensor> list;
    private OnItemClickListener mItemClickListener;

    public N65_RemoteSensorAdapter(Context context, List<N65_Sensor> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.n65_item_remote_sensor, parent, false);
        return new Holder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        N65_Sensor sensor = list.get(position);
        // The tag gives onClick the row position from this bind.
        holder.tv_name.setTag(position);
        holder.tv_name.setText(sensor.name);
        holder.tv_name.setTextColor(sensor.isadd ? Color.parseColor("#5799ED") : Color.GRAY);
        Drawable drawable = getDrawable(sensor.isadd, R.drawable.new_icon_sensor);
        holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // A listener must be set before any row is clicked; the tag is the Integer stored in
        // onBindViewHolder.
        mItemClickListener.onItemClick(v, (Integer) v.getTag());
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_name;

        Holder(@NonNull View itemView) {
            super(itemView);
            tv_name =  itemView.findViewById(R.id.tv_name);
            tv_name.setOnClickListener(N65_RemoteSensorAdapter.this);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * Returns the icon unchanged for an added sensor and a gray-tinted copy otherwise; a null
     * drawable comes back untinted.
     */
    private Drawable getDrawable(boolean isAdd, int drawId){
        Drawable drawable = ContextCompat.getDrawable(context, drawId);
        if (!isAdd && drawable != null){
            // mutate gives this drawable its own state, so the gray tint does not spread to other
            // rows that load the same resource.
            drawable = drawable.mutate();
            drawable = tintDrawable(drawable, ColorStateList.valueOf(Color.GRAY));
        }
        return drawable;
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping lets DrawableCompat apply the tint list; callers must use the wrapped drawable
        // that is returned, not the input.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

}
