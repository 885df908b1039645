/*
 * Describes one push-message event as a standalone bean, not a BaseContent subclass. It holds the
 * service type, message id and type, action, device id, device type, push channel and token, each
 * set through a setter.
 */
package com.valvirex.android.business.po.report;

public class PushReportEvent {

    private String serviceType;
    private String msgId;
    private String msgType;
    private String action;
    private long timestamp;
    //设备id
    private long device_id;

    private String deviceType;
    //推送通道
    private String collection;
    private String token;



    /**
     * The camel-case setter writes the snake-case field device_id, which getDeviceId reads back.
     */
    public void setDeviceId(long device_id) {
        this.device_id = device_id;
    }

    //推送通道
    public void setCollection(String collection){
        this.collection = collection;
    }

    public String getCollection(){
        return this.collection;
    }

    //手机类型
    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }

    public String getDeviceType(){
        return this.deviceType;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void setServiceType(String serviceType){
        this.serviceType = serviceType;
    }

    public void setMsgId(String msgId){
        this.msgId = msgId;
    }

    public void setMsgType(String msgType){
        this.msgType = msgType;
    }

    public void setAction(String action){
        this.action = action;
    }

    public long getDeviceId(){
        return this.device_id;
    }

    public String getToken(){
        return this.token;
    }

    public String getServiceType(){
        return this.serviceType;
    }

    public String getAction(){
        return this.action;
    }

    /**
     * Returns the clock at each call instead of the timestamp field, so two calls on the same
     * event can return different values.
     */
    public long getTimestamp(){
        return System.currentTimeMillis();
    }


}
