/*
 * Writes a SparseArray of Parcelables into a Parcel and reads it back, and maps booleans to and
 * from ints. The writer emits a count followed by key and value pairs, and the reader must consume
 * them in the same order.
 */
package android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class ParcelUtils {

    public static final int VALUE_FALSE = 0;

    public static final int VALUE_TRUE = 1;

    private ParcelUtils() {
    }

    /**
     * 序列化一个SparseArray。    
     *
     * @param out 保存的数据
     * @param array 把一个SparseArray保存在某个Parcel里面。
     * @param flags 其他标志位
     */
    public static final <T extends Parcelable> void writeParcelableArray(Parcel out, SparseArray<T> array,
                                                                         int flags) {
        if (array == null) {
            // A count of -1 marks a null array, so the reader returns null rather than an empty
            // array; an empty array writes 0.
            out.writeInt(-1);
        } else {
            int size = array.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeInt(array.keyAt(i));
                out.writeParcelable(array.valueAt(i), flags);
            }
        }
    }

    /**
     * 反序列化数据到一个SparseArray。
     * 
     * @param in 数据被保存在这。    
     * @param loader 标准的loader
     *
     * @return SparseArray
     */
    public static final <T extends Parcelable> SparseArray<T> readParcelableArray(Parcel in, ClassLoader loader) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        } else {
            SparseArray<T> array = new SparseArray<T>(size);
            // Reads exactly size key and value pairs; the loader must be able to resolve each
            // value's class.
            for (; size > 0; size--) {
                int key = in.readInt();
                T value = in.readParcelable(loader);
                // append fits here because keyAt yields keys in ascending order, so the pairs
                // arrive sorted.
                array.append(key, value);
            }
            return array;
        }
    }

    public static final int boolToInt(boolean v) {
        return v ? VALUE_TRUE : VALUE_FALSE;
    }

    public static final boolean intToBool(int v) {
        // Any non-zero int reads as true; for example, 2 gives true.
        return v != VALUE_FALSE;
    }
}
