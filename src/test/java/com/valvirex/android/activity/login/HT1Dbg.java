package com.valvirex.android.activity.login;

public final class HT1Dbg {
    public static void install() {
        if (System.getProperty("ht1dbg") != null) return;
        System.setProperty("ht1dbg", "1");
        Thread w = new Thread(() -> { while (true) { try { Thread.sleep(5); } catch (Exception e) { } Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler(); if (h == null || !h.getClass().getName().contains("HT1Dbg")) { Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t); e.printStackTrace(System.out); }); } } });
        w.setDaemon(true);
        w.start();
    }
}
