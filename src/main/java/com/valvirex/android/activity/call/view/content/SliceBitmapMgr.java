/*
 * Keeps a grid of per-slice bitmaps that together form one image and fills it from successive
 * ContentFrame objects. update compares the frame's width, height and slice size with the current
 * ones and rebuilds an empty grid when any of them differ. It then decodes each listed slice into
 * its cell, reusing the cell's bitmap when the size matches. Cells keep their bitmaps across
 * updates, and checkValid reports whether every cell has been filled.
 */
package com.valvirex.android.activity.call.view.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * content实现原理：分割成子图片，以二维数组存取，刷新时重绘。画出的图片分割成的子图片，可接收的切割图片有缺失。
 */
public class SliceBitmapMgr {

    private static final Logger LOGGER = Logger.getLogger(SliceBitmapMgr.class.getSimpleName());

    private int mRow = 0;
    private int mColumn = 0;

    private int mWidth = 0;
    private int mHeight = 0;

    private int mSliceWidth = 0;
    private int mSliceHeight = 0;

    /**
     * A rectangular mRow by mColumn array; it is null before the first valid geometry, after a
     * failed update, and whenever the geometry is invalid.
     */
    private Bitmap[][] mMatrix = null;

    public Bitmap[][] getmMatrix() {
        return mMatrix;
    }

    public int getmSliceWidth() {
        return mSliceWidth;
    }

    public int getmSliceHeight() {
        return mSliceHeight;
    }

    public int getmColumn() {
        return mColumn;
    }

    public int getmRow() {
        return mRow;
    }

