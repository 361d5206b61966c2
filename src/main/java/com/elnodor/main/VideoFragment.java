/*
 * Shows one row per camera in HiDataValue.CameraList and lets the user open that camera's local
 * pictures, local videos or online recordings. A radio group picks the mode by setting mIsPicture
 * and mIsLocal. The adapter reads those two flags on every getView call to decide whether to show
 * connection state and which file count to append to the uid. The click handler reads the same
 * flags to pick a target activity after its empty-folder, online and permission checks. The
 * fragment registers as session listener of each camera in onCreate and removes itself in
 * onDestroy, and state changes reach the list through receiveSessionState and mHandler.
 */
package com.elnodor.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.control.HiCamera;
import com.calviza.play.LocalPicActivity_pw;
import com.calviza.play.PlaybackListActivity;
import com.calviza.util.FileUtil;
import com.elnodor.activity.LocalPictureActivity;
import com.elnodor.activity.VideoLocalActivity;
import com.elnodor.activity.VideoOnlineActivity;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.HiToast;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.nordaren.core.model.XmPermissonAction;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class VideoFragment extends HiFragment implements ICameraIOSessionCallback{
	private RadioGroup mRadiGro;
	private View view;
	private boolean mIsLocal = true;//选择是本地还是在线
	private boolean mIsPicture = true;//选择查看的是图片还是视频，true为图片
	
	/**
	 * Labels for connection states, loaded from R.array.connect_state in InItView; getView indexes
	 * it with 0 to 4 only.
	 */
	private String[] mState;
	
	private PictureListAdapter pictureAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<MyCamera> cameraList = HiDataValue.CameraList;
		// Listeners are added to the cameras in the list at creation time; a camera added to the
		// list later is not registered by this loop.
		for(MyCamera myCamera: cameraList){
			myCamera.registerIOSessionListener(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		List<MyCamera> cameraList = HiDataValue.CameraList;
		for(MyCamera myCamera: cameraList){
			myCamera.unregisterIOSessionListener(this);
		}
		// Drops pending refresh messages so none is handled after the fragment is destroyed.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_video, null);
		InItView();
		return view;
	}
	
	/**
	 * Must run after view is inflated, since it finds the radio group and list in it; it also
	 * creates pictureAdapter, which the radio listener and onResume rely on.
	 */
	private void InItView() {
		mRadiGro = (RadioGroup) view.findViewById(R.id.vf_rg_loaanddownlad);
		mRadiGro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each branch only changes the two flags and asks for a redraw; nothing is
				// reloaded here, because getView recounts files on every call.
				case R.id.vf_radio_local:
					mIsPicture = false;
					mIsLocal = true;
					pictureAdapter.notifyDataSetChanged();
					break;
				case R.id.vf_radio_online:
					mIsPicture = false;
					mIsLocal = false;
					pictureAdapter.notifyDataSetChanged();
					break;
				// Picture mode is always local, so mIsLocal is set back to true.
				case R.id.vf_radio_picture:
					mIsPicture = true;
					mIsLocal = true;
					pictureAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.video_fragment_camera_list);
		pictureAdapter = new PictureListAdapter(getActivity());
		listView.setAdapter(pictureAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row position is used directly as an index into HiDataValue.CameraList, the
				// same list the adapter reads.
				MyCamera myCamera = HiDataValue.CameraList.get(position);
				if(mIsPicture){
					int num = 0;
					// Cameras with isN68Solution keep captures where FileUtil.getLocalCaptureFiles
					// finds them; the others use the folder counted by getPicFileCount. With zero
					// files a toast is shown and nothing starts.
					if(myCamera.isN68Solution()){
						num = FileUtil.getLocalCaptureFiles(myCamera.getUid()).length;
					} else {
						num = getPicFileCount(myCamera.getUid());
					}
					if(num == 0){
						HiToast.showToast(getActivity(), getString(R.string.tips_no_picture));
						return;
					}
					Bundle b = new Bundle();
					b.putString("uid", myCamera.getUid());
					Intent intent = new Intent();
					intent.putExtras(b);
					if(myCamera.isN68Solution()){
						intent.setClass(getActivity(), LocalPicActivity_pw.class);
					} else {
						intent.setClass(getActivity(), LocalPictureActivity.class);
					}
					startActivity(intent);
				} else {
					Bundle b = new Bundle();
					b.putString("uid", myCamera.getUid());
					Intent intent = new Intent();
					intent.putExtras(b);
					
					// Online recordings: the route depends on the camera kind and its live state.
					if(!mIsLocal){
						if(myCamera.isN68Solution()){
							if(!myCamera.getXmDeviceOnlineState()){
								HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
								return;
							}
							// Playback needs the Ctrl_Playback permission for this camera id in
							// the shared SDK instance; without it a toast is shown instead of a
							// launch.
							if(!CrashApplication.sPuweiSDK.checkDevicePermission(XmPermissonAction.Ctrl_Playback, myCamera.getXmDevice().getmCameraId()))
							{
								HiToast.showToast(getActivity(), getString(R.string.pw_tips_no_permission));
								return;
							}
							// type 2 selects online playback in PlaybackListActivity; the local
							// branch below sends type 1 to the same activity.
							intent.putExtra("type", 2);
							intent.putExtra("owner", myCamera.getKrdevice().getCalvizaOwner());
							intent.putExtra("CameraId", myCamera.getXmDevice().getmCameraId());
							intent.putExtra("name", myCamera.getNikeName());
							intent.putExtra("deviceType", myCamera.getKrdevice().getDeviceType());
							intent.setClass(getActivity(), PlaybackListActivity.class);
						} else {
							// 4 = logged in; 0 = disconnected, 3 = wrong password
							if(myCamera.getConnectState() == 4){
								intent.setClass(getActivity(), VideoOnlineActivity.class);
							}else if(myCamera.getConnectState() == 0 || myCamera.getConnectState() == 3){
								myCamera.connect();
								return;
							}else{
								HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
								return;
							}
						}
					} else {
						if(myCamera.isN68Solution()){
							int num = FileUtil.getLocalRecordFiles(myCamera.getUid()).length;
							if(num <= 0){
								HiToast.showToast(getActivity(), getString(R.string.tips_no_file));
								return;
							}
							// The camera id defaults to 0 when no XmDevice is attached, so local
							// playback still opens for such cameras.
							int cameraId = 0;
							if(myCamera.getXmDevice() != null){
								cameraId = myCamera.getXmDevice().getmCameraId();
							}
							intent.putExtra("type", 1);
							intent.putExtra("owner", myCamera.getKrdevice().getCalvizaOwner());
							intent.putExtra("CameraId", cameraId);
							intent.putExtra("name", myCamera.getNikeName());
							intent.putExtra("deviceType", myCamera.getKrdevice().getDeviceType());
							intent.setClass(getActivity(), PlaybackListActivity.class);
						} else {
							// getVideoFileCount first deletes small files, so this click can
							// remove files from disk before counting.
							int num = getVideoFileCount(myCamera.getUid());
							if(num <= 0){
								HiToast.showToast(getActivity(), getString(R.string.tips_no_file));
								return;
							}
							intent.setClass(getActivity(), VideoLocalActivity.class);
						}
					}
					startActivity(intent);
				}
			}
		});
		mState = getResources().getStringArray(R.array.connect_state);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws when the fragment returns to the front, so file counts and states are computed
		// again.
		pictureAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Holds no data of its own: count, items and row content come straight from
	 * HiDataValue.CameraList and the fragment's flags, so a change to either shows after
	 * notifyDataSetChanged.
	 */
	protected class PictureListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		PictureListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return HiDataValue.CameraList.size();
		}

		@Override
		public Object getItem(int position) {
			return HiDataValue.CameraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyCamera myCamera = HiDataValue.CameraList.get(position);
			if(myCamera == null){
				return null;
			}
			ViewHolder viewHolder= null;
			// Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
			// reused row takes them back from that tag.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.list_video_camera, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
				viewHolder.txt_video_camera_nike = (TextView)convertView.findViewById(R.id.txt_video_camera_nike);
				viewHolder.txt_video_camera_uid = (TextView)convertView.findViewById(R.id.txt_video_camera_uid);
				viewHolder.txt_video_camera_state = (TextView)convertView.findViewById(R.id.txt_video_camera_state);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// State text appears only in online mode; in local modes it is INVISIBLE, so it still
			// keeps its space in the row.
			if(!mIsLocal)
			{
				viewHolder.txt_video_camera_state.setVisibility(View.VISIBLE);
				
				String deviceType = myCamera.getKrdevice().getDeviceType();
				// These device types report only online or offline, which map to labels 4 and 0.
				if(deviceType.equals("KR-N65") || deviceType.equals("KR-N68") || deviceType.equals("KR-N662")
						|| deviceType.equals("KR-N663") || deviceType.equals("KR-N692"))
				{
					viewHolder.txt_video_camera_state.setText(mState[myCamera.getXmDeviceOnlineState() ? 4 : 0]);
					viewHolder.txt_video_camera_state.setTextColor(myCamera.getXmDeviceOnlineState() ? getResources().getColor(R.color.color_login) :getResources().getColor(R.color.color_disconnected));
				}else{
					// Only states 0 to 4 index mState directly; for example, state 3 shows
					// mState[3] in the password color, and state -8 takes the text of mState[2]
					// with the connecting color. Other values set no text or color here.
					if(myCamera.getConnectState() < 5 && myCamera.getConnectState() >= 0){
						viewHolder.txt_video_camera_state.setText(mState[myCamera.getConnectState()]);
					}
					int state = myCamera.getConnectState();
					// -8 is shown as connected
					if(state == -8){
						viewHolder.txt_video_camera_state.setText(mState[2]);
					}
					switch (state) {
					case 0:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_disconnected));
						break;
					case 1:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connecting));
						break;
					case -8:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connecting));
						break;
					case 2:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connected));
						break;
					case 3:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_pass_word));
						break;
					case 4:
						viewHolder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_login));
						break;
					default:
						break;
					}
				}
			}else {
				viewHolder.txt_video_camera_state.setVisibility(View.INVISIBLE);
			}

			String uid = myCamera.getUid();
			viewHolder.txt_video_camera_nike.setText(myCamera.getNikeName());
			// In local modes the uid is followed by the file count for the current mode; with
			// three pictures the line reads uid(3). The count is read from disk on every getView
			// call.
			if(mIsLocal) {
				String deviceType = myCamera.getKrdevice().getDeviceType();
				if(deviceType.equals("KR-N65") || deviceType.equals("KR-N68") || deviceType.equals("KR-N662")
						|| deviceType.equals("KR-N663") || deviceType.equals("KR-N68") || deviceType.equals("KR-N692")){
					viewHolder.txt_video_camera_uid.setText(String.format(Locale.CHINA, "%s(%d)",uid,mIsPicture ? FileUtil.getLocalCaptureFiles(myCamera.getUid()).length : FileUtil.getLocalRecordFiles(myCamera.getUid()).length));
				} else {
					viewHolder.txt_video_camera_uid.setText(String.format(Locale.CHINA, "%s(%d)",uid,mIsPicture ? getPicFileCount(myCamera.getUid()) : getVideoFileCount(myCamera.getUid())));
				}
			} else {
				viewHolder.txt_video_camera_uid.setText(uid);
			}
			// Without a stored snapshot the default header icon is shown.
			if(myCamera.snapshot == null){
				viewHolder.img.setImageResource(R.drawable.header_icon);
			}else{
				viewHolder.img.setImageBitmap(myCamera.snapshot);
			}
			return convertView;
		}
		
		 /**
		  * Child views of one row, kept as that row's tag.
		  */
		 public final class ViewHolder{
			public ImageView img;
			public TextView txt_video_camera_nike;
			public TextView txt_video_camera_uid;
			public TextView txt_video_camera_state;
		}
	}
	
	/**
	 * Adds the entry counts of the local and online video folders for this uid after
	 * deleteUselessFile prunes small files; for example, 3 local and 2 online entries give 5. A
	 * missing folder counts as 0.
	 */
	private int getVideoFileCount(String uid){
		String str = HiDataValue.LOCAL_VIDEO_PATH + uid + "/";
		String str2 = HiDataValue.ONLINE_VIDEO_PATH + uid + "/";
		File file = new File(str);
		File file2 = new File(str2);
		deleteUselessFile(file, file2);
		String[] str3 = null;
		String[] str4 = null;
		if (file.exists())
			str3 = file.list();
		if (file2.exists())
			str4 = file2.list();
		int len3 = str3 == null ? 0 : str3.length;
		int len4 = str4 == null ? 0 : str4.length;
		return len3 + len4;
	}
	
	/**
	 * Counts entries in the per-package picture folder of this uid; File.list returns null for a
	 * missing folder, which counts as 0. Needs the fragment to be attached, because it calls
	 * getActivity().
	 */
	public int getPicFileCount(String uid){
		String str = FileUtil.getExternalDiretory() + "/Selbenix/" + getActivity().getPackageName() + "/" + uid;
		File file = new File(str);
		String[] str2 = file.list();
		return str2 == null ? 0 : str2.length;
	}
	
	/**
	 * Deletes each regular file of 1024 bytes or less directly inside each given directory; a path
	 * that is not a directory is skipped, and subdirectories are not entered.
	 */
	private void deleteUselessFile(File file, File file2){
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for (File f : files) {
				if(f.length() <= 1024 && f.isFile() && f.exists()){
					f.delete();
				}
			}
		}
		if(file2.isDirectory()){
			File[] files = file2.listFiles();
			for (File f : files) {
				if(f.length() <= 1024 && f.isFile() && f.exists()){
					f.delete();
				}
			} 
		}
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment, so the adapter refresh runs
	 * there whatever thread calls receiveSessionState.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Only this what value, the one receiveSessionState sends, triggers a redraw; arg1 and
			// obj are not read.
			case -1879048191:
				if(pictureAdapter != null){
					pictureAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int status) {
	}

	@Override
	public void receiveSessionState(HiCamera camera, int resultCode) {
		// Message.obtain takes a message from the shared pool; the result code and camera go with
		// it, although the handler redraws the whole list.
		android.os.Message msg = android.os.Message.obtain();
		msg.what = -1879048191;
		msg.arg1 = resultCode;
		msg.obj = camera;
		mHandler.sendMessage(msg);
	}

}
