/*
 * Gets one location fix from the Baidu location SDK and shares it. start creates the
 * LocationClient on its first call, registering MyLocationListener, and then starts the client. On
 * each callback the listener logs the fix. A usable fix replaces the static bdLocation, is saved
 * to LocationPreference and is broadcast through the AIDL service of the stored activity, and the
 * client is then stopped.
 */
package com.valvirex.android.business;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.utils.CommonUtils2;

import app.service.IServiceAIDL;

import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.base.BaseFragmentActivity;
import com.valvirex.android.preferences.LocationPreference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BaiduLocationManager {

    /**
     * The single instance is created eagerly, and the private constructor keeps it the only one.
     */
    private static BaiduLocationManager instance = new BaiduLocationManager();

    /**
     * Starts as an empty BDLocation and is replaced only by a non-null fix, so getBdLocation never
     * returns null.
     */
    private static BDLocation bdLocation = new BDLocation();

    /**
     * Holds the context from the first start call only, since initLocation runs once;
     * broadcastLocation uses it only when it is a BaseActivity or BaseFragmentActivity.
     */
    private Context mContext;

    public static BaiduLocationManager instance() {
        return instance;
    }

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    private LocationPreference appLocationPreference;


    private BaiduLocationManager(){}

    /**
     * Runs only while mLocationClient is null, and it sets that field, so later start calls reuse
     * this client and this context.
     */
    private void initLocation(Context context) {

        if (appLocationPreference == null) {
            appLocationPreference = new LocationPreference(context);
        }

        mContext = context;

        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // A scan span of 0 is set, and the listener stops the client after each handled callback
        // in any case.
        int span=0;
        option.setScanSpan(span);

        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIsNeedAltitude(true);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        // Without a location permission, setLocOption is never called and none of the options
        // above are applied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationClient.setLocOption(option);
        }
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        @Instrumented
        public void onReceiveLocation(BDLocation location) {
            VdsAgent.onReceiveLocation(this, location);
            // A null callback returns before stop(), so the client keeps running.
            if (location == null)
                return ;
            // The log line holds time, location type, latitude, longitude, radius and address,
            // separated by "; ".
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("; ");
            sb.append(location.getLocType());
            sb.append("; ");
            sb.append(location.getLatitude());
            sb.append("; ");
            sb.append(location.getLongitude());
            sb.append("; ");
            sb.append(location.getRadius());
            sb.append("; ");
            sb.append(location.getAddrStr());
            L.i("BDLocation", sb.toString());

            // A fix whose longitude equals Double.MIN_VALUE is neither stored nor broadcast, but the
            // client is still stopped below.
            if (location.getLongitude() != Double.MIN_VALUE) {
                //保存全局的位置
                bdLocation = location;
                appLocationPreference.saveLocation(CommonUtils2.toDoubleOrDefault(location.getLongitude(),0.0),
                    CommonUtils2.toDoubleOrDefault(location.getLatitude(),0.0),
                    location.getCountryCode(),
                    location.getCountry(),
                    location.getProvince(),
                    location.getCityCode(),
                    location.getCity());
                broadcastLocation();// 定位完成通知其他模块
            }
            stop(); // 定位一次后,就关闭停止定位
        }
    }


    /**
     * 开始定位
     */
    public void start(Context context) {
        // Once the client exists, the context argument is ignored and start only restarts the
        // existing client.
        if (mLocationClient == null) {
            initLocation(context);
        }
        if (mLocationClient != null) {
            L.i("mLocationClient.start()");
            mLocationClient.start();
        }
    }

    /**
     * stop位置
     */
    public void stop(){
        // Does nothing before the first start call.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 将定位到的位置通过AIDL广播出去
     */
    private void broadcastLocation() {
        // With no stored context, a context of another type, or a service that is not ready yet,
        // the fix stays saved but is not broadcast.
        if (mContext == null) {
            return;
        }
        IServiceAIDL service = null;
        if (mContext instanceof BaseActivity) {
            service = ((BaseActivity) mContext).getAIDLService();
        } else if (mContext instanceof BaseFragmentActivity) {
            service = ((BaseFragmentActivity) mContext).getAIDLService();
        }
        if (service != null) { // service init finished
            try {
                service.broadcastLocation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
