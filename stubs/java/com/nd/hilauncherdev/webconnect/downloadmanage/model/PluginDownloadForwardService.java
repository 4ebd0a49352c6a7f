/*
 * Stand-in for the host launcher's download service, the one a plug-in reaches through the action
 * "<package>.FORWARD_SERVICE" (not available here). The game centre hands its downloads to it:
 * a start command with identification, downloadUrl, savedDir, savedName (also fileType, title,
 * iconPath, totalSize) downloads the file; identification plus operation pause / continue / cancel
 * steers the download. Each step is answered with the broadcast ServerUtil.ACTION_PROGRESS_CHANGED
 * (extras identification, state, progress, packageName). States: 0 downloading, 1 paused,
 * 2 removed, 3 finished, 4 waiting, 7 failed. Bound, it answers IPluginDownloadForwardService with
 * its tasks as JSON. The host harness registers it (host/HostDownloadService in the tests).
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginDownloadForwardService extends Service {

    static final int STATE_DOWNLOADING = 0, STATE_PAUSED = 1, STATE_REMOVED = 2, STATE_FINISHED = 3,
            STATE_WAITING = 4, STATE_FAILED = 7;

    class Task implements Runnable {
        String id, url, path, packageName;
        long totalSize;
        volatile int state = STATE_WAITING;
        volatile int progress;

        public void run() {
            HttpURLConnection conn = null;
            try {
                File file = new File(path);
                file.getParentFile().mkdirs();
                long done = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
                boolean resumed = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (conn.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                if (!resumed) done = 0;
                long total = conn.getContentLength() < 0 ? totalSize : done + conn.getContentLength();
                synchronized (tasks) {
                    if (state != STATE_WAITING) return;
                    state = STATE_DOWNLOADING;
                }
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, resumed)) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (state != STATE_DOWNLOADING) return;
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != progress) {
                            progress = percent;
                            send(this);
                        }
                    }
                }
                if (state != STATE_DOWNLOADING) return;
                PackageInfo info = getPackageManager().getPackageArchiveInfo(path, 0);
                packageName = info == null ? null : info.packageName;
                progress = 100;
                state = STATE_FINISHED;
            } catch (Exception e) {
                if (state == STATE_PAUSED || state == STATE_REMOVED) return;
                state = STATE_FAILED;
            } finally {
                if (conn != null) conn.disconnect();
            }
            send(this);
        }
    }

    final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent == null ? null : intent.getStringExtra("identification");
        if (id == null) return START_NOT_STICKY;
        String operation = intent.getStringExtra("operation");
        Task task;
        synchronized (tasks) {
            task = tasks.get(id);
            if (operation == null) {
                if (task != null && task.state == STATE_DOWNLOADING) return START_NOT_STICKY;
                task = new Task();
                task.id = id;
                task.url = intent.getStringExtra("downloadUrl");
                task.path = new File(intent.getStringExtra("savedDir"), intent.getStringExtra("savedName")).getPath();
                task.totalSize = intent.getIntExtra("totalSize", 0); // AppBean.fSize, an int
                tasks.put(id, task);
            } else if (task == null) {
                return START_NOT_STICKY;
            } else if ("pause".equals(operation)) {
                if (task.state != STATE_DOWNLOADING && task.state != STATE_WAITING) return START_NOT_STICKY;
                task.state = STATE_PAUSED;
                send(task);
                return START_NOT_STICKY;
            } else if ("cancel".equals(operation)) {
                task.state = STATE_REMOVED;
                tasks.remove(id);
                new File(task.path).delete();
                send(task);
                return START_NOT_STICKY;
            } else if (!"continue".equals(operation) || task.state == STATE_DOWNLOADING
                    || task.state == STATE_FINISHED) {
                return START_NOT_STICKY;
            }
            task.state = STATE_WAITING;
        }
        send(task);
        new Thread(task, "forward-download").start();
        return START_NOT_STICKY;
    }

    void send(Task task) {
        Intent intent = new Intent(ServerUtil.ACTION_PROGRESS_CHANGED);
        intent.putExtra("identification", task.id);
        intent.putExtra("state", task.state);
        intent.putExtra("progress", task.progress);
        intent.putExtra("packageName", task.packageName);
        sendBroadcast(intent);
    }

    private final IPluginDownloadForwardService.Stub binder = new IPluginDownloadForwardService.Stub() {
        public boolean isServiceAlive() {
            return true;
        }

        public String getData(String key) {
            return null;
        }

        public String getDownloadTasks() {
            JSONArray array = new JSONArray();
            synchronized (tasks) {
                for (Task task : tasks.values()) {
                    try {
                        array.put(new JSONObject().put("resId", task.id).put("progress", task.progress)
                                .put("filepath", task.path).put("state", task.state)
                                .put("packageName", task.packageName));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return array.toString();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
