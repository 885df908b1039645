/*
 * Records which kinds of data have finished loading as a set of int type codes: setLoaded marks a
 * type, getLoaded checks it and reset clears all marks, each under the instance lock.
 */
package com.valvirex.android.rest.model;

import java.util.HashSet;
import java.util.Set;

/**
 *用于记录各类数据加载是否完成
 */
public class DataLoadedRecorder {

    //联系人家庭成员
    public static final int CONTACT_LIST = 1;
    //nemo列表
    public static final int DEVICE_LIST = 2;
    //动态
    public static final int RECORDING_FILES = 3;
    //亲情相册
    public static final int ALBUM_FANMILY = 4;

    private Set<Integer> loadedDataList = new HashSet<>();

    /**
     * Marking a type twice has no further effect; any int is accepted, not only the four codes
     * above.
     */
    public synchronized void setLoaded(int type){
        loadedDataList.add(type);
    }

    public synchronized void reset(){
        this.loadedDataList.clear();
    }
    public synchronized boolean getLoaded(int type){
        return loadedDataList.contains(type);
    }


}
