/*
 * Carries one frame as metadata describing its slices plus a map from slice file name to that
 * slice's bytes. checkValid checks that every file name listed in the metadata has bytes in data.
 * The copy constructor builds new metadata and a shallow copy of the map.
 */
package com.valvirex.android.activity.call.view.content;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class ContentFrame implements Serializable, Cloneable {
	private static final long serialVersionUID = 2901564874409054563L;

	private InternalContentFrameMetadata metadata;
	
	private HashMap<String, byte[]> data;

	
	public ContentFrame() {
	    super();
	}
	
	/**
	 * HashMap.clone is shallow: the new frame has its own map but shares the byte arrays with the
	 * source. The source's data must not be null.
	 */
	public ContentFrame(ContentFrame destFrame) {
	    metadata = new InternalContentFrameMetadata(destFrame.getMetadata());
	    data = (HashMap<String, byte[]>) destFrame.getData().clone();
	}
    
    public InternalContentFrameMetadata getMetadata() {
        return metadata;
    }
    public void setMetadata(InternalContentFrameMetadata metadata) {
        this.metadata = metadata;
    }
    public HashMap<String, byte[]> getData() {
        return data;
    }
    public void setData(HashMap<String, byte[]> data) {
        this.data = data;
    }

    /**
     * Only the slice values (file names) are looked up and the keys are ignored, so an empty slice
     * map returns true. data is read without a null check, so it must be set whenever any slice
     * exists.
     */
    public boolean checkValid() {
        if (metadata == null || metadata.getSlices() == null) {
            return false;
        }
        Collection<String> file = metadata.getSlices().values();

        for(String filname : file) {
            if (data.get(filname) == null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "ContentFrame [metadata=" + metadata + ", data=" + data + "]";
    }

    /**
     * Object.clone copies only the fields, so the clone shares both the metadata object and the
     * data map with this frame.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