    /**
     * Stops and returns false at the first bad slice: an index outside the grid, a missing file
     * name or data, undecodable bytes, or an image larger than the slice size. Slices handled
     * before that point stay in the grid. Slices are visited in HashMap key order, not by slice
     * number.
     */
    public boolean update(ContentFrame newFrame) {

        boolean result = true;
        if (mWidth != newFrame.getMetadata().getWidth() || mHeight != newFrame.getMetadata().getHeight()
                || mSliceWidth != newFrame.getMetadata().getSliceWidth()
                || mSliceHeight != newFrame.getMetadata().getSliceHeight()) {
            reinit(newFrame);
        }


        ByteArrayInputStream inputStream = null;
        try {
            Iterator<Integer> iterator = newFrame.getMetadata().getSlices().keySet().iterator();
            while (iterator.hasNext()) {
                Integer slice = iterator.next();
                // The product is taken as long so a large grid cannot overflow int here. A null
                // grid also fails this check, since reinit leaves it null for invalid geometry.
                if (null == mMatrix || null == slice || slice < 0 || slice >= (long) mRow * mColumn) {
                    result = false;
                    break;
                }
                String keyImage = newFrame.getMetadata().getSlices().get(slice);
                if (null == keyImage) {
                    result = false;
                    break;
                }

                byte[] array = newFrame.getData().get(keyImage);
                if (null == array) {
                    result = false;
                    break;
                }

                // Slices map row-major. With width 1000 and slice width 256 there are (1000 + 255)
                // / 256 = 4 columns, so slice 5 lands in row 1, column 1.
                int row = slice / mColumn;
                int column = slice % mColumn;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;//只取得图片尺寸
                inputStream = new ByteArrayInputStream(array);
                BitmapFactory.decodeStream(inputStream, null, options);
                // A slice may be smaller than the slice size, as the last one in a row or column
                // can be, but never larger.
                if (options.outWidth <= 0 || options.outHeight <= 0
                        || options.outWidth > mSliceWidth || options.outHeight > mSliceHeight) {
                    result = false;
                    break;
                }

                // A bitmap of exactly the decoded size is prepared so the second decode writes
                // into it through inBitmap instead of allocating. An old bitmap of a different
                // size is recycled first.
                if (null == mMatrix[row][column]) {
                    mMatrix[row][column] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                } else if (mMatrix[row][column].getWidth() != options.outWidth
                        || mMatrix[row][column].getHeight() != options.outHeight) {
                    mMatrix[row][column].recycle();
                    mMatrix[row][column] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                }
                // The bounds pass consumed the first stream, so the real decode needs a fresh
                // stream over the same bytes.
                inputStream = new ByteArrayInputStream(array);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inBitmap = mMatrix[row][column];
                opts.inMutable = true;
                opts.inSampleSize = 1;
                mMatrix[row][column] = BitmapFactory.decodeStream(inputStream, null, opts);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            recycleBitmap();
            // Zeroing mWidth makes the next update see a geometry change and call reinit, which
            // rebuilds the grid that recycleBitmap just cleared.
            mWidth = 0;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return result;
    }

    public boolean checkValid() {

        if (mRow <= 0 || mColumn <= 0 || mWidth <= 0 || mHeight <= 0 || mSliceHeight <= 0 || mSliceWidth <= 0) {
            LOGGER.warning("checkValid false row " + mRow + " mColumn " + mColumn + " mWidth " + mWidth + " mHeight " + mHeight
                    + " mSliceHeight " + mSliceHeight + " mSliceWidth " + mSliceWidth);
            return false;
        }

        if (null == mMatrix) {
            LOGGER.warning("checkValid false mMatrix is null");
            return false;
        }

        for (int row = 0; row < mRow; ++row) {
            for (int column = 0; column < mColumn; ++column) {
                if (null == mMatrix[row][column]) {
                    LOGGER.warning("checkValid false mMatrix[" + row + "][" + column + "]  is null");
                    return false;
                }
            }
        }

        return true;
    }

    private void recycleBitmap() {

        if (null != mMatrix) {
            for (int row = 0; row < mRow; ++row) {
                for (int column = 0; column < mColumn; ++column) {
                    if (null != mMatrix[row][column]) {
                        mMatrix[row][column].recycle();
                    }
                }
            }
        }
        // While the grid is null, update fails on its first slice until reinit builds a new grid.
        mMatrix = null;
    }

    /**
     * Sizes the grid by ceiling division; for example, height 600 with slice height 256 gives (600
     * + 255) / 256 = 3 rows. The new geometry is stored even when it is invalid. A later frame
     * with the same geometry therefore skips reinit, and update keeps returning false.
     */
    private void reinit(ContentFrame newFrame) {

        recycleBitmap();

        mWidth = newFrame.getMetadata().getWidth();
        mHeight = newFrame.getMetadata().getHeight();
        mSliceWidth = newFrame.getMetadata().getSliceWidth();
        mSliceHeight = newFrame.getMetadata().getSliceHeight();

        if (0 != mSliceWidth) {
            mColumn = (mWidth + mSliceWidth - 1) / mSliceWidth;
        } else {
            mColumn = 0;
        }
        if (0 != mSliceHeight) {
            mRow = (mHeight + mSliceHeight - 1) / mSliceHeight;
        } else {
            mRow = 0;
        }

        if (mRow <= 0 || mColumn <= 0 || mWidth <= 0 || mHeight <= 0 || mSliceHeight <= 0 || mSliceWidth <= 0) {
            return;
        }

        int[] dimens = new int[] { mRow, mColumn };
        mMatrix = (Bitmap[][]) Array.newInstance(Bitmap.class, dimens);
    }

    private void dumpContent(ContentFrame newFrame) {

        Iterator<Integer> iterator = newFrame.getMetadata().getSlices().keySet().iterator();
        while (iterator.hasNext()) {
            Integer slice = iterator.next();
            String keyImage = newFrame.getMetadata().getSlices().get(slice);
            byte[] array = newFrame.getData().get(keyImage);
            dumpJpg(array, array.length, keyImage);
        }
    }

    /**
     * Appends the data to a file in external storage named after the slice's attachment, so
     * repeated dumps under the same name grow the file. Every error is ignored.
     */
    private void dumpJpg(byte[] data, int dataLen, String keyImage) {

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(Environment.getExternalStorageDirectory().getPath() + "/" + keyImage, "rw");
            randomAccessFile.seek(randomAccessFile.length());
            randomAccessFile.write(data, 0, dataLen);
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
