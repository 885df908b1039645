package android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Reads the CPU's frequencies (in kHz) and hardware name from the kernel's files. A value that
 * can't be read gives 0 or "".
 */
public class CpuInfo {

    private static final Logger LOGGER = Logger.getLogger(CpuInfo.class.getName());

    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

    private CpuInfo() {
    }

    public static int readMaxFreq() {
        return readFreq(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    public static int readCurFreq() {
        return readFreq(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    /**
     * The value of the "Hardware" line of /proc/cpuinfo.
     */
    public static String readHardware() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    int colon = line.indexOf(':');
                    return colon < 0 ? "" : line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            LOGGER.warning("read cpuinfo failed: " + e.getMessage());
        }
        return "";
    }

    private static int readFreq(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            LOGGER.warning("read " + path + " failed: " + e.getMessage());
            return 0;
        }
    }
}
