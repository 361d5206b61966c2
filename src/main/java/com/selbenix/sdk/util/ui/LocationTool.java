/*
 * Keeps the device's most recent position in one field. The constructor registers a listener with
 * the system location service and seeds the field from the last cached fix, and the listener
 * replaces the field as updates arrive. Callers poll getLocation, which can return null until a
 * fix exists or after a provider is disabled, and call closeLocation to stop updates. A static
 * helper sends GPS coordinates to a remote conversion service over a raw HTTP socket and decodes
 * the two Base64 values in its reply.
 */
package com.selbenix.sdk.util.ui;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import android.util.Base64;

public class LocationTool {
	/**
	 * Written by the constructor and by the listener callbacks; null means there is no usable fix
	 * yet.
	 */
	private Location mLocation;
	private LocationManager mLocationManager;

	public Location getLocation() {
		return mLocation;
	}

	/**
	 * 构造函数
	 */
	public LocationTool(Context context) {
		// 第一步、创建位置管理器
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Each request asks for updates every 1000 ms with no minimum distance. GPS is preferred,
		// and the network provider is added only when GPS has no cached fix, so both providers may
		// feed the listener at once. mLocationListener is a field initializer, so it already
		// exists when these calls run.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
					mLocationListener);

			mLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (mLocation == null) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
						mLocationListener);

				mLocation = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} else {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					mLocationListener);

			mLocation = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	@SuppressWarnings("unused")
	private String getProvider() {
		// 构建位置查询条件
		Criteria criteria = new Criteria();
		// 查询精度：高
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否查询海拨：否
		criteria.setAltitudeRequired(false);
		// 是否查询方位角 : 否
		criteria.setBearingRequired(false);
		// 是否允许付费：是
		criteria.setCostAllowed(true);
		// 电量要求：低
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// 返回最合适的符合条件的provider，第2个参数为true说明只返回当前可用的provider
		return mLocationManager.getBestProvider(criteria, true);
	}

	/**
	 * 销毁定位服务
	 */
	public void closeLocation() {
		// After this the manager reference is null, so a second call does nothing, and tracking
		// again needs a new LocationTool.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
	}
	
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			// Takes the newly enabled provider's cached fix, and keeps the current one when that
			// provider has none.
			Location t = mLocationManager.getLastKnownLocation(provider);
			if (t != null) {
				mLocation = t;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Clears the fix whichever provider was disabled, even if the other provider is still
			// delivering updates.
			mLocation = null;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mLocation = location;
			}
		}
	};
	
	
/**
 * Returns "x,y" built from the decoded reply. It returns null when the connection fails, when the
 * reply lacks the callback marker or an "x" field, or when parsing throws. GPSX and GPSY go into
 * the request line as given, so they must contain no spaces or line breaks.
 */
public static String changgeXY(String GPSX, String GPSY) {
        
        try {
        	
    		String result = "";
    		String xylinshi = "";
			Socket socket = new Socket("api.map.baidu.com", 80);
			try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")); 
			OutputStream out = socket.getOutputStream();  
			      
			StringBuffer sb = new StringBuffer(100);  
			          
			sb.append("GET /ag/coord/convert?from=0&to=4");//0:GPS设备获取的角度坐标；4:bd09ll(百度经纬度坐标)   
			sb.append("&x="+GPSX);  
			sb.append("&y="+GPSY);  
			sb.append("&callback=BMap.Convertor.cbk_3976 HTTP/1.1\r\n");  
			sb.append("User-Agent: ");  
			sb.append("Java").append("/");  
			sb.append("1.6.0_20").append("\r\n");  
			sb.append("Host: api.map.baidu.com:80\r\n");  
			sb.append("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");  
			// The Connection: Close header makes the server end the stream after replying, which
			// lets the readLine loop below reach null and stop.
			sb.append("Connection: Close");  
			sb.append("\r\n\r\n");  
			          
			out.write(sb.toString().getBytes());  
			          
			String linshi = "";  
			          
			// Lines are joined without separators, so the headers and the body become one string.
			while((linshi = in.readLine()) != null)  {  
				xylinshi = xylinshi + linshi;  
			}
			int begin = xylinshi.indexOf("cbk_3976");  
			int end = xylinshi.lastIndexOf("}");  
			          
			if(begin != -1 && end != -1) {  
				if(!xylinshi.contains("\"x\":\""))  {  
					System.out.println("gps坐标无效！！");  
				}  
				else {  
			        
					// The slice runs from the callback name up to just before the last '}'. For a
					// slice such as cbk_3976({"error":0,"x":"AAA","y":"BBB", the comma split puts
					// "x":"AAA" at index 1 and "y":"BBB" at index 2. Splitting each on ':' and
					// dropping the quotes leaves AAA and BBB.
					xylinshi = xylinshi.substring(begin, end);  
					String[] resultlist = xylinshi.split(",");  
					String xstr = resultlist[1].split(":")[1].replace("\"", "");  
					String ystr = resultlist[2].split(":")[1].replace("\"", "");  
					// decode returns null for text that is not Base64. new String(null) then
					// throws, and the outer catch turns that into a null result.
					result = new String(decode(xstr))+","+new String(decode(ystr));
					return result;
				}  
			 }
			           
			else {  
			        
				System.out.println("gps坐标无效！！");  
			}
			
			
			out.close();
			in.close();
			
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }

	private static byte[] decode(String base64code) {
        byte[] buffer = null;
        try {
            buffer = Base64.decode(base64code, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return buffer;
    }
}
