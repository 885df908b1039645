/*
 * Describes a frame that is cut into slices: a sequence number, the frame and slice sizes in
 * pixels, and a list of slice entries. It is either filled through setters or built from an
 * InternalContentFrameMetadata, whose map from cell id to file name becomes ContentSliceInfo
 * entries. Each file name is the key under which ContentFrame stores that slice's bytes.
 */
package com.valvirex.android.activity.call.view.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ContentFrameMetadata implements Serializable {

    private static final long serialVersionUID = -2891929702959990009L;

    /**
     * 帧顺序号
     */
    private long seq;

    /**
     * 帧宽度（像素）
     */
    private int width;

    /**
     * 帧高度（像素）
     */
    private int height;

    /**
     * 切片宽度（像素）
     */
    private int sliceWidth;

    /**
     * 切片高度（像素）
     */
    private int sliceHeight;

    /**
     * Null after the no-argument constructor until setSlices is called; the getter hands out this
     * same list, so callers that change it change this metadata.
     */
    private ArrayList<ContentSliceInfo> slices;
    
    
    public ContentFrameMetadata() {   
        
    }
    
    /**
     * Scalar fields are copied as they are and the slice map is walked once, making one entry per
     * mapping in the source map's iteration order. For example, {3="a", 7="b"} gives two entries:
     * cell 3 with file a and cell 7 with file b. Both destMetaData and its slice map must not be
     * null.
     */
    public ContentFrameMetadata(InternalContentFrameMetadata destMetaData) {
        seq = destMetaData.getSeq();
        width = destMetaData.getWidth();
        height = destMetaData.getHeight();
        sliceWidth = destMetaData.getSliceWidth();
        sliceHeight = destMetaData.getSliceHeight();
        // A new list, so later changes to the source map do not reach this object.
        slices = new ArrayList<ContentSliceInfo>();
        Iterator<Map.Entry<Integer, String>> iter = destMetaData.getSlices().entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Integer, String> entry = iter.next();
            Integer key = entry.getKey();
            String val = entry.getValue();
            ContentSliceInfo slice = new ContentSliceInfo();
            slice.setCellId(key);
            slice.setFileName(val);
            slices.add(slice);
        }
    }
    
    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSliceWidth() {
        return sliceWidth;
    }

    public void setSliceWidth(int sliceWidth) {
        this.sliceWidth = sliceWidth;
    }

    public int getSliceHeight() {
        return sliceHeight;
    }

    public void setSliceHeight(int sliceHeight) {
        this.sliceHeight = sliceHeight;
    }

    public ArrayList<ContentSliceInfo> getSlices() {
        return slices;
    }

    public void setSlices(ArrayList<ContentSliceInfo> slices) {
        this.slices = slices;
    }

    @Override
    public String toString() {
        return "ContentFrameMetadata [seq=" + seq + ", width=" + width + ", height=" + height
                + ", sliceWidth=" + sliceWidth + ", sliceHeight=" + sliceHeight + ", slices="
                + slices + "]";
    }
    

}
