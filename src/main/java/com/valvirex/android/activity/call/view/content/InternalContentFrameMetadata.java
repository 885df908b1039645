/*
 * Holds one frame's geometry and its slice map. The map is keyed by slice position in row-major
 * order, and each value is the attachment file name under which that slice's bytes sit in the
 * frame's data map. Besides the bean accessors, an instance can be copied from another one or
 * built from the list-based ContentFrameMetadata.
 */
package com.valvirex.android.activity.call.view.content;

import java.util.HashMap;

/**
 * Describes the structure of the blob, its dimensions and slices
 *
 */
public class InternalContentFrameMetadata {

    /**
     * sequence number of the frame
     */
    private long seq;
    /**
     * image width
     */
    private int width;
    /**
     * image height
     */
    private int height;
    /**
     * one (usually except last one in row) cell width
     */
    private int sliceWidth;
    /**
     * one (usually except last one in column) cell height
     */
    private int sliceHeight;
    /**
     * indicate each slice's position with key (amongst all slices) and attachment's filename
     */
    private HashMap<Integer, String> slices;

    public InternalContentFrameMetadata() {
    }

    /**
     * Copies the fields and clones the map. Its keys and values are Integer and String, which
     * cannot change, so the copy's map is independent of the source's. The source must have a
     * non-null slices map.
     */
    public InternalContentFrameMetadata(InternalContentFrameMetadata metadata) {
        seq = metadata.getSeq();
        width = metadata.getWidth();
        height = metadata.getHeight();
        sliceWidth = metadata.getSliceWidth();
        sliceHeight = metadata.getSliceHeight();
        slices = (HashMap<Integer, String>) metadata.getSlices().clone();
    }

    /**
     * Turns the slice list into a map keyed by cell id; if two entries share a cell id, the later
     * file name replaces the earlier one.
     */
    public InternalContentFrameMetadata(ContentFrameMetadata metadata){
        this.seq = metadata.getSeq();
        this.width = metadata.getWidth();
        this.height = metadata.getHeight();
        this.sliceWidth = metadata.getSliceWidth();
        this.sliceHeight = metadata.getSliceHeight();

        this.slices = new HashMap<>(metadata.getSlices().size());
        for (ContentSliceInfo contentSliceInfo: metadata.getSlices()){
            this.slices.put(contentSliceInfo.getCellId(), contentSliceInfo.getFileName());
        }
    }

    public long getSeq() {
        return this.seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSliceWidth() {
        return this.sliceWidth;
    }

    public void setSliceWidth(int sliceWidth) {
        this.sliceWidth = sliceWidth;
    }

    public int getSliceHeight() {
        return this.sliceHeight;
    }

    public void setSliceHeight(int sliceHeight) {
        this.sliceHeight = sliceHeight;
    }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public HashMap<Integer, String> getSlices() {
        return this.slices;
    }

    public void setSlices(HashMap<Integer, String> slices) {
        this.slices = slices;
    }

    @Override
    public String toString() {
        return "InternalContentFrameMetadata [seq=" + this.seq + ", width=" + this.width + ", height=" + this.height + ", sliceWidth=" + this.sliceWidth
                + ", sliceHeight=" + this.sliceHeight + ", slices=" + this.slices + "]";
    }
}
