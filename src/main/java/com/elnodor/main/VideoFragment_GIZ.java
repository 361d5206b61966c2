/*
 * Lists the cameras whose device protocol is -1 and lets the user open, for each one, its saved
 * pictures, its local recordings or its online playback. onCreateView fills localList and
 * registers the fragment as a session listener on each camera, and onDestroyView unregisters them
 * again. A RadioGroup sets the shared flags mIsPicture and mIsLocal and redraws the list. The
 * adapter reads these flags to show file counts or connection state, and the click listener reads
 * them to pick the target activity. Session-state callbacks go through receiveSessionState, which
 * posts a message to mHandler so the list redraws on the handler's thread.
 */
package com.elnodor.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.Locale;

/**
 * Covers the anonymous Handler subclass below, which keeps a reference to the fragment.
 */
@SuppressLint("HandlerLeak")
public class VideoFragment_GIZ extends HiFragment  implements ICameraIOSessionCallback
{
	private View view;
	/**
	 * selectModel compares its argument against these two values: 1 for the local model and 0 for
	 * the online model.
	 */
	private static int LOCAL_VIDEO_MODEL = 1;
	private static int ONLINE_VIDEO_MODEL = 0;
	private PictureListAdapter pictureAdapter;
	private RadioGroup mRadiGro;
	/**
	 * The radio listener sets three combinations: picture mode has both flags true, local
	 * recordings has mIsPicture false and mIsLocal true, and online has both false.
	 */
	private boolean mIsLocal = true;
	private boolean mIsPicture = true;

	/**
	 * Connection-state labels from R.array.connect_state. getView indexes them by connect state 0
	 * to 4 and uses index 2 for state -8.
	 */
	private String[] mState;

	/**
	 * Rows map one to one onto this list, so adapter positions and click positions index it
	 * directly.
	 */
	private ArrayList<MyCamera> localList = new ArrayList<MyCamera>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops pending refresh messages so that none reach the adapter after the fragment is
		// gone.
		if (mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_video, null);

		// Cleared first so that recreating the view does not add the same camera rows twice.
		localList.clear();
		for (MyCamera myCamera : HiDataValue.CameraList) {
			if (myCamera.getKrdevice().getDeviceProtocol() == -1) {
				localList.add(myCamera);
				// Balanced by the unregister loop in onDestroyView, which walks this same list.
				myCamera.registerIOSessionListener(this);
			}
		}

