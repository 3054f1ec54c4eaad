/*
 * Handles each location update from the AMap location client for the main activity. On a
 * successful fix it builds a text report of type, coordinates, accuracy, provider, speed, bearing,
 * satellites and address fields, and writes latitude, longitude and address into
 * AppContext.deviceInfo. On failure it reports the error code, info and detail instead. Either way
 * it then appends a quality report from getLocationQualityReport, using the activity's
 * getGpsMessage to turn the GPS status into text. A null location is only logged.
 */
package com.evranix.poll.view;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.evranix.poll.common.AppContext;
import app.net.Logger;

class LocationReportListener implements AMapLocationListener {


    final MainActivity activity;

    LocationReportListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onLocationChanged(final AMapLocation loc) {
        if (null != loc) {
            StringBuffer sb = new StringBuffer();

            // Any error code other than LOCATION_SUCCESS takes the failure branch, even though a
            // location object was delivered.
            if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                sb.append("定位成功" + "\n");
                sb.append("定位类型: " + loc.getLocationType() + "\n");
                sb.append("经    度    : " + loc.getLongitude() + "\n");
                sb.append("纬    度    : " + loc.getLatitude() + "\n");
                sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                sb.append("提供者    : " + loc.getProvider() + "\n");

                //获取速度和角度信息
                sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + loc.getBearing() + "\n");
                //获取当前提供定位服务的卫星个数
                sb.append("星    数    : " + loc.getSatellites() + "\n");
                sb.append("国    家    : " + loc.getCountry() + "\n");
                sb.append("省            : " + loc.getProvince() + "\n");
                sb.append("市            : " + loc.getCity() + "\n");
                sb.append("城市编码 : " + loc.getCityCode() + "\n");
                sb.append("区            : " + loc.getDistrict() + "\n");
                sb.append("区域 码   : " + loc.getAdCode() + "\n");
                sb.append("地    址    : " + loc.getAddress() + "\n");
                sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                // deviceInfo is written only on success, so after a failed fix it keeps whatever
                // latitude, longitude and address it held before.
                AppContext.deviceInfo.setLat(loc.getLatitude());
                AppContext.deviceInfo.setLng(loc.getLongitude());
                AppContext.deviceInfo.setAddress(loc.getAddress());
            } else {
                //定位失败
                sb.append("定位失败" + "\n");
                sb.append("错误码:" + loc.getErrorCode() + "\n");
                sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                sb.append("错误描述:" + loc.getLocationDetail() + "\n");
            }
            // Appended in both branches, since loc is known to be non-null here.
            sb.append("***定位质量报告***").append("\n");
            sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");

            // getGpsMessage receives the raw GPS status code from the quality report and supplies
            // the text placed after the label.
            sb.append("* GPS状态：").append(activity.getGpsMessage(loc.getLocationQualityReport().getGPSStatus())).append("\n");
            sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
            sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
            sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
            sb.append("****************").append("\n");
        } else {
            Logger.log("applog", "定位失败");
        }
    }

}
