package com.valvirex.android.activity.call.view.content;

import java.io.Serializable;

/**
 * One slice of a content frame: its position among the frame's cells and the name of the file
 * that holds its bytes.
 */
public class ContentSliceInfo implements Serializable {

    private static final long serialVersionUID = 4123386511096212171L;

    private int cellId;

    private String fileName;

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "ContentSliceInfo [cellId=" + cellId + ", fileName=" + fileName + "]";
    }
}
