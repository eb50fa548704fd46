package com.tm.app.the.messenger.model;

/**
 * A watched package's launches: how many, and when the last one was (ms, 0 for none).
 */
public class AppUsage {
    private String packageName;
    private int count;
    private long lastTime;

    public AppUsage(String packageName, long lastTime) {
        this(packageName, 0, lastTime);
    }

    public AppUsage(String packageName, int count, long lastTime) {
        this.packageName = packageName;
        this.count = count;
        this.lastTime = lastTime;
    }

    public void addLaunch(long time) {
        count++;
        lastTime = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }

    public long getLastTime() {
        return lastTime;
    }
}
