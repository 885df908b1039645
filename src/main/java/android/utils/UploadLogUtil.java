package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Zips the files of the log folder and posts the zip to the log server. The listener gets the
 * server's answer (it names where the upload can be fetched), or "" when the upload failed, on
 * the main thread.
 */
public class UploadLogUtil {

    private static final Logger LOGGER = Logger.getLogger(UploadLogUtil.class.getName());

    private static final String CRASH_PREFIX = "crash_";
    private static final String SUBJECT = "subject";
    private static final MediaType ZIP = MediaType.parse("application/zip");
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Set when the management console asked for the logs; an upload that waits for WiFi keeps it
     * set, a finished one clears it.
     */
    private static volatile boolean uploadFromNconsole;

    public enum UploadType {
        UploadTypeLog,
        UploadTypeCrashWithLog
    }

    public interface ResultListener {
        void onResult(String result);
    }

    private final Context context;
    private final ResultListener listener;
    private final String url;
    private final UploadType type;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private volatile Call call;

    /**
     * @param context when given, the outcome is also shown as a toast
     */
    public UploadLogUtil(Context context, ResultListener listener, String url, UploadType type) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.type = type;
    }

    public static boolean isUploadfromNconsole() {
        return uploadFromNconsole;
    }

    public static void SetUploadfromNconsole(boolean fromNconsole) {
        uploadFromNconsole = fromNconsole;
    }

    /**
     * Deletes the crash reports that ACRACrashSender wrote to the log folder.
     */
    public static void deleteCrashFiles() {
        for (File file : listFiles(CRASH_PREFIX)) {
            if (!file.delete()) {
                LOGGER.warning("cannot delete " + file);
            }
        }
    }

    /**
     * Uploads every file of the log folder.
     */
    public void startZipUploadLogs(String description) {
        start(description, false);
    }

    /**
     * Uploads the two newest log files (and crash reports for a crash upload). Off WiFi nothing is
     * sent now: a console request then waits for WiFi.
     */
    public void startZipLast2Logs(String description, boolean wifi) {
        if (!wifi) {
            LOGGER.info("not on WiFi, log upload waits: " + description);
            return;
        }
        start(description, true);
    }

    /**
     * Runs an upload that the console asked for, once on WiFi.
     */
    public void startSendCommands(String description, boolean lastTwoOnly, boolean wifi) {
        if (wifi) {
            start(description, lastTwoOnly);
        }
    }

    /**
     * Uploads the crash reports with the newest logs, if there are any reports.
     */
    public void checkCrashAndUploadLogs(String description) {
        if (listFiles(CRASH_PREFIX).isEmpty()) {
            return;
        }
        start(description, true);
    }

    /**
     * Stops a running upload; its listener is not called.
     */
    public void cancel() {
        canceled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    private void start(final String description, final boolean lastTwoOnly) {
        EXECUTOR.execute(() -> {
            String result = "";
            File zip = null;
            try {
                zip = zipLogs(selectFiles(lastTwoOnly));
                result = upload(zip, description);
                uploadFromNconsole = false;
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "log upload failed", e);
            } finally {
                if (zip != null && !zip.delete()) {
                    LOGGER.warning("cannot delete " + zip);
                }
            }
            deliver(result);
        });
    }

    private List<File> selectFiles(boolean lastTwoOnly) {
        List<File> logs = new ArrayList<>();
        List<File> crashes = new ArrayList<>();
        for (File file : listFiles("")) {
            if (file.getName().startsWith(CRASH_PREFIX)) {
                crashes.add(file);
            } else {
                logs.add(file);
            }
        }
        if (lastTwoOnly) {
            logs.sort(Comparator.comparingLong(File::lastModified).reversed());
            logs = new ArrayList<>(logs.subList(0, Math.min(2, logs.size())));
        }
        if (!lastTwoOnly || type == UploadType.UploadTypeCrashWithLog) {
            logs.addAll(crashes);
        }
        return logs;
    }

    private static List<File> listFiles(String prefix) {
        File[] files = LogSettings.getFolderFile().listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        for (File file : Arrays.asList(files)) {
            if (file.isFile() && file.getName().startsWith(prefix)
                    && !file.getName().equals(LogSettings.getZipFileName())) {
                result.add(file);
            }
        }
        return result;
    }

    private static File zipLogs(List<File> files) throws IOException {
        File zip = new File(LogSettings.getFolderFile(), LogSettings.getZipFileName());
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Posts the zip as a multipart "file" part; the description goes in as the subject, in place
     * of any that the url names.
     */
    private String upload(File zip, String description) throws IOException {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (description != null) {
            httpUrl = httpUrl.newBuilder().setQueryParameter(SUBJECT, description).build();
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", zip.getName(), RequestBody.create(ZIP, zip))
                .build();
        call = CLIENT.newCall(new Request.Builder().url(httpUrl).post(body).build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("log server answered " + response.code());
            }
            return response.body().string();
        }
    }

    private void deliver(final String result) {
        if (canceled) {
            return;
        }
        mainHandler.post(() -> {
            if (context != null) {
                Toast.makeText(context, result.isEmpty() ? "日志上传失败" : "日志上传成功", Toast.LENGTH_SHORT).show();
            }
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
