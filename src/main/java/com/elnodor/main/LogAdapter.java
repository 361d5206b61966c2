/*
 * Backs a scrollable list of event report rows. It keeps its own copy of ReportInfoEntity records
 * and numbers each row across pages of 100. For each row, getView builds the model, time and
 * address lines, calls fixTime to shift the time, and calls one of two event mappers, chosen by
 * device type, which append a localized sentence to a StringBuilder that starts with the entity
 * name. The mappers read the separator and sensor string array set up in the constructor. Tapping
 * a row opens a tips dialog made of the same four strings, and that dialog is kept so
 * dismissDialog can close it.
 */
package com.elnodor.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.cloud.config.Event;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * As a BaseAdapter, the hosting list asks getCount for the number of rows and then calls getView
 * for each visible position. notifyDataSetChanged repeats that cycle with the current fields.
 */
public class LogAdapter extends BaseAdapter {
    /**
     * Never null after construction: the constructor always creates it, and refreshData only
     * clears and refills it, so getView can read its size without a null check.
     */
    private ArrayList<ReportInfoEntity> list;
    private Context context;
    /**
     * Holds only the dialog from the most recent row tap. Each tap overwrites it, and
     * dismissDialog acts on this reference alone.
     */
    private Dialog infoDialog;
    /**
     * Number of rows on earlier pages, added to the in-page position to give the shown sequence
     * number. It is derived as (pageNum - 1) * 100 and clamped so it is never negative.
     */
    private int needAddPositon;
    /**
     * This one formatter both parses device times and formats the shifted result. It works in the
     * phone's default time zone, which is why fixTime adds the offset from UTC+8.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * 事件描述分隔符。
     * 中文 ：""      ,英文 : " "
     */
    private String space;
    /**
     * Loaded once in the constructor. getEvent reads indexes 0 to 7, so the array resource needs
     * at least eight entries.
     */
    private String[] sensorEventList;

    /**
     * Takes a 1-based page number. The records are copied into a new list, so later adds or
     * removes on the caller's list object do not change the rows; a null list gives an adapter
     * with no records.
     */
    public LogAdapter(Context context, ArrayList<ReportInfoEntity> list, int pageNum) {
        this.context = context;
        this.list = new ArrayList<ReportInfoEntity>();
        if (list != null)
            this.list.addAll(list);
        // Page 3 becomes 2, giving an offset of 200, so its first row shows 201. Page 1, 0 or any
        // negative page all give an offset of 0.
        pageNum--;
        if (pageNum <= 0)
            pageNum = 0;
        needAddPositon = pageNum * 100;
        // The separator is chosen once here, so a later change of phone language only takes effect
        // in a newly built adapter.
        space = SystenUtils.getPhoneLanguage().equals("china") ? "" : " ";
        sensorEventList = context.getResources().getStringArray(R.array.n65_sensor_event);
    }

