/*
 * Provisions devices onto Wi-Fi and finds and commands them, using a native library loaded at
 * class load, reached through the simpleConfig object, and a UDPSocket speaking a line-based text
 * protocol on port 48899. Public start methods put their inputs into CommandPacket's static fields
 * or into deviceIp, then start short threads that resend packets or run the long blocking
 * smart-config and soft-AP loops. Results return through MessageHandler, which builds DeviceInfo
 * lists and calls the listener. UDP text replies pass a regex in onReceive and are either posted
 * at once (bind) or buffered until the UDP discovery stop method flushes them. initRealtek must
 * run before anything that touches simpleConfig, and configAborted is the stop flag shared by the
 * worker loops and the stop methods.
 */
package com.selbenix.model.realteck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.selbenix.cloud.net.UDPSocket;
import com.selbenix.model.realteck.message.CommandPacket;
import com.selbenix.model.realteck.message.DeviceModel.DeviceInfo;
import com.selbenix.model.realteck.listener.RealtekConfigListener;
import com.selbenix.model.realteck.wifi.WifiHelper;
import com.selbenix.sdk.constant.SDKInit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RealtekConfiger implements UDPSocket.UdpSocketListener{

	static {
		// Runs once, when the class is initialised and before any instance exists; if the library
		// cannot be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("simpleconfiglib");
	}
	
	/**
	 * These are the msg.what values MessageHandler switches on, and the switch also uses the
	 * literals 3 and 4, so any new code must avoid 0, -1, 1, 3, 4, 6, 7, 240, 4096 and 4097.
	 */
	private static final int MSG_CONFIG_OK								= 0;// configSuccessACK
	private static final int MSG_CONFIG_FAIL							= -1;// config timeout
	private static final int MSG_CONFIG_FINISH							= 6;// configFinish
	
	private static final int MSG_REPLY_ACK								= 1;// reply ACK
	
	private static final int MSG_RESP_QUERY_DEVICE						= 240;// site survey finished
	
	private static final int MSG_ACTION_CMD_ChangeAP_IP					= 7;// action cmd Change AP
	
	/**
	 * Posted from onReceive with a parsed DeviceInfo as msg.obj; the discovery-finish code below
	 * is posted with no payload when UDP discovery stops.
	 */
	private  static final int MSG_ACTION_BIND_Receive					= 4097;
	private static final int MSG_ACTION_DISCOVERY_FINISH				= 4096;

	/**
	 * Stays null until initRealtek, so every method that uses it needs initRealtek to have run
	 * first.
	 */
	private com.realtek.simpleconfiglib.a simpleConfig;
	
	private Context context;
	
	/**
	 * Set by the handler when a survey result arrives and reset to empty by runSoftApConfig before
	 * each survey, whose worker thread polls it for a non-empty value.
	 */
	private String surveyResult								= "";
	/**
	 * deviceIp is overwritten by changeDeviceAPByIP and sendDeviceCommand, so the handler's
	 * follow-up sendCommand goes to whichever device was addressed last.
	 */
	private String deviceMac								= "";
	private String deviceIp									= "";
	
	/**
	 * Set while the startDiscoverDevice thread may keep broadcasting; cleared by
	 * stopDiscoverDevice, by the thread itself after 3 s, and by a reply ACK in the handler.
	 */
	private boolean discovering								= false;
	/** Stop flag polled by the configuration loops */
	private boolean configAborted                   		= true;
	
	/**
	 * May be null; every callback in the handler is guarded by a null check.
	 */
	private RealtekConfigListener listener;

	/**
	 * Shared result buffer: each collect method clears and refills this one list and returns it,
	 * so a list already given to the listener is emptied and refilled by the next collect call.
	 */
	private List<DeviceInfo> devices=new ArrayList<DeviceInfo>();

	private UDPSocket udpSocket;
	
	/**
	 * Valid discovery replies without APPID, kept once per exact string, so a device that answers
	 * several times is listed once; collectReceivedDevices drains it.
	 */
	private List<String> receiveMsg=new ArrayList<String>();

	/**
	 * Made during construction with the no-argument Handler constructor, so it binds to the
	 * constructing thread's Looper, and that thread must have one.
	 */
	private Handler handler = new MessageHandler(this);
	
	/**
	 * Sets up only the UDP side; initRealtek must be called separately before discovery,
	 * configuration or device commands.
	 */
	public RealtekConfiger(Context context,RealtekConfigListener listener) {
		this.context=context;
		this.listener=listener;
		udpSocket = new UDPSocket();
		udpSocket.setPort(48899);
		// The socket is opened later, by startListening in the UDP discovery and bind methods, and
		// this object receives its callbacks.
		udpSocket.setListener(this);
	}

	public void initRealtek(){
		// The calls on the new object run in this order, and the handler is stored into it last.
		simpleConfig = new com.realtek.simpleconfiglib.a();
		simpleConfig.h();
		simpleConfig.a(context);
		simpleConfig.a_3=handler;
	}
	public void uninitRealTek(){
		// Both stop methods set configAborted, so running worker loops exit at their next check
		// before the final call on simpleConfig.
		stopSmartConfig();
		stopSoftAPConfig();
		simpleConfig.i();
	}
	
	public void startDiscoverDevice(){
		// CommandPacket keeps static state shared by every instance, so it is reset before each
		// discovery run.
		CommandPacket.reset();
		discovering=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
				// The packet is built once and resent every 200 ms until 3000 ms have passed or
				// discovering is cleared, which gives about 15 sends at most.
				byte[] packet = CommandPacket.buildDiscoveryPacket(simpleConfig.j());
				long beginTime = System.currentTimeMillis();
				long endTime = beginTime;
				
				while ((discovering)&&(endTime-beginTime) < 3000) {
					try {
						Thread.sleep(200);
						simpleConfig.a(packet, SDKInit.BROADCAST_HOST);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					endTime = System.currentTimeMillis();
				}
				// Cleared on exit so that a later call starts a new loop.
				discovering=false;
			}
		}).start();
	}

	/**
	 * stop discover devices
	 */
	public void stopDiscoverDevice(){
		// The discovery thread sees this at its next loop check, after its current 200 ms sleep
		// and send.
		discovering=false;
	}

	/**
	 * Replies that fail the regex are dropped. A reply containing APPID is a bind answer and is
	 * parsed and posted to the handler at once; any other valid reply is kept until UDP discovery
	 * is stopped.
	 */
	@Override
	public void onReceive(String data) {
		if (!isValidDeviceResponse(data)){
			return;
		}
		if (data.contains("APPID")){
			Message.obtain(handler,MSG_ACTION_BIND_Receive,parseDeviceResponse(data)).sendToTarget();
		}else {
			if (!receiveMsg.contains(data)){
				receiveMsg.add(data);
			}
		}

	}

	/**
	 * 开始发送UDP广播信息
	 */
	public void startDiscoverDevice_SELBENIX(){
		// Nothing is broadcast if startListening returns false, and no result reaches the listener
		// until the UDP discovery stop method posts its finish message.
		udpSocket.useBroadcast();
		if (udpSocket.startListening()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
					// Sent on a new thread so the caller does not wait on the send; replies come
					// back through onReceive.
					udpSocket.sendBroadcast(  "Acme smart calling wifi device?\r\n",3);
				}
			}).start();
		}
	}

	/**
	 * 停止发送UDP广播
	 */
	public void stopDiscoverDevice_SELBENIX(){
		// Stopping first and then posting the finish message means the handler reports only the
		// replies gathered up to this point.
		udpSocket.stopListening();
		handler.sendEmptyMessage(MSG_ACTION_DISCOVERY_FINISH);
	}

	/**
	 * Holds the configer only weakly so that queued messages do not keep it alive, and drops
	 * messages that arrive after it has been collected. It runs on the Looper the handler was
	 * created on, so all listener callbacks arrive on that thread.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<RealtekConfiger> configerRef;
		MessageHandler(RealtekConfiger configer){configerRef=new WeakReference<>(configer);}
		@Override public void handleMessage(Message msg)
		{
			RealtekConfiger configer=configerRef.get();
			if(configer==null)return;
			switch (msg.what) {
				case MSG_CONFIG_OK: {
					Log.d("MsgHandler", "Config SuccessACK, Waiting for the device");
					break;
				}
				case MSG_CONFIG_FAIL: {
					Log.e("MsgHandler", "Config Timeout");
					// Timeout and finish take the same path: a call on simpleConfig, then
					// configAborted is set so the one-second loop in runSmartConfig exits, then
					// the configured devices are reported, which can be an empty list.
					configer.simpleConfig.m();
					configer.configAborted = true;
					if (configer.listener != null) {
						configer.listener.onConfigFinish(configer.collectConfiguredDevices());
					}
					break;
				}
				case MSG_CONFIG_FINISH: {
					Log.d("MsgHandler", "Config Finish");
					configer.simpleConfig.m();
					configer.configAborted = true;
					if (configer.listener != null) {
						configer.listener.onConfigFinish(configer.collectConfiguredDevices());
					}
					break;
				}
				case MSG_REPLY_ACK://reply ACK
				{
					// Any ACK stops the discovery broadcast thread, but the listener is told only
					// once CommandPacket reports that a reply has been received.
					configer.discovering = false;
					CommandPacket.handleReply((byte[]) msg.obj);
					if (CommandPacket.replyReceived) {
						if (configer.listener != null) {
							configer.listener.onDiscoverFinish(configer.collectDiscoveredDevices());
						}
					}
					break;
				}
				case MSG_RESP_QUERY_DEVICE:
				{
					Log.d("RealtexSimpleConfiger", "SiteSurveyFinish!!!!");
					// Read by runSoftApConfig on its worker thread, where an empty value or
					// "ERROR" counts as a failed survey.
					configer.surveyResult=(String)msg.obj;
					break;
				}
				case 3:
				{
					// Cases 3 and 4 resend command 2 or 3 to deviceIp and then reset
					// CommandPacket. The resend runs on its own thread, so the listener can be
					// called before it finishes.
					configer.sendCommand(2);
					CommandPacket.reset();
					if(configer.listener!=null){
						configer.listener.onDeleteFinish();
					}
					break;
				}
				case 4:
				{
					configer.sendCommand(3);
					CommandPacket.reset();
					if(configer.listener!=null)
						configer.listener.onRenameFinish();
					break;
				}
				case MSG_ACTION_CMD_ChangeAP_IP:
				{
					// Same pattern as above with code 7, the same code changeDeviceAPByIP builds
					// its packet with.
					configer.sendCommand(7);
					CommandPacket.reset();
					if(configer.listener!=null)
						configer.listener.onChangeAPFinish();
					break;
				}
				case MSG_ACTION_DISCOVERY_FINISH:
				{
					if (configer.listener!=null){
						// collectReceivedDevices drains receiveMsg, so a second finish with no new
						// replies reports an empty list.
						configer.listener.onDiscoverFinish(configer.collectReceivedDevices());
					}

					break;
				}
				case MSG_ACTION_BIND_Receive:
				{
					if (configer.listener!=null){
						configer.listener.onBindFinish( (DeviceInfo)msg.obj);
					}
					// The socket is closed once the first bind answer has been passed on.
					configer.udpSocket.close();
					break;
				}
	        }
		}
	  };

	/**
	 * 将接收到的数据转换成设备列表
	 * @return
	 */
	private List<DeviceInfo> collectReceivedDevices(){
		// Every buffered string has already passed isValidDeviceResponse, so parsing can rely on
		// its comma layout. The buffer is cleared afterwards so that each reply is reported only
		// once.
		devices.clear();

		for (int x=0;x<receiveMsg.size();x++){
			DeviceInfo deviceInfo=parseDeviceResponse(receiveMsg.get(x));
			devices.add(deviceInfo);
		}

		receiveMsg.clear();
		return devices;
	}

	/**
	 * 单播,发送绑定命令
	 * @param ip
	 * @param appid
	 * @param mac
	 */
	public void bindDevice_SELBENIX(final String ip,final String appid,final String mac){
		// udpSocket is shared with UDP discovery, and this switches it to unicast towards ip.
		udpSocket.useUnicast(ip);
		if (udpSocket.startListening()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
					// For example, app id A1 and mac AABB give "Bind,APPID:A1,MAC:AABB" followed
					// by CR LF, and the device's answer containing APPID is handled in onReceive.
					udpSocket.sendUnicast(String.format(Locale.CHINA,"Bind,APPID:%s,MAC:%s\r\n",appid,mac), 3);
				}
			}).start();
		}
	}

	/**
	 * Keeps only entries with a non-empty "IP", uses the MAC as the name when "Name" is missing,
	 * and gives each kept device role 1. deviceCount() must not exceed the number of maps filled
	 * in, or get(i) throws.
	 */
	private List<DeviceInfo> collectDiscoveredDevices() {
		List<HashMap<String, Object>> cpdevs=new ArrayList<HashMap<String, Object>>();
		CommandPacket.fillDevices(cpdevs);

		int iDeviceCount=CommandPacket.deviceCount();

		devices.clear();
		for (int i=0;i<iDeviceCount;i++) {
			DeviceInfo dev=new DeviceInfo();
			String ip=(String) cpdevs.get(i).get("IP");
			if(ip != null && ip.length() > 0) {
				String name= (String) cpdevs.get(i).get("Name");
				String mac= (String) cpdevs.get(i).get("MAC");
				if(name == null)
					name = mac;

				dev.setName(name);
				dev.setMac(mac);
				dev.setIp(ip);
				dev.setRole(1);
				devices.add(dev);
			}
		}
		return devices;
	}

	/**
	 * Same filter as collectDiscoveredDevices, but the maps and the count come from simpleConfig,
	 * and kept devices are marked configured instead of being given a role.
	 */
	private List<DeviceInfo> collectConfiguredDevices() {
		List<HashMap<String, Object>> cpdevs=new ArrayList<HashMap<String, Object>>();
		simpleConfig.b(cpdevs);

		int iDeviceCount=simpleConfig.n();

		devices.clear();
		for (int i=0;i<iDeviceCount;i++) {
			DeviceInfo dev=new DeviceInfo();
			String ip=(String) cpdevs.get(i).get("IP");
			if(ip != null && ip.length() > 0) {
				String name= (String) cpdevs.get(i).get("Name");
				String mac= (String) cpdevs.get(i).get("MAC");
				if(name == null)
					name = mac;

				dev.setName(name);
				dev.setMac(mac);
				dev.setIp(ip);
				dev.setConfigured(true);
				devices.add(dev);
			}
		}
		return devices;
	}

	public void startSmartConfig(final String ssid,final String bssid,final String pwd){
		// These static fields are what runSmartConfig and runSoftApConfig read; the passphrase is
		// simply the password.
		CommandPacket.ssid=ssid;
		CommandPacket.bssid=bssid;
		CommandPacket.password=pwd;
		CommandPacket.passphrase=CommandPacket.password;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The call on simpleConfig after the run happens however runSmartConfig returns,
				// including the early -1 and -2 results.
				runSmartConfig(context);
				simpleConfig.m();
			}
		}).start();
	}

	public void stopSmartConfig(){
		// runSmartConfig's one-second loop sees the flag at its next check and ends.
		configAborted=true;
		simpleConfig.m();
	}
	
	public void startSoftAPConfig(final String ssid,final String bssid,final String pwd){
		CommandPacket.ssid=ssid;
		CommandPacket.bssid=bssid;
		CommandPacket.password=pwd;
		CommandPacket.passphrase=CommandPacket.password;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker thread just before the run; stopSoftAPConfig sets it again
				// to end the loops. The result is 1 only after a profile send that returned a
				// non-empty string, otherwise 0 or -11.
				configAborted=false;
				if(runSoftApConfig(context)==1){
					Log.e("RealtexSimpleConfiger","SoftAPConfig OK!");
				}else{
					Log.e("RealtexSimpleConfiger","SoftAPConfig Error!");
				}
			}
		}).start();
	}

	public void stopSoftAPConfig(){
		configAborted=true;
		simpleConfig.e();
	}

	public void changeDeviceAPByIP(final String mac,final String ip,final String new_ssid,final String new_passwd){
		// The handler's change-AP case reuses deviceIp for its follow-up send. The packet is sent
		// six times, 100 ms apart, which takes about 600 ms.
		deviceIp=ip;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
				int cnt = 0;

				byte[] packet = CommandPacket.buildCommandPacket(MSG_ACTION_CMD_ChangeAP_IP, simpleConfig.j(), mac,new_ssid,new_passwd);
				while (cnt < 6) {
					try {
						Thread.sleep(100);
						simpleConfig.b(packet,ip);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cnt++;
				}
			}
		}).start();
	} 

	public void deleteDeviceByIP(String mac,String ip){
		// Code 2 here matches the handler's case 3 resend, and rename's code 3 matches case 4.
		sendDeviceCommand(2,mac,ip,null);
	}

	public void renameDeviceByIP(String mac,String ip,String name){
		sendDeviceCommand(3,mac,ip,name);
	}
	public void destroy(){
		// Drops every queued message first so that no listener callback runs after this, then
		// closes the socket; running worker threads are left to their own loops.
		handler.removeCallbacksAndMessages(null);
		udpSocket.close();
	}
	private void sendCommand(final int command) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
				int cnt = 0;
				// Carries only deviceMac as its device argument and is sent twice, 10 ms apart, to
				// the deviceIp current when the thread runs.
				byte[] packet = CommandPacket.buildCommandPacket(command, simpleConfig.j(),deviceMac);
				while (cnt < 2) {
					try {
						Thread.sleep(10);
						simpleConfig.b(packet,deviceIp);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cnt++;
				}
			}
		}).start();
	}

	/**
	 * Returns -1 when no SSID is set and -2 when simpleConfig.d() stays 0. Otherwise it returns 1
	 * once the wait loop ends, whether the run finished, was stopped or timed out.
	 */
	private int runSmartConfig(Context context) {
		int waitIP = 0;
		int myChannelNumber;
		
		Log.w("RealtexSimpleConfiger", "====================Configure_action normal method Start====================");
		{
	    	if(CommandPacket.ssid==null)
	    		return -1;
	    	waitIP = 200;
	    	// waiting to get the channel
	        myChannelNumber = simpleConfig.d();
	    	// Worst case is one initial read plus 200 more, with a 100 ms sleep after each loop
	    	// read, so about 20 s before -2 is returned.
	    	while (waitIP > 0 && myChannelNumber == 0) {
	        	myChannelNumber = simpleConfig.d();
	            waitIP--;
	            try {
	                Thread.sleep(100);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	    	if (myChannelNumber == 0) {
	    		return -2;
	    	}
	    	
    	    simpleConfig.g();
			simpleConfig.e(deviceMac);
			simpleConfig.f(deviceMac);
			simpleConfig.b(CommandPacket.ssid);
    	    simpleConfig.d(CommandPacket.bssid);
			simpleConfig.c(CommandPacket.passphrase);

			// Cleared only after the early returns, so a -1 or -2 result leaves the earlier flag
			// value in place.
			configAborted = false;//Configuring...

			simpleConfig.c(1);
			simpleConfig.b(myChannelNumber);
			simpleConfig.k();
			// These are static fields, so they apply to every instance of the library class, not
			// only to simpleConfig.
			com.realtek.simpleconfiglib.a.b_3 = 120 * 1000;
			com.realtek.simpleconfiglib.a.c_3 = 120 * 1000;
			com.realtek.simpleconfiglib.a.d_3 = 1;
			com.realtek.simpleconfiglib.a.e_2 = 600;
			com.realtek.simpleconfiglib.a.f = 6;
			com.realtek.simpleconfiglib.a.g = 1;
			simpleConfig.l();

			Boolean isWifiConnect=true;
			int errCnt=0;
			int failCnt=0;

			// Checks once a second until a stop or the handler's finish or timeout sets
			// configAborted, or until 120 passes (failCnt*1000 reaches 120000). Wi-Fi loss only
			// logs once per five disconnected checks in a row and never ends the loop.
			do {
				try {
					Thread.sleep(1000);//every loop - 1 sec
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				failCnt++;
				
				isWifiConnect=isWifiConnected(context);
				if(!isWifiConnect){
					errCnt++;
				}else{
					errCnt=0;
				}
					
				if (errCnt>=5) {
					Log.e("RealtexSimpleConfiger", "Configure_smart_action::"+"Please check your wifi connection.");
					errCnt=0;
				}
			} while (!configAborted && failCnt*1000 < 120 * 1000);
			
			// Set on exit in both cases, whether the loop timed out or was stopped.
			configAborted=true;
			Log.w("RealtexSimpleConfiger", "====================Configure_action normal End====================");
			return 1;
		}
	}

	private void sendDeviceCommand(final int command,final String mac,final String ip,final String newName){
		// Setting deviceIp makes the handler's follow-up send go to this device. The packet goes
		// out six times, 50 ms apart, and newName is null for a delete.
		deviceIp=ip;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
				int cnt = 0;
				byte[] packet = CommandPacket.buildCommandPacket(command, simpleConfig.j(), mac, newName);
				while (cnt < 6) {
					try {
						Thread.sleep(50);
						simpleConfig.b(packet,ip);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cnt++;
				}
			}
		}).start();
	}

	private int runSoftApConfig(Context context) {
		ConnectivityManager mConnectivity = null;
		NetworkInfo info;
		WifiManager wm = null;
		DhcpInfo dhcpinfo;
		Boolean isWifiConnection=true;
		long startTime=0;//test for checking time
		int ret=0;
		Log.w("RealtexSimpleConfiger", "====================Configure_softAP Start====================");
		{
			// Both system services come from the application context, so the loops do not hold the
			// caller's context.
			mConnectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			wm = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			startTime=System.currentTimeMillis();
			
			// Waits through up to ten one-second checks for Wi-Fi to report CONNECTED and ends
			// early on abort; the run goes on even if Wi-Fi never connects.
			int count =10;
			while(count-->0 && !configAborted) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException et) {
					et.printStackTrace();
				}
				info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info.getState() == NetworkInfo.State.CONNECTED && info.isConnected()) {
					break;
				}
			}
			
            // The BSSID and DHCP server of the starting network are saved so the DHCP checks below
            // can tell when the phone has moved to another AP.
            String  bssid=wm.getConnectionInfo().getBSSID();
            dhcpinfo =wm.getDhcpInfo();
			int oldServerIP=dhcpinfo.serverAddress;
			
			/*-------------------------------------
			* checking to get soft AP name
			*--------------------------------------*/
			surveyResult="";
			// A stop during the wait above returns 0 before any survey starts.
			if(configAborted) return 0;
			
			int localIP=wm.getConnectionInfo().getIpAddress();
			// getConnectedChannel returns -1 when the current network is missing from the scan
			// results, which gives false here. For example, 2437 MHz gives channel 6 (false) and
			// 5180 MHz gives 36 (true).
			boolean is_ht40=getConnectedChannel(wm)>=14;
			 
			 // For Soft-AP
			simpleConfig.g();
			// The connection check below accepts only an AP whose SSID starts with this same
			// prefix.
			simpleConfig.a("@RSC");
			
			simpleConfig.a(1, localIP,is_ht40);
			
			// wait budget shared by both site surveys
			int surveyWaitCnt=300;
			// Checks every 100 ms until the handler stores a survey result, a stop occurs, or
			// surveyWaitCnt runs out. The second survey keeps decrementing the same counter, so if
			// this wait used 50 ticks the next one has 250, and if it used all 300 the next one
			// breaks after a single tick.
			while(!configAborted){
				try{
					Thread.sleep(100);
				} catch (InterruptedException e) { e.printStackTrace(); }
			    if(surveyResult.length()!=0 || --surveyWaitCnt<=0)
					break;		
			}
		    
			// An abort also ends the wait with an empty result and so returns -11 here.
			if (surveyResult.equals("ERROR") || surveyResult.length()==0) {
				Log.e("RealtexSimpleConfiger", "try to get scanResults fail");
				return -11;
			}
			String softAp_ssid="";
			String softAp_mac="";
			boolean dhcpRenew=false;
			int scanConnectCnt=0;
            
			ScanResult myScanResult = simpleConfig.f();
			if(myScanResult==null) return -11;
			
			// scanConnectCnt is incremented in the condition, so the body sees the values 1 to 15.
			while(scanConnectCnt++<15 && !configAborted){
				// survey again on the 5th attempt
				if(scanConnectCnt==5){
					surveyResult="";
					
					simpleConfig.a(1, localIP,is_ht40);
					
					while(!configAborted){
						try{
							Thread.sleep(100);
						} catch (InterruptedException e) { e.printStackTrace(); }
						if(surveyResult.length()!=0 || --surveyWaitCnt<=0)
							break;		
					}
					
					if (surveyResult.equals("ERROR") || surveyResult.length()==0) {
						Log.e("RealtexSimpleConfiger", "try to get scanResults fail");
						return -11;
					}
	                // For Soft-AP
					myScanResult = simpleConfig.f();
					if(myScanResult==null) return -11;					
				}
				
				if(!configAborted){					
					// A failed connect skips DHCP checking and moves on to the next attempt.
					// scanConnectCnt is passed so that connectToAp can lengthen its waits and turn
					// Wi-Fi off on even attempts.
					isWifiConnection=connectToAp(context,myScanResult,"12345678",20, true, scanConnectCnt);
					if(!isWifiConnection){
						continue;
					}
				} else
                    break;
				
				// Each check waits up to 30 x 250 ms for Wi-Fi and then 500 ms more. The loop
				// leaves early only once the BSSID differs from the saved one, and when no renewal
				// was seen the DHCP server must also have changed; otherwise all 20 checks run,
				// with a reconnect on every second one.
				int dhcpCheckCnt=20;  //at most 20 checks
				int dhcpCheckErrCnt=0;
				while(dhcpCheckCnt-->0){
					dhcpCheckErrCnt++;
					int wait = 30;
					while(wait-->0 && isWifiConnected(context)==false){
						try{// wait to connect at max:7500(30*250)ms
							Thread.sleep(250);
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try{
						Thread.sleep(500);
					}catch (InterruptedException e) { e.printStackTrace(); }
					Log.d("RealtexSimpleConfiger"," (SOFT AP)check DHCP: "+ dhcpCheckErrCnt+"-"+ (31-wait-1) + " ===========");
					
		            wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		            dhcpinfo =wm.getDhcpInfo();
		            softAp_mac=wm.getConnectionInfo().getBSSID();
		            // dhcpRenew is declared outside the attempt loop, so once any check sees a
		            // zero IP it stays true for the rest of the run, and after that the exit test
		            // needs only a new BSSID.
		            if(dhcpinfo.ipAddress==0){
		            	dhcpRenew=true;
		            }
		            
					// A null BSSID or incomplete DHCP data only logs, and the check continues.
					if(softAp_mac==null){
						Log.e("RealtexSimpleConfiger", "softAp_bssid is null");
					}else if(dhcpinfo.serverAddress==0 || dhcpinfo.ipAddress==0 || softAp_mac.length()<=0 || softAp_mac.equals("00:00:00:00:00:00")){
						Log.w("RealtexSimpleConfiger", "DHCP check@ Server IP: "+intToIp(dhcpinfo.serverAddress));
						Log.w("RealtexSimpleConfiger", "DHCP check@ IP Address: "+intToIp(dhcpinfo.ipAddress));
						Log.w("RealtexSimpleConfiger", "DHCP check@ softAp_bssid:"+softAp_mac+"("+softAp_mac.length()+")");
					} else {
		              if(dhcpRenew){
		            	  if(!softAp_mac.equals(bssid)){
		            		  break;
		            	  }
		            	  Log.d("RealtexSimpleConfiger","#1 check renew IP!!!!!");
		              }else{
		            	  if(!softAp_mac.equals(bssid) && oldServerIP != dhcpinfo.serverAddress){
		            		  break;
		            	  }
		            	  Log.d("RealtexSimpleConfiger","#2 check renew IP!!!!!");
		              }
					}

					if(dhcpCheckErrCnt%2==0){
						wm.reconnect();
						Log.w("RealtexSimpleConfiger","reconnect for DHCP lease IP");
					}					
				}// while(connect and dhcp)
				
				// getSSID can return the name wrapped in double quotes, so they are removed before
				// the prefix test.
				softAp_ssid = wm.getConnectionInfo().getSSID();
				if(softAp_ssid.indexOf("\"")==0) {
					softAp_ssid = softAp_ssid.substring(1, softAp_ssid.length()-1);
				}
				
				// Goes on only when connected to an AP other than the target router whose SSID
				// starts with "@RSC"; any other case retries the attempt.
				if(!CommandPacket.bssid.equals(softAp_mac) && softAp_ssid.indexOf("@RSC")==0){
					if(softAp_mac==null)
					{
						Log.e("RealtexSimpleConfiger", "softAp BSSID is null");
						continue;
					}
					Log.d("RealtexSimpleConfiger","Soft AP:"+ wm.getConnectionInfo().getSSID());
					Log.d("RealtexSimpleConfiger","DNS 1: "+ intToIp(dhcpinfo.dns1));
					Log.d("RealtexSimpleConfiger","DNS 2: "+ intToIp(dhcpinfo.dns2));
					Log.d("RealtexSimpleConfiger","Default Gateway: "+ intToIp(dhcpinfo.gateway));
					Log.d("RealtexSimpleConfiger","IP Address: "+ intToIp(dhcpinfo.ipAddress));
					Log.d("RealtexSimpleConfiger","Lease Time: "+ dhcpinfo.leaseDuration);
					Log.d("RealtexSimpleConfiger","Subnet Mask: "+ intToIp(dhcpinfo.netmask));
					Log.d("RealtexSimpleConfiger","Server IP: "+ intToIp(dhcpinfo.serverAddress));
					Log.d("RealtexSimpleConfiger","softAp bssid: "+softAp_mac);
				} else {
					Log.e("RealtexSimpleConfiger","The connected AP is remote AP("+ wm.getConnectionInfo().getSSID()+")!!! "+CommandPacket.bssid+" v.s. "+softAp_mac);
					continue;
				}
				int serverAddress = dhcpinfo.serverAddress;
				// A zero server address is replaced by a fixed default before the profile is sent.
				if(serverAddress == 0) {
					// default server IP
					serverAddress = 267692224; 
				}
				Log.i("RealtexSimpleConfiger", "!!!!!!!!!!!!!!!3. send profile : "+CommandPacket.ssid+" BSSID:"+CommandPacket.bssid);
				String res=simpleConfig.a(CommandPacket.ssid, CommandPacket.passphrase, CommandPacket.bssid,deviceMac,serverAddress,softAp_mac);
				Log.d("RealtexSimpleConfiger","softAP_cmd_send response : "+res);
				// ret becomes 1 and the attempts stop only when the call returns a non-empty
				// string; an empty answer retries.
				if(res.length()>0) {
					Log.e("RealtexSimpleConfiger", "softAP_cmd_send FAIL !!!");
					ret=1;
					break;
				} else {
				    Log.e("RealtexSimpleConfiger", "softAP_cmd_send FAIL !!!");
				    continue;
				}
				
			}//while(connect to soft_AP)
			Long endTime1 = System.currentTimeMillis();
			// The elapsed seconds are computed only for this log line.
			Log.d("RealtexSimpleConfiger","====================Configure_softAP End================ spend "+(endTime1>=startTime?(endTime1-startTime):(Long.MAX_VALUE-startTime+endTime1))/1000);
		  
			return ret;
		}
	}
	
	private int getConnectedChannel(final WifiManager wifiManager){
		// Matches the current connection against the latest scan results by BSSID and by SSID with
		// its first and last characters removed, ignoring case; returns -1 when nothing matches.
		int channel = -1;
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		List<ScanResult> scanResultList = wifiManager.getScanResults();
		for (ScanResult result : scanResultList){
			if (result.BSSID.equalsIgnoreCase(connectionInfo.getBSSID()) && result.SSID.equalsIgnoreCase(connectionInfo.getSSID().substring(1, connectionInfo.getSSID().length()-1))){
				channel = frequencyToChannel(result.frequency);
				break;
			}
		}
		return channel;
	}
	private int frequencyToChannel(int freq){
        // For 2.4 GHz, 2412 gives (2412-2407)/5 = 1 and 2484 is special-cased to 14. Above 2484,
        // 5745 gives 5745/5 - 1000 = 149.
        int chan = 0;
        if (freq == 2484)
        	chan = 14;
        else if (freq < 2484)
        	chan = (freq - 2407) / 5;
        else 
        	chan = freq / 5 - 1000;
        return chan;
	}

	// Only for Soft-AP : connects to the AP of the scan result and waits for the association
	private boolean connectToAp(Context context,ScanResult scanResult,String password,int waitCntme,boolean checkIP,int cnt_num){
	    
		NetworkInfo.DetailedState lastDetailedState = NetworkInfo.DetailedState.IDLE;//for debug
		SupplicantState lastSupplicantState = SupplicantState.UNINITIALIZED;//for debug		
		NetworkInfo myWifi = null;
		WifiManager wm = null;
		ConnectivityManager mConnectivity = null;
		int stateWaitCntme = 1000;
		int timeoutIncrementTime=250;//250 ms
		
		boolean is_connect_ok=false;
	
		wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		String goalSSID = "";
		if(simpleConfig.c()!=null) {
			goalSSID = simpleConfig.c();
			if(goalSSID!=null && goalSSID.length()>0) {
				if(goalSSID.indexOf("\"")==0) {
					goalSSID = goalSSID.substring(1, goalSSID.length()-1);
				}	
				// The early true is taken only when checkIP is false and the name lacks the "@RSC"
				// prefix, so runSoftApConfig, which passes true, never takes it.
				if(scanResult.SSID.equals(goalSSID) && goalSSID.indexOf("@RSC")!=0 && !checkIP) {
					return true;
				}
			}
		}

        /* scan networks configured(Known wifi list) */
		List<WifiConfiguration> wifisConfigured = wm.getConfiguredNetworks();
		WifiConfiguration myWifiConfiguration = null;
		
		/* Try to get WifiConfiguration by BSSID */
		if(wifisConfigured!= null) {
			//for all exist AP lists
			for(int j=0;j<wifisConfigured.size();j++){
				myWifiConfiguration = wifisConfigured.get(j);
				if(myWifiConfiguration.SSID != null) {
					if(myWifiConfiguration.SSID.indexOf("\"")==0){
						goalSSID = myWifiConfiguration.SSID.substring(1, myWifiConfiguration.SSID.length()-1);
					} else {
						goalSSID = myWifiConfiguration.SSID;
					}
				}

				if(myWifiConfiguration.BSSID != null && !myWifiConfiguration.BSSID.equalsIgnoreCase("any")) {
					// Search by BSSID
					if(myWifiConfiguration.BSSID.equalsIgnoreCase(scanResult.BSSID)==true) {
				    	if(goalSSID.length()<=0 || goalSSID.equals(scanResult.SSID)) {
				    		break;
				    	}
					}
				} else {
					// no usable BSSID: match by SSID
					if(goalSSID.length()>0 && goalSSID.equals(scanResult.SSID)) {
						break;
					}
				}

				myWifiConfiguration=null;
			}
		}
        
        // A saved match is tried with the profile WifiHelper finds for the scan's security type,
        // then once more through the reconnect helper with a freshly fetched profile.
        if(myWifiConfiguration != null) {
        	String security = WifiHelper.security.getSecurity(scanResult);
        	WifiConfiguration savedConfiguration = WifiHelper.getWifiConfiguration(wm, scanResult, security);
        	if(savedConfiguration != null) {
        		is_connect_ok = WifiHelper.connectConfiguredNetwork(context, wm, savedConfiguration, password, 0);
        		if(!is_connect_ok) {
        			WifiConfiguration retryConfiguration = WifiHelper.getWifiConfiguration(wm, scanResult, security);
        			if(retryConfiguration != null) {
        				is_connect_ok = WifiHelper.reconnectConfiguredNetwork(context, wm, retryConfiguration, password, 0);
        			}
        		}
        	} else {
        		is_connect_ok = false;
        	}
		}
        else 
        {
        	is_connect_ok = false;
		}

        // Without a success so far, tries an open network and then a secured one, capped by the
        // system's count of kept open networks (default 10). A total failure on an even attempt
        // turns Wi-Fi off, and the poll loop below turns it back on.
        if(!is_connect_ok) {
    	    int max_config_networks_no = Settings.Secure.getInt(context.getContentResolver(),"wifi_num_open_networks_kept", 10);

            is_connect_ok = WifiHelper.connectOpenNetwork(context, wm, scanResult, password, max_config_networks_no);
            
            if(!is_connect_ok){
				is_connect_ok = WifiHelper.connectSecuredNetwork(context, wm, scanResult, password, max_config_networks_no);	
				if(!is_connect_ok && cnt_num%2==0){
				    wm.setWifiEnabled(false);
				}
            }
        }

		WifiInfo myWifiInfoMe;

		int unknownSSIDCheckCnt=0;
		int connectedSSIDCheckCnt=0;
		int retryWifiCnt=0;
		
		// stateWaitCntme is the sleep in ms per poll. From the fifth attempt it grows by (cnt_num
		// % 3) x 250, so attempt 5 sleeps 1500 ms and attempt 6 sleeps 1000 ms.
		if(cnt_num>4){
			stateWaitCntme=stateWaitCntme+cnt_num%3*timeoutIncrementTime;
		}
		
		// i counts polls for the log. j is the timeout counter checked against waitCntme and is
		// reset to 0 while the state looks like progress, and k caps those connecting-state resets
		// at 20.
		int i=0;//test for checking time
		int j=0;//test for checking time
		int k=0;//test for checking time
				
		// Ends when Wi-Fi counts as connected, when the supplicant reaches COMPLETED, or when j
		// reaches waitCntme (20 from runSoftApConfig). Inner breaks also end it after more than 20
		// connecting or IP states, 10 scanning states or 5 disconnected states.
		do	{
			try {	
				Thread.sleep(stateWaitCntme);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			i++;
			j++;
			if(!wm.isWifiEnabled()) {
				wm.setWifiEnabled(true);
			}

			myWifiInfoMe = wm.getConnectionInfo();

            if(myWifiInfoMe.getSupplicantState() == SupplicantState.COMPLETED)
            {
                break;
            }
            
			myWifi= mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.DetailedState myWifiState = myWifi.getDetailedState();
			SupplicantState mySupplicantState = wm.getConnectionInfo().getSupplicantState();
			Log.i("RealtexSimpleConfiger","connect AP=== wait"+String.valueOf(i)+" mWifi State: "+myWifiState + " "+mySupplicantState+" "+ WifiInfo.getDetailedStateOf(mySupplicantState));
			//when i change, change the previous State
			if(lastDetailedState!=myWifiState || lastSupplicantState!=mySupplicantState) {
				lastDetailedState=myWifiState;
				lastSupplicantState=mySupplicantState;
			}
											
			// Plain associating states are skipped without touching any counter.
			if ( (mySupplicantState == SupplicantState.ASSOCIATING || mySupplicantState == SupplicantState.ASSOCIATED)
				&& (WifiInfo.getDetailedStateOf(mySupplicantState) == NetworkInfo.DetailedState.CONNECTING)){
				// still associating, nothing to count
			}else{
				// The first two non-scanning polls reset j; from the third one on they no longer
				// do.
				if (!(myWifiState==NetworkInfo.DetailedState.DISCONNECTED && mySupplicantState == SupplicantState.SCANNING 
					&& WifiInfo.getDetailedStateOf(mySupplicantState) == NetworkInfo.DetailedState.SCANNING)) {
					connectedSSIDCheckCnt++;
					if(connectedSSIDCheckCnt<3){
						j=0;
					}
				}

	            if(myWifiState==NetworkInfo.DetailedState.OBTAINING_IPADDR ||
	                mySupplicantState ==SupplicantState.ASSOCIATING ||
	                WifiInfo.getDetailedStateOf(mySupplicantState)==NetworkInfo.DetailedState.OBTAINING_IPADDR ||
	                WifiInfo.getDetailedStateOf(mySupplicantState)==NetworkInfo.DetailedState.CONNECTING)
	            {
					k++;
					if(k>20)
					{
						break;
					}
					j=0;
				}

	            if(mySupplicantState == SupplicantState.SCANNING ||
	               WifiInfo.getDetailedStateOf(mySupplicantState)==NetworkInfo.DetailedState.SCANNING){
	                unknownSSIDCheckCnt++;
	                if(unknownSSIDCheckCnt >= 10)
	                    break;
				}
				
				if(myWifiState==NetworkInfo.DetailedState.DISCONNECTED)
				{
					retryWifiCnt++;
					if(retryWifiCnt>=5){
						break;
					}
				}
			}
            												
			}while(!isWifiConnected(context) && (j<waitCntme));

        // The SSID actually joined decides the result: a mismatch with scanResult clears
        // is_connect_ok, but a COMPLETED supplicant on the right SSID is still accepted below.
        if(wm.getConnectionInfo().getSSID() != null){
            String assocSSID = wm.getConnectionInfo().getSSID();
            if(assocSSID.indexOf("\"")==0) {
                assocSSID = assocSSID.substring(1, assocSSID.length()-1);
            }
            goalSSID = assocSSID;

            if(!scanResult.SSID.equals(goalSSID))
                is_connect_ok=false;
        }

		myWifi= mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(is_connect_ok && myWifi.isConnected())	
		{
			Log.d("RealtexSimpleConfiger","SSID is "+ goalSSID+" connection spend("+i+")s");
			return true;
		} else if(myWifiInfoMe.getSupplicantState()==SupplicantState.COMPLETED && scanResult.SSID.equals(goalSSID)) {
			Log.d("RealtexSimpleConfiger","SSID is "+ goalSSID+" connection spend("+i+")s !!");
			return true;
		} else {
			Log.w("RealtexSimpleConfiger","Connected OK? :"+is_connect_ok+"; is Wifi connected? "+myWifi.isConnected()+" SSID is "+ goalSSID+" Connection spend("+i+")s");
			return false;
		}
	}
	
	private boolean isWifiConnected(Context context) {
		boolean ret=false;
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Falls back to the supplicant state, and COMPLETED can be reported before DHCP has given
		// an address, so callers may see true without an IP.
		NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(info.isConnected())	ret=true;
		
		if(ret==false){
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = wm.getConnectionInfo();
			SupplicantState myState=myWifiInfo.getSupplicantState();
			
			if(myState == SupplicantState.COMPLETED){
                ret=true;
			}
        }
		
		return ret;		
	}
		
	// formats an IPv4 address stored low byte first
	private String intToIp(int i) {
	    return    ( i & 0xFF) + "." +
	        ((i >> 8 ) & 0xFF) + "." +
	        ((i >> 16 ) & 0xFF) + "." +
	        (i >> 24 & 0xFF)  ;
	}
	
	/**
	 * Get Access Point BSSID which device currently associated.
	 * 
	 * @param context
	 *            The context.
	 * @return The BSSID else null if there is no current associated network.
	 */
	public static String getCurrentWifiBSSID(Context context) {
		// Static, so it can be used without an instance and without initRealtek.
		WifiManager wm  = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		return wm.getConnectionInfo().getBSSID();
	}
	
	/**
	 * Check whether string is all ASCII or not.
	 * 
	 * @param str
	 *            The string which must be check.
	 * @return true This string is all ASCII else this string has UNICODE.
	 */
	public static boolean isAllASCII(String str){
		// Accepts only printable ASCII: control characters below 0x20, tab and newline included,
		// make it false, and an empty string gives true.
		int i =0;
		boolean isAllASCII = true;
		for(i=0;i<str.length();i++){
			char tmp = str.charAt(i);
			if(tmp > 0x7F || tmp < 0x20){
				isAllASCII = false;
				break;
			}
		}
		return isAllASCII;    
	}
	
	private boolean isValidDeviceResponse(String response) {
		String patternStr = "^I'm KR-[A-Za-z0-9]+,[A-Za-z0-9]+,[\\w]+:((\\d+\\.){3}(\\d+)|[A-Za-z0-9|-]+),[\\w]+:[0-9a-zA-Z|-]+[\\s]+";
		return Pattern.compile(patternStr).matcher(response).matches();
	}

	/**
	 * 分析返回的字符串
	 * @param data
	 * @return
	 */
	private DeviceInfo parseDeviceResponse(String data){
		
		String [] msgArray=data.split(",");
		DeviceInfo deviceInfo=new DeviceInfo();

		deviceInfo.setName(msgArray[0].substring(4));

		deviceInfo.setAppId(msgArray[0].substring(4));

		int type=Integer.parseInt(msgArray[1], 16);
		deviceInfo.setType(type);

		if (type==2){
			deviceInfo.setExtra(msgArray[2].split(":")[1]);
		}else
			deviceInfo.setIp(msgArray[2].split(":")[1]);

		// The MAC value is cut at CR LF, so the reply must end with that pair; the example gives
		// AABBCC.
		String mac=msgArray[3].split(":")[1];
		deviceInfo.setMac(mac.substring(0,mac.indexOf("\r\n")));
		return deviceInfo;
	}

	/**
	 * Socket setup and send results are ignored; onReceive is the only socket callback that acts.
	 */
	@Override
	public void onInitSocket(boolean success) {}

	@Override
	public void onSendResult(boolean success) {}
		
}
