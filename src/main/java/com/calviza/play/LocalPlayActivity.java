/*
 * Plays one locally recorded video through the SDK file player into an XmGlView and drives a
 * play/pause button and a read-only progress bar. onCreate builds the file path, registers this
 * activity for file-read events, lays out the views and starts playback. SDK events become Handler
 * messages, so dialogs and view updates run on the handler's thread. A TIME_TICK message that
 * repeats each second advances timeSpend and the progress display. playId, isPlaying and isEnd
 * together decide whether the button pauses, resumes or restarts.
 */
package com.calviza.play;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.util.FileUtil;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.XmGlView;

public class LocalPlayActivity extends BaseActivity implements OnXmFileReadListener {


	private SeekBar seekbar;
	private ImageView iv_switch;
	private ImageView iv_pause_play;
	private IXmFilePlayCtrl mFilePlayCtrl;
	private String filePath;
	private Dialog pwdDialog;
	private int cameraId;
	private String owner;
	private String deviceType;
	/**
	 * -1 means no file has been started yet; startPlayLocalVideo stops the previous id before
	 * replacing it.
	 */
	private int playId = -1;
	private XmGlView glView;
	private String mac;
	/**
	 * Set while the password dialog is up, so repeated security events do not open another one.
	 */
	private boolean isShowing = false;
	private int duration;
	private TextView tv_now;
	private boolean isPlaying;
	private boolean isEnd;
	/**
	 * Elapsed play time, in the same units as duration, stepped by 1000 per tick.
	 */
	private int timeSpend;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// msg.what must be a Handler_key ordinal; any other value makes values()[...] throw.
			Handler_key what = Handler_key.values()[msg.what];
			switch (what) {
			  case SECURITY_EVENT:
				if (isShowing) {
					break;
				}
				if (msg.arg1 == 4) {
					ToastUtils.showShort(LocalPlayActivity.this,R.string.kr_login_failed_pwd_error);
				}
				// Confirming sets the entered password and restarts the file from the start;
				// cancelling closes the activity.
				pwdDialog = DialogUtils.getEditNumDialog(LocalPlayActivity.this, getString(R.string.kr_device_security), getString(R.string.pw_settings_encrypt_custom_tip3), -1, new DialogUtils.Did() {
					
					@Override
					public void didConfirm(String result) {
						isShowing = false;
						mFilePlayCtrl.setSecurityPsw(result);
						startPlayLocalVideo(filePath);
					}
					
					@Override
					public void didCancel() {
						finish();
					}
				}, 18);
				pwdDialog.show();
				isShowing = true;
				break;
			case TIME_TICK:
				seekbar.setProgress(timeSpend);
				tv_now.setText(FileUtil.formatDuration(false, timeSpend));
				// Example with duration 2500: ticks show 0, 1000, 2000, then 3000 and stop; the
				// SeekBar clamps the last value to its max.
				if(timeSpend<duration){
					handler.sendEmptyMessageDelayed(Handler_key.TIME_TICK.ordinal(), 1000);
					timeSpend+=1000;
				}
				break;
			case PLAY_END:
				iv_pause_play.setImageResource(R.drawable.video_play);
				isPlaying = false;
				isEnd = true;
				break;
			  default:
				break;
			}
		}
	};

	private enum Handler_key{
		SECURITY_EVENT,TIME_TICK,PLAY_END
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_localplay_pw);
		String tempPath = "";
		Intent intent = getIntent();
		if (intent != null) {
			this.owner = intent.getStringExtra("owner");
			this.mac = intent.getStringExtra("Mac");
			this.deviceType = intent.getStringExtra("deviceType");
			tempPath = intent.getStringExtra("FileName");
		}
		// Must be set before initView, which reads filePath to get the duration.
		filePath = FileUtil.getRecordFileDir(mac)+"/"+tempPath;
		mFilePlayCtrl = XmSystem.getInstance().xmGetFilePlayController();
		// Registered before playback starts so that early events, such as a password request,
		// reach this activity.
		mFilePlayCtrl.registerFileReadListener(this);
		initView();
		startPlayLocalVideo(filePath);

	}

	private void initView() {
		TitleView titleView = (TitleView) this.findViewById(R.id.title_top);
		titleView.setTitle(getResources().getString(R.string.camera));
		titleView.setButton(0);
		titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {

			@Override
			public void OnNavigationButtonClick(int buttonIndex) {
				LocalPlayActivity.this.finish();
			}
		});

		iv_switch = (ImageView) findViewById(R.id.iv_switch);
		tv_now = (TextView) findViewById(R.id.tv_now);
		TextView tv_maxTime = (TextView) findViewById(R.id.tv_max);
		iv_pause_play = (ImageView) findViewById(R.id.iv_pause_play);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		duration = FileUtil.getVideoDuration(filePath);
			
		seekbar.setMax(duration);
		seekbar.setClickable(false);
		seekbar.setEnabled(false);
		seekbar.setSelected(false);
		seekbar.setFocusable(false);
		tv_maxTime.setText(FileUtil.formatDuration(true, duration));
		glView =new XmGlView(this, null);
		FrameLayout fl_view = (FrameLayout)findViewById(R.id.glview);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Height and width both take the screen width, which gives a square video area.
		params.width = outMetrics.widthPixels;
		params.height = outMetrics.widthPixels;
		fl_view.setLayoutParams(params);
		fl_view.addView(glView, -1, -1);
		
		// deviceType must be non-null here; one model string hides the switch button.
		iv_switch.setVisibility(deviceType.equals("KR-N65")?View.GONE:View.VISIBLE);
		
		iv_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				glView.switchMode();
			}
		});
		
		iv_pause_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// Once the file has ended, the button replays from the start instead of resuming.
				if(isEnd){
					startPlayLocalVideo(filePath);
					return;
				}
				if(isPlaying)
					pausePlay();
				else 
					reusmePlay();
				
			}
		});
	}
	
	public void startPlayLocalVideo(String videoPath) {
		if(playId >=0 )
			mFilePlayCtrl.stopFile(playId);
		playId = mFilePlayCtrl.playFile(glView, videoPath);
		iv_pause_play.setImageResource(R.drawable.video_pause);
		timeSpend = 0;
		// Removing pending ticks first keeps a restart from running two tick chains at once.
		handler.removeMessages(Handler_key.TIME_TICK.ordinal());
		handler.sendEmptyMessage(Handler_key.TIME_TICK.ordinal());
		isPlaying = true;
		isEnd = false;
	}

	public void stopPlayLocalVideo() {
		if(playId >=0 ){
			mFilePlayCtrl.stopFile(playId);
			iv_pause_play.setImageResource(R.drawable.video_play);
			isPlaying = false;
			isEnd = false;
		}
	}
	
	public void pausePlay() {
		if(isPlaying){
			mFilePlayCtrl.pause();
			// Removing ticks freezes timeSpend; reusmePlay restarts the chain from the frozen
			// value.
			handler.removeMessages(Handler_key.TIME_TICK.ordinal());
			iv_pause_play.setImageResource(R.drawable.video_play);
			isPlaying = false;
		}
	}

	public void reusmePlay() {
		if(!isPlaying){
			mFilePlayCtrl.resume();
			handler.sendEmptyMessage(Handler_key.TIME_TICK.ordinal());
			iv_pause_play.setImageResource(R.drawable.video_pause);
			isPlaying = true;
		}
	}
	@Override
	public void onFileReadEvent(XmFileReadEvent event) {
		switch (event.getmEventType()) {
		case 1:// 文件播放结束
			// Events are posted to the handler rather than handled here, so UI changes run on the
			// handler's thread, not the caller's.
			Message.obtain(handler,Handler_key.PLAY_END.ordinal()).sendToTarget();
			break;
		case 5:
		case 6:
			// With an owner extra present, events 5 and 6 pass cameraId and the owner to the
			// player.
			if (!TextUtils.isEmpty(owner)) {
				mFilePlayCtrl.setOwnerAccount(cameraId, owner);
			}
			break;
		case 7:
		case 8:
			// the file needs a security password
			Message.obtain(handler,Handler_key.SECURITY_EVENT.ordinal()).sendToTarget();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Event delivery is stopped and queued messages are dropped before playback stops, so no
		// tick or dialog runs against a finishing activity.
		mFilePlayCtrl.unregisterFileReadListener(this);
		DialogUtils.dismissDialog(pwdDialog);
		handler.removeCallbacksAndMessages(null);
		stopPlayLocalVideo();
		DialogUtils.hideSoftKeyboard(iv_pause_play);
	}
}
