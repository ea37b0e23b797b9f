package com.tortelor.mobile.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A request to the server: posts its params (and a file, for uploads) to the base url + path and reads the json answer.
 * Requests of a registered device carry its "_device_auth". A refused or failed request shows the server's message
 * (or the no-connection message) through the host activity.
 */
public final class ApiRequest {

  /** Upload progress, in bytes of the file. */
  public interface ProgressListener {
    void onProgress(long written, long total);
  }

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final Context context;
  private final String path;
  private final HashMap<String, ?> params;
  private final String filePath;
  private final ProgressListener progressListener;
  private Runnable successCallback = null;
  private Runnable errorCallback = null;
  private volatile boolean cancelled = false;
  private volatile HttpURLConnection connection = null;
  private volatile boolean success = false;
  private volatile JSONObject response = new JSONObject();

  public ApiRequest(Context context, String path) {
    this(context, path, null);
  }

  public ApiRequest(Context context, String path, HashMap<String, ?> params) {
    this(context, path, params, null, null);
  }

  public ApiRequest(Context context, String path, HashMap<String, ?> params, String filePath, ProgressListener progressListener) {
    this.context = context;
    this.path = path;
    this.params = params;
    this.filePath = filePath;
    this.progressListener = progressListener;
  }

  public ApiRequest setSuccessCallback(Runnable callback) {
    successCallback = callback;
    return this;
  }

  public ApiRequest setErrorCallback(Runnable callback) {
    errorCallback = callback;
    return this;
  }

  /** Runs the request off the main thread; the callbacks run on the main thread. */
  public void send() {
    new Thread(() -> execute(false)).start();
  }

  /** Runs the request on the calling thread.
   *
   * @param callbacksHere true runs the callbacks on the calling thread before returning, false posts them to the main thread.
   */
  public void execute(boolean callbacksHere) {
    String message;
    try {
      response = new JSONObject(request());
      success = response.optBoolean("success", false);
      message = response.optString("message", "");
    } catch (Exception e) {
      success = false;
      response = new JSONObject();
      message = context.getString(R.string.str_no_internet_connection);
    } finally {
      connection = null;
    }
    if (cancelled) {
      return;
    }
    if (!message.isEmpty() && (context instanceof BaseActivity)) {
      final BaseActivity activity = (BaseActivity) context;
      final String text = message;
      mainHandler.post(() -> {
        if (!activity.isFinishing()) {
          activity.showMessageDialog(text);
        }
      });
    }
    final Runnable callback = success ? successCallback : errorCallback;
    if (callback == null) {
      return;
    }
    if (callbacksHere) {
      callback.run();
    } else {
      mainHandler.post(callback);
    }
  }

  /** Stops a running request; its callbacks are not run. */
  public void cancel() {
    cancelled = true;
    final HttpURLConnection running = connection;
    if (running != null) {
      running.disconnect();
    }
  }

  public boolean isSuccess() {
    return success;
  }

  public JSONObject getResponse() {
    return response;
  }

  private String getBaseUrl() {
    final String url = SettingsStore.getInstance(context).getString("api_base_url");
    return url.isEmpty() ? context.getString(R.string.api_base_url) : url;
  }

  private String request() throws Exception {
    final HashMap<String, String> fields = new HashMap<>();
    if (params != null) {
      for (Map.Entry<String, ?> entry : params.entrySet()) {
        fields.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }
    final SettingsStore store = SettingsStore.getInstance(context);
    if (store.isRegistered()) {
      fields.put("_device_auth", store.getString("_device_auth"));
    }
    final HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
    connection = conn;
    if (cancelled) {
      throw new InterruptedException();
    }
    conn.setConnectTimeout(15000);
    conn.setReadTimeout(60000);
    conn.setDoOutput(true);
    conn.setRequestMethod("POST");
    if (filePath == null) {
      final StringBuilder body = new StringBuilder();
      for (Map.Entry<String, String> entry : fields.entrySet()) {
        if (body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
      }
      final byte[] bytes = body.toString().getBytes("UTF-8");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      conn.setFixedLengthStreamingMode(bytes.length);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(bytes);
      }
    } else {
      writeMultipart(conn, fields, new File(filePath));
    }
    final int status = conn.getResponseCode();
    try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
      final ByteArrayOutputStream result = new ByteArrayOutputStream();
      final byte[] buffer = new byte[8192];
      int read;
      while (in != null && (read = in.read(buffer)) != -1) {
        result.write(buffer, 0, read);
      }
      return result.toString("UTF-8");
    } finally {
      conn.disconnect();
    }
  }

  private void writeMultipart(HttpURLConnection conn, HashMap<String, String> fields, File file) throws Exception {
    final String boundary = "----ApiRequest" + System.currentTimeMillis();
    final StringBuilder head = new StringBuilder();
    for (Map.Entry<String, String> entry : fields.entrySet()) {
      head.append("--").append(boundary).append("\r\n")
          .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
          .append(entry.getValue()).append("\r\n");
    }
    head.append("--").append(boundary).append("\r\n")
        .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
        .append("Content-Type: application/octet-stream\r\n\r\n");
    final byte[] headBytes = head.toString().getBytes("UTF-8");
    final byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
    final long total = file.length();
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
      out.write(headBytes);
      final byte[] buffer = new byte[65536];
      long written = 0;
      int read;
      while (!cancelled && (read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
        written += read;
        if (progressListener != null) {
          progressListener.onProgress(written, total);
        }
      }
      if (cancelled) {
        throw new InterruptedException();
      }
      out.write(tailBytes);
    }
  }
}