    /**
     * Replaces the rows and the page offset, then asks the list to redraw. A null list keeps the
     * current rows but still applies the new page number, so the numbering can shift while the
     * data stays the same.
     */
    public void refreshData(ArrayList<ReportInfoEntity> list, int pageNum) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
        pageNum--;
        if (pageNum <= 0)
            pageNum = 0;
        needAddPositon = pageNum * 100;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no records this reports one row, so getView has a position at which to show the
        // placeholder; otherwise there is one row per record.
        if (list != null)
            return list.size() == 0 ? 1 : list.size();
        return 0;
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Builds either the placeholder or a record row. A record row reuses a recycled view only when
     * that view carries a ViewHolder tag. Every text and the click listener are set again on each
     * call, so nothing from the record the view showed before remains.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (list.size() == 0) {
            // The placeholder is inflated fresh each time and gets no tag. That is what lets the
            // tag check below reject it when the list offers it back as a recycled view.
            view = View.inflate(context, R.layout.list_no_item, null);
            TextView tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
            tv_device_name.setText(context.getResources().getString(R.string.kr_no_report));
        } else {
            // A recycled view without a tag can only be a placeholder, so a new record layout is
            // inflated instead of casting a missing holder.
            if (convertView == null || convertView.getTag() == null) {
                view = View.inflate(context, R.layout.report_list_item_w10c, null);
                holder = new ViewHolder();
                holder.tv_pos = (TextView) view.findViewById(R.id.tv_pos);
                holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_device_name);
                holder.tv_event = (TextView) view.findViewById(R.id.tv_device_event);
                holder.tv_model = (TextView) view.findViewById(R.id.tv_device_model);
                holder.tv_date = (TextView) view.findViewById(R.id.tv_event_date);
                holder.tv_event_address = (TextView) view.findViewById(R.id.tv_event_address);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Row number example: on page 2 the offset is 100, so position 0 shows 101 and
            // position 4 shows 105.
            final ReportInfoEntity entity = list.get(pos);
            // 设置位置，序号排序
            holder.tv_pos.setText(String.valueOf(needAddPositon + pos + 1));
            // The model, date and address strings are final so the click listener below can reuse
            // them unchanged for the dialog text.
            final String model = String.format("%s : %s(%s)", context.getString(R.string.w10c_device_type), entity.getDeviceType(), entity.getImeiOrMac());
            holder.tv_model.setText(model);
            final String date = String.format("%s : %s", context.getString(R.string.w10c_device_time), fixTime(entity.getDate(), entity.getTime()));
            holder.tv_date.setText(date);
            final String address = String.format("%s : %s", context.getString(R.string.kr_device_address), entity.getAddress());
            holder.tv_event_address.setText(address);
            // The event text always begins with the entity name and a colon, and the mappers only
            // append after it. A code that no table matches therefore leaves just this prefix.
            StringBuilder sb = new StringBuilder();
            sb.append(entity.getName()).append(": ");
            String type = entity.getDeviceType();
            // A null device type skips both mappers, since appendStrForOther calls equals on the
            // type in many branches; the row then shows the name prefix alone.
            if (type != null) {
                // These two type strings use the smaller event table, and every other non-null
                // type goes to appendStrForOther. The same sno can mean different things in the
                // two paths: "00C" gives index 0 here and index 14 there.
                if ("KR-WSD05".equals(type) || "KR-NSD05".equals(type)) {
                    appendStrForWSD05(entity, sb);
                } else {
                    appendStrForOther(entity, sb);
                }
            }
            final String text = sb.toString();
            holder.tv_event.setText(text);
            // A new listener is set on every bind, so a recycled row opens the dialog for its
            // current record, not the one it showed before.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog text joins the four row strings with line breaks, in the order
                    // event, model, time, address.
                    infoDialog = DialogUtils.getTipsDialog(context, null, String.format("%s\n%s\n%s\n%s", text, model, date, address));
                    infoDialog.show();
                }
            });
        }
        return view;
    }

    /* KR-WSD05 / KR-NSD05 的事件映射 */
    private void appendStrForWSD05(ReportInfoEntity entity, StringBuilder sb) {
        // Only the exact lowercase flags "e" and "r" produce text here, unlike most flag checks in
        // appendStrForOther, which ignore case. Any other flag appends nothing.
        if ("e".equals(entity.getFlag())) {
            String sno = entity.getSno();
            // Two-step lookup: the sno string is first reduced to an index, and the index then
            // picks the string resource. An sno not listed leaves -1, which matches no case. A
            // null sno would make the string switch throw NullPointerException.
            int eventCode = -1;
            switch (sno) {
                case "00C": {
                    eventCode = 0;
                    break;
                }
                case "813": {
                    eventCode = 1;
                    break;
                }
                case "342": {
                    eventCode = 2;
                    break;
                }
                case "207": {
                    eventCode = 3;
                    break;
                }
                case "601": {
                    eventCode = 4;
                    break;
                }
                case "305": {
                    eventCode = 5;
                    break;
                }
                case "111": {
                    eventCode = 6;
                    break;
                }

            }
            // Indexes 0 to 6 each append one fixed string with no separator, so the text reads
            // name, colon, event.
            switch (eventCode) {
                case 0: {
                    sb.append(context.getString(R.string.starting_up));
                    break;
                }
                case 1: {
                    sb.append(context.getString(R.string.shut_down));
                    break;
                }
                case 2: {
                    sb.append(context.getString(R.string.fault));
                    break;
                }
                case 3: {
                    sb.append(context.getString(R.string.low_electricity));
                    break;
                }
                case 4: {
                    sb.append(context.getString(R.string.test));
                    break;
                }
                case 5: {
                    sb.append(context.getString(R.string.unbind));
                    break;
                }
                case 6: {
                    sb.append(context.getString(R.string.smoke_alarm));
                    break;
                }
            }
        } else if ("r".equals(entity.getFlag())) {
            String sno = entity.getSno();
            // Recovery records recognize only two sno values. Both also appear in the event table
            // above, where they select other strings. "111" puts the operator account name before
            // the cancel_alarm text, while "342" appends one fixed string.
            int recoveryCode = -1;
            switch (sno) {
                case "342":
                    recoveryCode = 1;
                    break;
                case "111":
                    recoveryCode = 0;
                    break;
            }
            switch (recoveryCode) {
                case 0:
                    sb.append(entity.getOperaterAccountName()).append(context.getString(R.string.cancel_alarm));
                    break;
                case 1: {
                    sb.append(context.getString(R.string.troubleshooting_removed));
                    break;
                }
            }
        }
    }

    /* 其它设备类型的事件映射 */
    private void appendStrForOther(ReportInfoEntity entity, StringBuilder sb) {
        // Non-null here, because getView calls this method only after its own null check on the
        // type; every type.equals call below relies on that.
        String type = entity.getDeviceType();
        String sno = entity.getSno();
        // The first switch reduces sno to an index from 0 to 37. Any other sno stays -1 and falls
        // to the default branch of the second switch, which holds a table for two device types and
        // a generic lookup for the rest.
        int eventSna = -1;
        switch (sno) {
            case "B25": {
                eventSna = 0;
                break;
            }
            case "010": {
                eventSna = 1;
                break;
            }
            case "011": {
                eventSna = 2;
                break;
            }
            case "012": {
                eventSna = 3;
                break;
            }
            case "013": {
                eventSna = 4;
                break;
            }
            case "014": {
                eventSna = 5;
                break;
            }
            case "015": {
                eventSna = 6;
                break;
            }
            case "016": {
                eventSna = 7;
                break;
            }
            case "006": {
                eventSna = 8;
                break;
            }
            case "007": {
                eventSna = 9;
                break;
            }
            case "008": {
                eventSna = 10;
                break;
            }
            case "009": {
                eventSna = 11;
                break;
            }
            case "00A": {
                eventSna = 12;
                break;
            }
            case "00B": {
                eventSna = 13;
                break;
            }
            case "00C": {
                eventSna = 14;
                break;
            }
            case "400": {
                eventSna = 15;
                break;
            }
            case "401": {
                eventSna = 16;
                break;
            }
            case "402": {
                eventSna = 17;
                break;
            }
            case "403": {
                eventSna = 18;
                break;
            }
            case "404": {
                eventSna = 19;
                break;
            }
            case "405": {
                eventSna = 20;
                break;
            }
            case "406": {
                eventSna = 21;
                break;
            }
            case "407": {
                eventSna = 22;
                break;
            }
            case "408": {
                eventSna = 23;
                break;
            }
            case "409": {
                eventSna = 24;
                break;
            }
            case "40A": {
                eventSna = 25;
                break;
            }
            case "40B": {
                eventSna = 26;
                break;
            }
            case "40C": {
                eventSna = 27;
                break;
            }
            case "411": {
                eventSna = 28;
                break;
            }
            case "412": {
                eventSna = 29;
                break;
            }
            case "413": {
                eventSna = 30;
                break;
            }
            case "414": {
                eventSna = 31;
                break;
            }
            case "415": {
                eventSna = 32;
                break;
            }
            case "410": {
                eventSna = 33;
                break;
            }
            case "441": {
                eventSna = 34;
                break;
            }
            case "997": {
                eventSna = 35;
                break;
            }
            case "998": {
                eventSna = 36;
                break;
            }
            case "305": {
                eventSna = 37;
                break;
            }
            default:
                break;
        }
        // Cases 0 to 7 share one shape: the sensor name (empty when null), the separator, then a
        // fixed detection string.
        switch (eventSna) {
            case 0: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_motion));
                break;
            }
            case 1: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_outside));
                break;
            }
            case 2: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_siren));
                break;
            }
            case 3: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_serial));
                break;
            }
            case 4: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_pir));
                break;
            }
            case 5: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_temp));
                break;
            }
            case 6: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_humi));
                break;
            }
            case 7: {
                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_detection_rf));
                break;
            }
            case 8: {
                // Cases 8, 9, 10, 12, 13 and 14 append text only for the one type tested here; for
                // every other type they append nothing. The flag test ignores case, so "E" and "e"
                // both select the first string, and a flag other than e or r appends nothing.
                if (type.equals("KR-WD3")) {
                    if (entity.getFlag().equalsIgnoreCase("e")) {
                        sb.append(context.getString(R.string.kr_w10c_door_status_open));
                    } else if (entity.getFlag().equalsIgnoreCase("r")) {
                        sb.append(context.getString(R.string.kr_w10c_door_status_close));
                    }
                }
                break;
            }
            case 9: {
                if (type.equals("KR-WD3")) {
                    if (entity.getFlag().equalsIgnoreCase("e")) {
                        sb.append(context.getString(R.string.kr_w10c_tone)).append(context.getString(R.string.kr_wd3_change_to)).append(context.getString(R.string.kr_w10c_tone_didong));
                    } else if (entity.getFlag().equalsIgnoreCase("r")) {
                        sb.append(context.getString(R.string.kr_w10c_tone)).append(context.getString(R.string.kr_wd3_change_to)).append(context.getString(R.string.kr_w10c_tone_alarm));
                    }
                }
                break;
            }
            case 10: {
                if (type.equals("KR-WD3")) {
                    if (entity.getFlag().equalsIgnoreCase("e")) {
                        sb.append(context.getString(R.string.kr_w10c_scene)).append(context.getString(R.string.kr_wd3_change_to)).append(context.getString(R.string.kr_w10c_scene_out));
                    } else if (entity.getFlag().equalsIgnoreCase("r")) {
                        sb.append(context.getString(R.string.kr_w10c_scene)).append(context.getString(R.string.kr_wd3_change_to)).append(context.getString(R.string.kr_w10c_scene_home));
                    }
                }
                break;
            }
            case 11: {
                // The user id picks the source: 0 and 2 select fixed strings, and 1 puts the
                // operator account name first. Any other id adds no source, but the separator is
                // still appended below, so the event text then follows a bare separator.
                if (entity.getUserId() == 0) {
                    sb.append(context.getString(R.string.w10c_log_keyboard));
                } else if (entity.getUserId() == 2) {
                    sb.append(context.getString(R.string.w10c_log_auto));
                } else if (entity.getUserId() == 1) {
                    sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.w10c_log_gprs_old));
                }
                sb.append(space);
                if (entity.getFlag().equalsIgnoreCase("e")) {
                    sb.append(context.getString(R.string.w10c_disarm));
                } else if (entity.getFlag().equalsIgnoreCase("r")) {
                    sb.append(context.getString(R.string.w10c_arm));
                }
                break;
            }
            case 12: {
                if (type.equals("KR-WD3")) {
                    sb.append(context.getString(R.string.ev_door_low_battery));
                }
                break;
            }
            case 13: {
                if (type.equals("KR-WD3")) {
                    if (entity.getUserId() == 0) {
                        sb.append(context.getString(R.string.w10c_log_keyboard));
                    } else if (entity.getUserId() == 1) {
                        sb.append(entity.getOperaterAccountName());
                    }
                    sb.append(space).append(context.getString(R.string.ev_door_pwd_modify));
                }
                break;
            }
            case 14: {
                if (type.equals("KR-WD3")) {
                    sb.append(context.getString(R.string.ev_door_startup));
                }
                break;
            }
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32: {
                // Two user id tables. For the type tested here, ids below 100 show the sensor name
                // and 100 and 249 to 254 select fixed sources. Other types show the sensor name
                // for ids below 9 and use 9 to 12 for sources. Example: id 251 appends the
                // operator name, the separator and the gprs_old string. Ids 101 to 248, or 13 and
                // up in the other table, append no source.
                if (type.equals("KR-T2")) {
                    if (entity.getUserId() < 100) {
                        sb.append(entity.getSensorName());
                    } else if (entity.getUserId() == 100) {
                        sb.append(context.getString(R.string.w10c_log_keyboard));
                    } else if (entity.getUserId() == 249) {
                        sb.append(context.getString(R.string.w10c_log_rfid));
                    } else if (entity.getUserId() == 250) {
                        sb.append(context.getString(R.string.w10c_log_wifi_old));
                    } else if (entity.getUserId() == 251) {
                        sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.w10c_log_gprs_old));
                    } else if (entity.getUserId() == 252) {
                        sb.append(context.getString(R.string.w10c_log_auto));
                    } else if (entity.getUserId() == 253) {
                        sb.append(context.getString(R.string.w10c_log_sms));
                    } else if (entity.getUserId() == 254) {
                        sb.append(context.getString(R.string.w10c_log_call));
                    }
                } else {
                    if (entity.getUserId() < 9) {
                        sb.append(entity.getSensorName());
                    } else if (entity.getUserId() == 9) {
                        sb.append(context.getString(R.string.w10c_log_keyboard));
                    } else if (entity.getUserId() == 10) {
                        sb.append(context.getString(R.string.w10c_log_auto));
                    } else if (entity.getUserId() == 11) {
                        sb.append(context.getString(R.string.w10c_log_call));
                    } else if (entity.getUserId() == 12) {
                        sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.w10c_log_gprs_old));
                    }
                }
                sb.append(space);
                if (entity.getFlag().equalsIgnoreCase("e")) {
                    sb.append(context.getString(R.string.w10c_disarm));
                } else if (entity.getFlag().equalsIgnoreCase("r")) {
                    sb.append(context.getString(R.string.w10c_arm));
                }
                break;
            }
            case 33:
            case 34: {
                // Uses the same two id tables as the range above, but the choice is inverted: the
                // two types tested here get the short 9 to 12 table, and every other type gets the
                // table with 100 and 249 to 254. The text always ends with the separator and the
                // w10c_stay string.
                if (!type.equals("KR-W11") && !type.equals("KR-N65")) {
                    if (entity.getUserId() < 100) {
                        sb.append(entity.getSensorName());
                    } else if (entity.getUserId() == 100) {
                        sb.append(context.getString(R.string.w10c_log_keyboard));
                    } else if (entity.getUserId() == 249) {
                        sb.append(context.getString(R.string.w10c_log_rfid));
                    } else if (entity.getUserId() == 250) {
                        sb.append(context.getString(R.string.w10c_log_wifi_old));
                    } else if (entity.getUserId() == 251) {
                        sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.w10c_log_gprs_old));
                    } else if (entity.getUserId() == 252) {
                        sb.append(context.getString(R.string.w10c_log_auto));
                    } else if (entity.getUserId() == 253) {
                        sb.append(context.getString(R.string.w10c_log_sms));
                    } else if (entity.getUserId() == 254) {
                        sb.append(context.getString(R.string.w10c_log_call));
                    }
                } else {
                    if (entity.getUserId() < 9) {
                        sb.append(entity.getSensorName());
                    } else if (entity.getUserId() == 9) {
                        sb.append(context.getString(R.string.w10c_log_keyboard));
                    } else if (entity.getUserId() == 10) {
                        sb.append(context.getString(R.string.w10c_log_auto));
                    } else if (entity.getUserId() == 11) {
                        sb.append(context.getString(R.string.w10c_log_call));
                    } else if (entity.getUserId() == 12) {
                        sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.w10c_log_gprs_old));
                    }
                }
                sb.append(space).append(context.getString(R.string.w10c_stay));
                break;
            }
            case 35: {
                // Formatting with an empty argument fills the template's placeholder with nothing.
                // If the resource has no placeholder, String.format ignores the extra argument and
                // returns the text unchanged.
                String str = context.getString(R.string.ev_moduleuserlogout);
                String template = String.format(str, "");
                sb.append(template);
                break;
            }
            case 36: {
                String str = context.getString(R.string.ev_moduleuserlogin);
                String template = String.format(str, "");
                sb.append(template);
                break;
            }
            case 37: {
                sb.append(context.getString(R.string.ev_panel_reboot));
                break;
            }

            // Reached for every sno outside the first table. The two types tested here get their
            // own sno table, and every other type goes through Event.findEventDescBySno.
            default: {
                if (type.equals("KR-N65")
                        || type.equals("KR-W11")) {
                    int SnoCode = -1;
                    // An sno not listed in this table leaves -1, which matches no case below, so
                    // for these two types the row keeps only the name prefix.
                    switch (entity.getSno()) {
                        case "001":
                            SnoCode = 0;
                            break;
                        case "002":
                            SnoCode = 1;
                            break;
                        case "003":
                            SnoCode = 2;
                            break;
                        case "004":
                            SnoCode = 3;
                            break;
                        case "005":
                            SnoCode = 4;
                            break;
                        case "137":
                            SnoCode = 5;
                            break;
                        case "211":
                            SnoCode = 6;
                            break;
                        case "212":
                            SnoCode = 7;
                            break;
                        case "301":
                            SnoCode = 8;
                            break;
                        case "302":
                            SnoCode = 9;
                            break;
                        case "813":
                            SnoCode = 10;
                            break;
                        case "814":
                            SnoCode = 11;
                            break;
                        case "383":
                            SnoCode = 12;
                            break;
                        case "100":
                            SnoCode = 13;
                            break;
                        case "110":
                            SnoCode = 14;
                            break;
                        case "121":
                            SnoCode = 15;
                            break;
                        case "122":
                            SnoCode = 16;
                            break;
                        case "130":
                            SnoCode = 17;
                            break;
                        case "131":
                            SnoCode = 18;
                            break;
                        case "151":
                            SnoCode = 19;
                            break;
                        case "384":
                            SnoCode = 20;
                            break;
                        default:
                            break;
                    }
                    switch (SnoCode) {
                        // Cases 0 to 4 end with the socket state: flag "e" in any case gives the
                        // socket_off string, and every other flag, including "r", gives socket_on.
                        // Case 4 also puts the operator account name first.
                        case 0: {
                            sb.append(context.getString(R.string.ev_outlet_linkable)).append(space).append(replaceNull(entity.getSensorName())).append(space).append(entity.getFlag().equalsIgnoreCase("e") ? context.getString(R.string.w10c_socket_off) : context.getString(R.string.w10c_socket_on));
                            break;
                        }
                        case 1: {
                            sb.append(context.getString(R.string.ev_outlet_panel)).append(space).append(replaceNull(entity.getSensorName())).append(space).append(entity.getFlag().equalsIgnoreCase("e") ? context.getString(R.string.w10c_socket_off) : context.getString(R.string.w10c_socket_on));
                            break;
                        }
                        case 2: {
                            sb.append(context.getString(R.string.ev_outlet_timing)).append(space).append(replaceNull(entity.getSensorName())).append(space).append(entity.getFlag().equalsIgnoreCase("e") ? context.getString(R.string.w10c_socket_off) : context.getString(R.string.w10c_socket_on));
                            break;
                        }
                        case 3: {
                            sb.append(context.getString(R.string.ev_outlet_phone)).append(space).append(replaceNull(entity.getSensorName())).append(space).append(entity.getFlag().equalsIgnoreCase("e") ? context.getString(R.string.w10c_socket_off) : context.getString(R.string.w10c_socket_on));
                            break;
                        }
                        case 4: {
                            sb.append(entity.getOperaterAccountName()).append(space).append(context.getString(R.string.ev_outlet_remote)).append(space).append(replaceNull(entity.getSensorName())).append(space).append(entity.getFlag().equalsIgnoreCase("e") ? context.getString(R.string.w10c_socket_off) : context.getString(R.string.w10c_socket_on));
                            break;
                        }
                        case 5:
                            sb.append(context.getString(R.string.ev_panel_tamper));
                            break;
                        case 6:
                            sb.append(context.getString(R.string.ev_panel_ac_off));
                            break;
                        case 7:
                            sb.append(context.getString(R.string.ev_panel_ac_on));
                            break;
                        case 8:
                            // Unlike the socket cases, this compares with exactly "r": "R" or any
                            // other flag shows the ac_off string.
                            if (entity.getFlag().equals("r"))
                                sb.append(context.getString(R.string.ev_panel_ac_on));
                            else sb.append(context.getString(R.string.ev_panel_ac_off));
                            break;
                        case 9:
                            sb.append(context.getString(R.string.ev_panel_low_battery));
                            break;
                        case 10:
                            // User id 2 selects the manual power-off string, and any other id,
                            // including 0, selects the low-power one.
                            if (entity.getUserId() == 2)
                                sb.append(context.getString(R.string.ev_panel_power_off_manual));
                            else sb.append(context.getString(R.string.ev_panel_power_off_low));
                            break;
                        case 11:
                            sb.append(context.getString(R.string.ev_panel_boot));
                            break;
                        case 12: {
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_sensor_tamper));
                            break;
                        }
                        case 13:
                            // Cases 13 to 19 pass the same sno that selected them to getEvent, so
                            // each shows one fixed entry of the sensor event array: index 0 for
                            // "100" through index 6 for "151".
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("100"));
                            break;
                        case 14:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("110"));
                            break;
                        case 15:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("121"));
                            break;
                        case 16:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("122"));
                            break;
                        case 17:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("130"));
                            break;
                        case 18:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("131"));
                            break;
                        case 19:
                            sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(getEvent("151"));
                            break;
                        // An arm area of "0" leaves out the zone name, giving sensor name,
                        // separator and the low-battery string; any other area puts the zone name
                        // first. getArmAreaNum must be non-null for the equals call.
                        case 20:
                            // 0:遥控器电量本身产生的报警
                            if (entity.getArmAreaNum().equals("0"))
                                sb.append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_remote_sensor_low_battery));
                            else
                                sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space).append(context.getString(R.string.ev_remote_sensor_low_battery));
                            break;
                        default:
                            break;
                    }
                } else {
                    // The zone and sensor names come first, each followed by the separator, and
                    // nulls become empty strings, before the looked-up description.
                    sb.append(replaceNull(entity.getZoneName())).append(space).append(replaceNull(entity.getSensorName())).append(space);
                    // Returns a string resource id, which getString resolves below; Event decides
                    // what an unlisted sno yields.
                    int eventDesc = Event.findEventDescBySno(entity.getSno());
                    // Recovery records fill the description's placeholder with the
                    // kr_event_recovery text, and all others fill it with an empty string, so one
                    // resource serves both states. The test is an exact match, so only lowercase
                    // "r" counts as recovery.
                    String hjzd = entity.getFlag().equals("r") ? context.getResources().getString(R.string.kr_event_recovery) : "";
                    String desc = context.getResources().getString(eventDesc);
                    String template = String.format(desc, hjzd);
                    sb.append(template);
                }
                break;
            }
        }
    }

    // 时间解释
    private String fixTime(String date, String time) {
        // The two fields are joined with one space to match the formatter's pattern. A date in
        // year-month-day form and a time in hour:minute:second form parse; any other shape goes to
        // the catch.
        String s = date + " " + time;
        String dateDisplay = null;
        try {
            Date d = sdf.parse(s);
            long millisecond = d.getTime();
            // The shift moves a wall-clock time parsed in the phone's zone from UTC+8 into the phone's
            // own zone. getTimezoneOffset returns minutes as UTC minus local, so at UTC+8 it is
            // -480 and the shift is 0. At UTC it is 0 and the shift is -28800000, so a device time of
            // 08:00:00 shows as 00:00:00 of the same day. The offset is read for the parsed date.
            millisecond += -(d.getTimezoneOffset() * 60000 + 28800000);
            // DateFormat.format accepts a Number and treats it as milliseconds since the epoch, so
            // the shifted long can be passed directly.
            dateDisplay = sdf.format(millisecond);
        } catch (ParseException e) {
            // On a parse failure the joined text is shown unshifted, so a malformed time still
            // appears instead of leaving the field blank.
            dateDisplay = s;
            e.printStackTrace();
        }
        return dateDisplay;
    }

    /**
     * Closes only the dialog from the latest tap. Before any tap, infoDialog is still null, and
     * that null is what gets passed to DialogUtils.
     */
    public void dismissDialog() {
        DialogUtils.dismissDialog(infoDialog);
    }

    /**
     * Maps the seven known codes, in order, to array slots 0 to 6; any other code returns slot 7.
     */
    private String getEvent(String code) {
        switch (code) {
            case "100": {
                return sensorEventList[0];
            }
            case "110": {
                return sensorEventList[1];
            }
            case "121": {
                return sensorEventList[2];
            }
            case "122": {
                return sensorEventList[3];
            }
            case "130": {
                return sensorEventList[4];
            }
            case "131": {
                return sensorEventList[5];
            }
            case "151": {
                return sensorEventList[6];
            }
            default: {
                return sensorEventList[7];
            }
        }
    }

    /**
     * Used when a name may be null, so StringBuilder.append does not write the word "null" into
     * the event text.
     */
    private String replaceNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Caches a record row's child views on the view tag, so a recycled row skips the findViewById
     * lookups; getView tells record views from the placeholder by the presence of this tag.
     */
    class ViewHolder {
        private TextView tv_pos;
        private RelativeLayout rl_item;
        private TextView tv_name;
        private TextView tv_event;
        private TextView tv_model;
        private TextView tv_date;
        private TextView tv_event_address;
    }
}