		initView();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// localList still holds exactly the cameras that were registered in onCreateView.
		for (MyCamera myCamera : localList) {
			myCamera.unregisterIOSessionListener(this);
		}
	}

	private void initView()
	{
		mRadiGro = (RadioGroup) view.findViewById(R.id.vf_rg_loaanddownlad);
		mRadiGro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case sets both flags before redrawing, because getView reads both of them
				// for every row.
				switch (checkedId) {
					case R.id.vf_radio_picture:
						mIsPicture = true;
						mIsLocal = true;
						pictureAdapter.notifyDataSetChanged();
						break;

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
					default:
						break;
				}
			}
		});
		ListView pictureListView = (ListView) view
				.findViewById(R.id.video_fragment_camera_list);
		pictureAdapter = new PictureListAdapter(this.getActivity());
		pictureListView.setAdapter(pictureAdapter);
		pictureListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
						// The adapter does no filtering, so the clicked position is also the index
						// into localList.
						MyCamera camera = localList.get(position);
						if (mIsPicture) {
							// The picture count comes from FileUtil capture files for
							// isN68Solution cameras and from the picture directory otherwise. A
							// count of 0 shows a toast and opens nothing.
							int count = 0;
							if (camera.isN68Solution()) {
								count = FileUtil.getLocalCaptureFiles(camera.getUid()).length;

							} else {
								count = getPicFileCount(camera.getUid());
							}
							if (count == 0) {
								HiToast.showToast(getActivity(), getString(R.string.tips_no_picture));
								return;
							}
							Bundle bundle2 = new Bundle();
							bundle2.putString("uid", camera.getUid());
							Intent intent2 = new Intent();
							intent2.putExtras(bundle2);
							if (camera.isN68Solution())
								intent2.setClass(getActivity(), LocalPicActivity_pw.class);
							else
								intent2.setClass(getActivity(), LocalPictureActivity.class);
							startActivity(intent2);
						} else {
							// Values of the "type" extra for PlaybackListActivity: 1 for local
							// recordings and 2 for online playback.
							final int local_type = 1;
							final int online_type = 2;
							Bundle bundle = new Bundle();
							bundle.putString("uid", camera.getUid());
							Intent intent = new Intent();
							intent.putExtras(bundle);
							if (!mIsLocal) {
								if (camera.isN68Solution()) {
									// Online playback for isN68Solution cameras needs the device
									// to be online and to have Ctrl_Playback permission for its
									// camera id. Failing either check shows a toast instead.
									if (!camera.getXmDeviceOnlineState()) {
										HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
										return;
									}
									if (!CrashApplication.sPuweiSDK.checkDevicePermission(XmPermissonAction.Ctrl_Playback, camera.getXmDevice().getmCameraId())) {
										HiToast.showToast(getActivity(), getString(R.string.pw_tips_no_permission));
										return;
									}

									intent.putExtra("type", online_type);
									intent.putExtra("owner", camera.getKrdevice().getCalvizaOwner());
									intent.putExtra("CameraId", camera.getXmDevice().getmCameraId());
									intent.setClass(getActivity(), PlaybackListActivity.class);
								} else {
									// 4 = logged in; 0 / 3 = not connected, so try to connect
									if (camera.getConnectState() != 4) {
										if (!(camera.getConnectState() == 0 ||
												camera.getConnectState() == 3)) {
											HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
											return;
										}
										// Starts a connection and returns without opening
										// anything. For example, state 3 reconnects, while state 1
										// only shows the offline toast. Once the camera reaches
										// state 4, the handler redraws the row and a second tap
										// opens VideoOnlineActivity.
										camera.connect();
										return;
									} else {
										intent.setClass(getActivity(), VideoOnlineActivity.class);
									}
								}
							} else {
								if (camera.isN68Solution()) {
									// Local playback for these cameras opens only when FileUtil
									// finds at least one record file.
									if (FileUtil.getLocalRecordFiles(camera.getUid()).length <= 0) {
										HiToast.showToast(getActivity(), getString(R.string.tips_no_file));
										return;
									}

									intent.putExtra("type", local_type);
									intent.putExtra("owner", camera.getKrdevice().getCalvizaOwner());
									intent.putExtra("CameraId", camera.getXmDevice().getmCameraId());
									intent.setClass(getActivity(), PlaybackListActivity.class);
								} else {
									if (getVideoFileCount(camera.getUid()) <= 0) {
										HiToast.showToast(getActivity(), getString(R.string.tips_no_file));
										return;
									}

									intent.setClass(getActivity(), VideoLocalActivity.class);
								}
							}
							// Every intent that gets this far carries the camera name and device
							// type, whichever activity it targets.
							intent.putExtra("name", camera.getNikeName());
							intent.putExtra("deviceType", camera.getKrdevice().getDeviceType());
							startActivity(intent);
						}
					}
				});
		
		// Rows are laid out only after onCreateView returns, so mState is already loaded when
		// getView first indexes it.
		mState=getResources().getStringArray(R.array.connect_state);
	}

	/**
	 * Either known model value just redraws the rows. Any other value does nothing.
	 */
	public void selectModel(int i)
	{
		if (i == LOCAL_VIDEO_MODEL)
		{
			pictureAdapter.notifyDataSetChanged();
		} else if (i == ONLINE_VIDEO_MODEL)
		{
			pictureAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Files and connection states may have changed while the fragment was hidden, so counts
		// and labels are redrawn on return.
		pictureAdapter.notifyDataSetChanged();
	}

	protected class PictureListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		PictureListAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return localList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return localList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			MyCamera camera = localList.get(position);
			if (camera == null)
			{
				return null;
			}
			// The row views are looked up once per inflated row and cached in its tag. Recycled
			// rows reuse the cached holder.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_video_camera, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.txt_video_camera_nike = (TextView) convertView.findViewById(R.id.txt_video_camera_nike);
				holder.txt_video_camera_uid = (TextView) convertView.findViewById(R.id.txt_video_camera_uid);
				holder.txt_video_camera_state = (TextView) convertView.findViewById(R.id.txt_video_camera_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only online mode shows a state label. INVISIBLE hides it but keeps its space, so the
			// row layout does not shift between modes.
			if (!mIsLocal) {
				holder.txt_video_camera_state.setVisibility(View.VISIBLE);
				String ptype = camera.getKrdevice().getDeviceType();
				// These five device types report only an online flag, which maps to label 4 with
				// the login color when online and to label 0 with the disconnected color
				// otherwise.
				if (ptype.equals("KR-N68") || ptype.equals("KR-N662") || ptype.equals("KR-N663") 
						|| ptype.equals("KR-N65") || ptype.equals("KR-N692")) {
					holder.txt_video_camera_state.setText(camera.getXmDeviceOnlineState() ? mState[4] : mState[0]);
					holder.txt_video_camera_state.setTextColor(camera.getXmDeviceOnlineState() ? getResources().getColor(R.color.color_login) : 
						getResources().getColor(R.color.color_disconnected));
				} else {
					// States 0 to 4 pick their label straight from mState. State -8 is shown with
					// label 2 in the connecting color, and any other value sets neither text nor
					// color here.
					if (camera.getConnectState() < 5 && camera.getConnectState() >= 0)
						holder.txt_video_camera_state.setText(mState[camera.getConnectState()]);
					switch (camera.getConnectState()) {
						case -8:
							holder.txt_video_camera_state.setText(mState[2]);
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connecting));
							break;
						case 0:
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_disconnected));
							break;
						case 1:
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connecting));
							break;
						case 2:
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_connected));
							break;
						case 3:
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_pass_word));
							break;
						case 4:
							holder.txt_video_camera_state.setTextColor(getResources().getColor(R.color.color_login));
							break;
						default:
							break;
					}
				}
			} else {
				holder.txt_video_camera_state.setVisibility(View.INVISIBLE);
			}
			String UID = camera.getUid();
			holder.txt_video_camera_nike.setText(camera.getNikeName());
			if (mIsLocal) {
				String ptype = camera.getKrdevice().getDeviceType();
				if (ptype.equals("KR-N68") || ptype.equals("KR-N662") || ptype.equals("KR-N663") 
						|| ptype.equals("KR-N65") || ptype.equals("KR-N692")) {
					int count = 0;
					if (mIsPicture) {
						count = FileUtil.getLocalCaptureFiles(camera.getUid()).length;
					} else {
						count = FileUtil.getLocalRecordFiles(camera.getUid()).length;
					}
					// Shows the UID followed by the file count in parentheses, for example
					// "UID(3)". The fixed locale keeps the digit formatting the same on every
					// device.
					holder.txt_video_camera_uid.setText(String.format(Locale.CHINA,"%s(%d)", UID, count));
				} else {
					// Other device types count the picture directory in picture mode, or both
					// video directories in recording mode.
					holder.txt_video_camera_uid.setText(String.format(Locale.CHINA,"%s(%d)", UID,
							mIsPicture ? getPicFileCount(camera.getUid()) : getVideoFileCount(camera.getUid())));
				}
			} else {
				holder.txt_video_camera_uid.setText(UID);
			}
			// Falls back to a default icon until the camera has a snapshot bitmap.
			if (camera.snapshot == null)
				holder.img.setImageResource(R.drawable.header_icon);
			else
				holder.img.setImageBitmap(camera.snapshot);
			return convertView;
		}

		public final class ViewHolder
		{
			public ImageView img;
			public TextView txt_video_camera_nike;
			public TextView txt_video_camera_uid;
			public TextView txt_video_camera_state;
		}
	}

	/**
	 * Counts the entries in the local and online video directories for one UID after deleting
	 * small files. A missing directory counts as 0, so for example 2 local entries and 3 online
	 * entries return 5.
	 */
	private int getVideoFileCount(String UID)
	{
		int count = 0;
		String localVideoPathString = HiDataValue.LOCAL_VIDEO_PATH + UID + "/";
		String onlineVideoPathString = HiDataValue.ONLINE_VIDEO_PATH + UID
				+ "/";
		File LocalVideoFile = new File(localVideoPathString);
		File OnlineVideoFile = new File(onlineVideoPathString);
		// Deletion runs before listing, so the returned count already excludes the files just
		// removed.
		deleteUselessFile(LocalVideoFile, OnlineVideoFile);

		String[] localVideolist = null;
		String[] onlineVideolist = null;

		if (LocalVideoFile.exists())
			localVideolist = LocalVideoFile.list();
		if (OnlineVideoFile.exists())
			onlineVideolist = OnlineVideoFile.list();

		count = (localVideolist == null ? 0 : localVideolist.length)
				+ (onlineVideolist == null ? 0 : onlineVideolist.length);

		return count;
	}

	/**
	 * Counts the entries in the picture directory built from the external directory, the package
	 * name and the UID. list() returns null when the path is missing or is not a directory, and
	 * that case gives 0.
	 */
	public int getPicFileCount(String UID)
	{
		int count = 0;
		String path = FileUtil.getExternalDiretory()+"/Selbenix/"
				+ getActivity().getPackageName() + "/" + UID;
		File pictureList = new File(path);
		String[] picturelist = pictureList.list();
		if (picturelist == null) {
			return 0;
		}

		count = picturelist.length;

		return count;
	}

	// Removes files of 1 KB or less from both video directories
	private void deleteUselessFile(File localVideoPathString, File onlineVideoPathString)
	{
		if (localVideoPathString.isDirectory())
		{
			for (File file : localVideoPathString.listFiles())
			{
				// The isFile check skips subdirectories. The return value of delete is ignored, so
				// a file that cannot be deleted is still counted later.
				if (file.length() <= 1024 && file.isFile() && file.exists())
				{
					file.delete();
				}
			}
		}
		// Same sweep for the online directory, which runs whether or not the local one existed.
		if (onlineVideoPathString.isDirectory())
		{
			for (File file : onlineVideoPathString.listFiles())
			{
				if (file.length() <= 1024 && file.isFile() && file.exists())
				{
					file.delete();
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * adapter is refreshed on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// session state changed
				case -1879048191:
					// Listeners are registered in onCreateView before initView creates the
					// adapter, so a message may arrive while pictureAdapter is still null.
					if (pictureAdapter != null) {
						pictureAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void receiveSessionState(HiCamera arg0, int arg1) {
		// The handler reads only what. The state in arg1 and the camera in obj are attached but
		// not used there.
		Message msg = Message.obtain();
		msg.what = -1879048191;
		msg.arg1 = arg1;
		msg.obj = arg0;
		mHandler.sendMessage(msg);
	}

	/**
	 * IO control data is not used by this list, so the callback is left empty.
	 */
	@Override
	public void receiveIOCtrlData(HiCamera arg0, int arg1, byte[] arg2,
								  int arg3) {

	}
}
