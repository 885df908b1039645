/*
 * Records one report event as an id, a collection name and a ReportContent that holds the module,
 * content, details, time and device. The getters and setters for those five fields forward to the
 * ReportContent. toString joins device, time, collection, module, content and details into one
 * semicolon-separated line and leaves out the id. getFormatTime gives the current time as text.
 * The event crosses processes as one Java-serialized object.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * report event object
 */
public class ReportEvent implements Parcelable,Serializable {

    private static final long serialVersionUID = -3102179770388270472L;

    public final static String EVENT_ASSERT = "AssertEvent";
    public final static String EVENT_LOGIN = "LoginEvent";
    public final static String EVENT_ALARM = "AlarmEvent";
    public final static String EVENT_OTHER = "OtherEvent";
    public final static String EVENT_CALL = "CallEvent";
    public final static String EVENT_USER_COMPLAIN = "UserComplainEvent";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * SimpleDateFormat is not thread-safe, so getFormatTime locks this shared instance while
     * formatting; Locale.US keeps the digits and formatting the same on every device locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT,Locale.US);

    private static final String FORMAT_TEMPLATE="%s;%s;%s;%s;%s;%s";

    public static String getFormatTime(){
        synchronized (dateFormat) {
            // Produces year-month-day, 24-hour time and milliseconds, separated as in DATE_FORMAT.
            return  dateFormat.format(new Date());
        }
    }

    private int id;
    private String collection;
    /**
     * Created together with the event, so the forwarding getters and setters can call into it
     * without a null check; writeToParcel serializes it along with the event.
     */
    private ReportContent content = new ReportContent();

    public String getModule() {
        return content.getModule();
    }

    public void setModule(String module) {
        this.content.setModule(module);
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content.getContent();
    }

    public void setContent(String content) {
        this.content.setContent(content);
    }

    public String getDetails() {
        return content.getDetails();
    }

    public void setDetails(String details) {
        this.content.setDetails(details);
    }

    public String getTime() {
        return content.getTime();
    }

    public void setTime(String time) {
        this.content.setTime(time);
    }

    public String getDevice() {
        return content.getDevice();
    }

    public void setDevice(String device) {
        this.content.setDevice(device);
    }

    @Override
    public String toString() {
        // Null fields print as "null", and a semicolon inside any field shifts the columns for
        // code that splits this line on ";".
        return String.format(Locale.US,FORMAT_TEMPLATE,
                content.getDevice(),
                content.getTime(),
                collection,
                content.getModule(),
                content.getContent(),
                content.getDetails()
                );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The static dateFormat is not part of the serialized state; only id, collection and
        // content travel.
        dest.writeSerializable(this);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportEvent> CREATOR = new Creator<ReportEvent>() {
        @Override
        public ReportEvent createFromParcel(Parcel source) {
            return (ReportEvent) source.readSerializable();
        }

        @Override
        public ReportEvent[] newArray(int size) {
            return new ReportEvent[size];
        }
    };
}
