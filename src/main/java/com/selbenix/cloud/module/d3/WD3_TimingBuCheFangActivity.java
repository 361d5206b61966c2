/*
 * Shows and edits the four timed arm/disarm schedules that a WD3 device stores as eight-character
 * strings. Each time the screen resumes or a device update succeeds, the handler rebuilds the list
 * by parsing all four slot strings in slot order, so list index equals group number minus one.
 * Tapping a row opens the schedule editor. The long-press delete and the row toggle both clone the
 * entity, change only its enable code, write it into a cloned device object and send that with
 * setDoorSensorInfo. The list changes only after didGetDoorSensorInfo reports success and the
 * refresh runs.
 */
package com.selbenix.cloud.module.d3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class WD3_TimingBuCheFangActivity extends BaseActivity {
	private APPDeviceInfoEntity appDevice ;
	private PhoneNumAdapter mPhonenumadapter;
	/**
	 * Holds exactly four entries after each refresh, one per slot, including slots that are not
	 * set.
	 */
	private ArrayList<TimingArmEntity> timingArmList;
	private Dialog confirmDialog;

    /**
     * msg.what is used as an index into values(), so only RECEIVED's ordinal, zero, may be sent.
     */
    private enum handler_key{
		RECEIVED,
	}
    
	public  Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch(key) {
			case RECEIVED:
				// The device is fetched again rather than taken from the field, and the list is
				// cleared before parsing so repeated refreshes do not stack entries.
				appDevice = getCurrentDevice();
				if(appDevice == null) return;
				timingArmList.clear();
				parseAutoArm(appDevice.getWd3_autoArm1(), 1);
				parseAutoArm(appDevice.getWd3_autoArm2(), 2);
				parseAutoArm(appDevice.getWd3_autoArm3(), 3);
				parseAutoArm(appDevice.getWd3_autoArm4(), 4);
				
				mPhonenumadapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_arm_w10c);
		
		appDevice = getCurrentDevice();
		if(appDevice == null){
			finish();
			return;
		}
		
		initView();
	}
	
	private void initView() {
		ListView lv = (ListView) findViewById(R.id.timing_bcf_lv);
		ImageView bt = (ImageView) findViewById(R.id.timing_bcf_bt);
		// New schedules are added by tapping an unset row, which opens the editor with IsAdd true.
		bt.setVisibility(View.GONE);
		ImageView iv = (ImageView) findViewById(R.id.timing_bcf_ivBack);
		timingArmList =  new ArrayList<TimingArmEntity>();
        mPhonenumadapter = new PhoneNumAdapter();
        lv.setAdapter(mPhonenumadapter);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WD3_TimingBuCheFangActivity.this, WD3_SetTimingArmActivity.class);
				intent.putExtra("APPDeviceInfoEntity", appDevice);
				intent.putExtra("TimingArmEntity", (Parcelable) timingArmList.get(position));
				// Position carries the slot's group number (1 to 4), not the list index.
				intent.putExtra("Position", timingArmList.get(position).getGroupNum());
				intent.putExtra("IsAdd", timingArmList.get(position).getIsSet() == 0);
				startActivity(intent);
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				confirmDialog = DialogUtils.getNormalDialog(
						WD3_TimingBuCheFangActivity.this, 
						null, 
						getString(R.string.w10c_confirm_delete), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unset slots have nothing to delete, so confirming on them
								// returns without sending anything.
								TimingArmEntity timingArm = timingArmList.get(position);
								if(timingArm.getIsSet() == 0)
									return;
								// The clone is edited so the displayed entry stays as it was until
								// the device confirms; enable code 0 marks the slot as unset.
								timingArm = timingArm.clones();
								timingArm.setIsEnable(0);
								setDoorSensorInfo(timingArmEntity2WD3(timingArm));
								dialog.dismiss();
							}
						});
				confirmDialog.show();
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming also covers returning from the editor, so edits made there are shown.
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// confirmDialog is still null if no row was ever long-pressed.
		DialogUtils.dismissDialog(confirmDialog);
	}
	
	private class ViewHolder {
		private TextView item_time;
		private TextView item_status;
		private TextView item_week;
		private ToggleButton timing_tbTimingFlag;
		private LinearLayout ll_set;
		private TextView ll_unset;
	}

	private class PhoneNumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timingArmList != null ?  timingArmList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return timingArmList != null ?  timingArmList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TimingArmEntity bean = timingArmList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(WD3_TimingBuCheFangActivity.this, R.layout.item_timing_w10c, null);
				viewHolder.item_time=(TextView) convertView.findViewById(R.id.item_time);
				viewHolder.item_status=(TextView) convertView.findViewById(R.id.item_status);
				viewHolder.item_week=(TextView) convertView.findViewById(R.id.item_week);
				viewHolder.timing_tbTimingFlag=(ToggleButton) convertView.findViewById(R.id.timing_tbTimingFlag);
				viewHolder.ll_set=(LinearLayout) convertView.findViewById(R.id.ll_set);
				viewHolder.ll_unset=(TextView) convertView.findViewById(R.id.ll_unset);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int isSet=bean.getIsSet();

			// Unset slots show only the placeholder and skip the rest of the binding, so fields
			// left over from a recycled row are hidden instead of cleared.
			if( isSet == 0) {
				viewHolder.ll_set.setVisibility(View.GONE);
				viewHolder.ll_unset.setVisibility(View.VISIBLE);
				return convertView;
			}else {
				viewHolder.ll_set.setVisibility(View.VISIBLE);
				viewHolder.ll_unset.setVisibility(View.GONE);
			}
			// The arm status holds the first character of the last byte's binary form, so 0x30 is
			// the character '0': top bit clear means arm, set means disarm.
			if(bean.getArmStatus()==0x30){
				viewHolder.item_status.setText(getResources().getString(R.string.w10c_arm));
			}else{
				viewHolder.item_status.setText(getResources().getString(R.string.w10c_disarm));
			}

			viewHolder.item_time.setText(bean.getTime());

			viewHolder.item_week.setText(getWeek(bean.getWeek()));

			// Enable code 2 means on and 1 means off; the click handler writes back the same two
			// codes.
			viewHolder.timing_tbTimingFlag.setChecked(bean.getIsEnable() == 2 ? true : false);
			viewHolder.timing_tbTimingFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimingArmEntity timingArmEntity = bean.clones();
					timingArmEntity.setIsEnable(((ToggleButton) v).isChecked() ? 2 : 1);
					setDoorSensorInfo(timingArmEntity2WD3(timingArmEntity));
				}
			});
			return convertView;
		}
	}

	/**
	 * Reads the flag string as eight characters, with index 0 being the arm bit, which is ignored.
	 * If indexes 1 to 7 are all '1' (0x7F or 0xFF), the result is the every-day text. Otherwise
	 * indexes 7 down to 1 map to days 1 to 7. Example: 0x85 gives "10000101"; index 7 gives Monday
	 * and index 5 gives Wednesday, producing "Mon Wed " with a trailing space.
	 */
	private String getWeek(int week) {
		String str = "";
		String flagStr = "";
		
		if (ByteUtils.int2Erjinzhi(week).substring(1).equals("1111111")) {// 每天
			str = getString(R.string.w10c_week_all);
		} else {
			flagStr = ByteUtils.int2Erjinzhi(week);
			StringBuilder weekCycle = new StringBuilder();
			for (int i=7; i>=1; i--) {
				if (flagStr.charAt(i) == '1') {
					weekCycle.append(getWeekString(8-i));
					weekCycle.append(" ");
				}
			}
			
			str = weekCycle.toString();
		}
		return str;
	}

	/**
	 * Maps 1 to 7 to Monday through Sunday; any other value yields an empty string.
	 */
	private String getWeekString(int n) {
		String week = "";
		
		switch(n){
		case 1:
			week = getString(R.string.w10c_mon);
			break;
		case 2:
			week = getString(R.string.w10c_tue);
			break;
		case 3:
			week = getString(R.string.w10c_wed);
			break;
		case 4:
			week = getString(R.string.w10c_thi);
			break;
		case 5:
			week = getString(R.string.w10c_fri);
			break;
		case 6:
			week = getString(R.string.w10c_sat);
			break;
		case 7:
			week = getString(R.string.w10c_sun);
			break;
		}
		
		return week;
	}
	
	/**
	 * 解析定时布撤防的字符串(8位)
	 * 前两位: 16进制的启用状态, 有效取值范围[1, 3]
	 * 中间四位: 时间(时时分分)
	 * 最后两位: 16进制, 最高位为布撤防状态, 其余位表示星期周期
	 */
	private void parseAutoArm(String str, int postion) {
		TimingArmEntity bean = new TimingArmEntity();
		bean.setGroupNum(postion);
		// The entity starts unset and is added even when the string has the wrong length or an
		// out-of-range enable code, so the list always keeps one row per slot.
		bean.setIsSet(0);
		
		if (str.length() == 8) {
			String isEnable = str.substring(0, 2);

			int isEnableInt = Integer.parseInt(isEnable, 16);
			if (isEnableInt > 0 && isEnableInt <= 3) {// 0-未设定 无效的时钟
				try {
					bean.setIsSet(isEnableInt);
					bean.setIsEnable(isEnableInt);

					String time = str.substring(2, 6);
					// When the four time characters are not all digits, no time is set on the
					// entity.
					if(time.matches("[0-9]{4}")){
						int hour=Integer.parseInt(str.substring(2, 4));
						int min=Integer.parseInt(str.substring(4, 6));
						time = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", min);
						bean.setTime(time);
					}
					
					bean.setArmStatus(ByteUtils.hexString2binaryString(str.substring(6, 8)).charAt(0));
					bean.setWeek(Integer.parseInt(str.substring(6, 8), 16));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		timingArmList.add(bean);
	}
	
	/**
	 * Returns a clone of the device with only the slot string for this schedule's group replaced,
	 * so the stored device is unchanged. Group numbers other than 1, 2 or 3 all go to slot 4.
	 */
	private APPDeviceInfoEntity timingArmEntity2WD3(TimingArmEntity timingArm) {
		APPDeviceInfoEntity clonedAppDevice = (APPDeviceInfoEntity) appDevice.clone();
		if(timingArm.getGroupNum() == 1) {
			clonedAppDevice.setWd3_autoArm1(timingArm.toWD3String());
		} else if(timingArm.getGroupNum() == 2) {
			clonedAppDevice.setWd3_autoArm2(timingArm.toWD3String());
		} else if(timingArm.getGroupNum() == 3) {
			clonedAppDevice.setWd3_autoArm3(timingArm.toWD3String());
		} else {
			clonedAppDevice.setWd3_autoArm4(timingArm.toWD3String());
		}
		return clonedAppDevice;
	}
	
	@Override
	public void didGetDoorSensorInfo(int resultCode, String resultMsg,
			JSONObject obj, APPDeviceInfoEntity appDevice) {
		// Any non-zero result leaves both the device and the list as they were.
		if (0 == resultCode) {
			this.appDevice = appDevice;
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

}
