/*
 * Stores app settings in SharedPreferences through one lazily created instance. A SocketFiveModel
 * is Java-serialized, Base64-encoded and kept as a string in the "SharePreferencesUtils" file. A
 * dialog flag lives in a separate "setting_floating_dialog" file. Callers must supply a non-null
 * Context, through setContext or getInstance(Context), before the first getInstance call, because
 * the constructor only opens the preferences file when its context is non-null.
 */
package android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.proxy.SocketFiveModel;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 工具类
 */
public class PrefsUtils {
    private static Context context;
    /**
     * Set only by the constructor, which runs once per process; if that one run saw a null
     * context, prefs stays null from then on.
     */
    private static SharedPreferences prefs;
    private static PrefsUtils instance;

    private PrefsUtils(Context context) {
        if (context != null)    // context可能为空，对外构造时context必须不为空
            prefs = context.getSharedPreferences("SharePreferencesUtils", Context.MODE_PRIVATE);
    }

    public static void setContext(Context context) {
        PrefsUtils.context = context;
    }

    public static PrefsUtils getInstance() {
        if (instance == null) {
            instance = new PrefsUtils(context);
        }
        return instance;
    }

    public static PrefsUtils getInstance(Context context) {
        // The new context is stored even when an instance already exists, but it only affects
        // prefs if no instance has been built yet.
        PrefsUtils.context = context;
        if (instance == null) {
            instance = new PrefsUtils(PrefsUtils.context);
        }
        return instance;
    }

    /**
     * 持久化保存对象方法
     */
    public void saveSocketModel(SocketFiveModel model) {
        // Requires prefs to be set; unlike loadSocketModel, there is no null check here.
        SharedPreferences.Editor editor = prefs.edit();
        ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(bArrayOutputStream);
                objectOutputStream.writeObject(model);
                String socketFiveBase = Base64.encodeToString(bArrayOutputStream.toByteArray(), Base64.DEFAULT);
                editor.putString("socket_five_model", socketFiveBase);
                // apply writes asynchronously; an IOException during serialization skips the
                // write, leaving any earlier saved model in place.
                editor.apply();

                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public SocketFiveModel loadSocketModel() {
        if (prefs == null) {
            return null;
        }
        String productBase = prefs.getString("socket_five_model", "");

        // A key that was never saved yields the default, so nothing saved returns null.
        if (productBase == null || productBase.equals("")) {
            return null;
        }
        byte[] base64Bytes = Base64.decode(productBase, Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64Bytes);
        SocketFiveModel proxyPair = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            proxyPair = (SocketFiveModel) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when reading the stream or the cast fails; the exception is only printed.
        return proxyPair;
    }

    public void setDialogShown(Context context, boolean isShow) {
        // Uses the caller's context and its own file, so it does not depend on prefs; commit
        // writes synchronously, unlike apply above.
        SharedPreferences prefs = context.getSharedPreferences("setting_floating_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dialog_isView", isShow);
        editor.commit();
    }
    public boolean isDialogShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting_floating_dialog", Context.MODE_PRIVATE);
        // Reads true when the flag was never saved.
        return pref.getBoolean("dialog_isView", true);
    }
}
