package vulture.module.call.nativemedia;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media data exchanged with the call engine by source id: the camera, screen share and audio
 * capture put their frames in, playback takes audio out. Each source keeps its latest data until
 * it is replaced (or, for audio, read).
 */
public class NativeDataSourceManager {

    private static final Map<String, byte[]> sources = new ConcurrentHashMap<String, byte[]>();

    private NativeDataSourceManager() {
    }

    public static void putVideoData(String sourceId, byte[] data, int size, int width, int height, int rotation, boolean copy) {
        put(sourceId, data, size);
    }

    public static void putContentData(String sourceId, byte[] data, int size, int width, int height, int rotation, boolean copy) {
        put(sourceId, data, size);
    }

    public static void putAudioData(String sourceId, byte[] data, int size, int sampleRate, long timestamp) {
        put(sourceId, data, size);
    }

    public static void putLoopbackData(String sourceId, byte[] data, int size, int sampleRate, long timestamp) {
        put(sourceId, data, size);
    }

    /**
     * Fills buffer with up to size bytes of the source's audio, silence after it.
     *
     * @return false when the source has no audio waiting
     */
    public static boolean getAudioData(String sourceId, int sourceType, byte[] buffer, int size, int sampleRate) {
        byte[] data = sources.remove(sourceId);
        if (data == null) {
            return false;
        }
        int count = Math.min(size, data.length);
        System.arraycopy(data, 0, buffer, 0, count);
        Arrays.fill(buffer, count, size, (byte) 0);
        return true;
    }

    /**
     * Adds the 16-bit little-endian PCM in mix to buffer, clipping at the sample limits.
     */
    public static void mixAudioBuffer(byte[] buffer, byte[] mix, int size) {
        for (int i = 0; i + 1 < size; i += 2) {
            int a = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
            int b = (short) ((mix[i] & 0xFF) | (mix[i + 1] << 8));
            int sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, a + b));
            buffer[i] = (byte) sum;
            buffer[i + 1] = (byte) (sum >> 8);
        }
    }

    private static void put(String sourceId, byte[] data, int size) {
        if (sourceId != null && data != null) {
            sources.put(sourceId, Arrays.copyOf(data, Math.min(size, data.length)));
        }
    }
}
