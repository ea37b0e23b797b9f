/*
 * Stand-in for the app maker's server (which can't be had): a small HTTP server on 127.0.0.1 serving the paths the app's
 * ApiRequest calls, with its data in a given folder. Accounts, devices and reset codes are kept in accounts.properties;
 * malware.txt lists known-malware SHA-256 sums (one hex sum a line); uploads/ holds uploaded files (named by their
 * checksum); mail/ holds the "mails" the server sends. The licence (coupon) and billing paths always refuse.
 *
 * Requests: POST <url><path>, fields form-urlencoded (multipart/form-data with a "file" part for uploads); a registered
 * device sends "_device_auth". Answers: JSON with "success" and, on refusal, "message".
 */
package com.tortelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class BackendServer {

  private final HttpServer server;
  private final File dataDir;
  private final File accountsFile;
  private final Properties data = new Properties();
  private final SecureRandom random = new SecureRandom();

  private BackendServer(File dataDir, int port) throws IOException {
    this.dataDir = dataDir;
    new File(dataDir, "uploads").mkdirs();
    new File(dataDir, "mail").mkdirs();
    accountsFile = new File(dataDir, "accounts.properties");
    if (accountsFile.exists()) {
      try (InputStream in = new FileInputStream(accountsFile)) {
        data.load(in);
      }
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  /** Starts the server on 127.0.0.1 on a free port. */
  public static BackendServer start(File dataDir) throws IOException {
    return new BackendServer(dataDir, 0);
  }

  public static BackendServer start(File dataDir, int port) throws IOException {
    return new BackendServer(dataDir, port);
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  /** Standalone run: [port (default 8080)] [data folder (default backend-data)]. */
  public static void main(String[] args) throws IOException {
    final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    final File dir = new File(args.length > 1 ? args[1] : "backend-data");
    System.out.println(start(dir, port).getUrl());
  }

  private void handle(HttpExchange exchange) throws IOException {
    String answer;
    int status = 200;
    try {
      final String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
      final byte[] body = readAll(exchange.getRequestBody());
      final Map<String, String> fields = new HashMap<>();
      final String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
      byte[] file = null;
      if (type.startsWith("multipart/form-data")) {
        file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
      } else {
        parseForm(new String(body, StandardCharsets.UTF_8), fields);
      }
      if (exchange.getRequestURI().getRawQuery() != null) {
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
      }
      synchronized (this) {
        answer = answer(path, fields, file);
      }
      if (answer == null) {
        status = 404;
        answer = refuse("Unknown request.");
      }
    } catch (Exception e) {
      status = 500;
      answer = refuse("Server error.");
    }
    final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String answer(String path, Map<String, String> fields, byte[] file) throws Exception {
    if (path.startsWith("user/sign-in/")) {
      return signIn(path.substring("user/sign-in/".length()), fields);
    } else if (path.startsWith("user/recovery-mail/")) {
      return recoveryMail(path.substring("user/recovery-mail/".length()));
    } else if (path.equals("user/recovery") || path.equals("user/recovery/")) {
      return recovery(fields);
    } else if (path.equals("user/settings")) {
      return settings(fields);
    } else if (path.startsWith("user/coupon/")) {
      return refuse("This coupon is not valid.");
    } else if (path.equals("user/billing")) {
      return refuse("The purchase could not be verified.");
    } else if (path.startsWith("antivirus/scan/")) {
      return scan(path.substring("antivirus/scan/".length()), file);
    }
    return null;
  }

  private String signIn(String email, Map<String, String> fields) throws Exception {
    final String password = fields.getOrDefault("password", "");
    if (!email.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) {
      return refuse("Please enter a valid email address.");
    }
    if (password.isEmpty()) {
      return refuse("Please enter your password.");
    }
    if (data.getProperty("account." + email + ".password") == null) {
      // sign-up: the first sign-in creates the account
      setPassword(email, password);
      data.setProperty("account." + email + ".join", Long.toString(System.currentTimeMillis()));
    } else if (!checkPassword(email, password)) {
      return refuse("The password is not correct.");
    }
    return session(email, fields.getOrDefault("_device_auth", ""));
  }

  private String recoveryMail(String email) throws Exception {
    if (data.getProperty("account." + email + ".password") == null) {
      return refuse("There is no account with this email address.");
    }
    final String code = token();
    data.setProperty("code." + code, email);
    save();
    final String mail = "To: " + email + "\nSubject: Password reset\n\nOpen this link on your device to set a new password:\n"
        + "mobilesecurity://reset/" + code + "\n";
    Files.write(new File(new File(dataDir, "mail"), System.currentTimeMillis() + "-" + email + ".txt").toPath(),
        mail.getBytes(StandardCharsets.UTF_8));
    return ok(Collections.singletonMap("message", quote("A mail with a link to reset your password has been sent to " + email + ".")));
  }

  private String recovery(Map<String, String> fields) throws Exception {
    final String email = data.getProperty("code." + fields.getOrDefault("code", ""));
    final String password = fields.getOrDefault("password", "");
    if (email == null) {
      return refuse("This link is not valid or has already been used.");
    }
    if (password.isEmpty()) {
      return refuse("Please enter your password.");
    }
    data.remove("code." + fields.get("code"));
    setPassword(email, password);
    return session(email, fields.getOrDefault("_device_auth", ""));
  }

  private String settings(Map<String, String> fields) throws Exception {
    final String device = data.getProperty("device." + fields.getOrDefault("_device_auth", ""));
    if (device == null) {
      return refuse("This device is not registered.");
    }
    final String email = device.substring(0, device.indexOf(' '));
    if (!checkPassword(email, fields.getOrDefault("password", ""))) {
      return refuse("The password is not correct.");
    }
    data.setProperty("account." + email + ".device_name", fields.getOrDefault("name", ""));
    if (!fields.getOrDefault("new_password", "").isEmpty()) {
      setPassword(email, fields.get("new_password"));
    }
    save();
    return ok(Collections.emptyMap());
  }

  private String scan(String checksum, byte[] file) throws Exception {
    if (file != null) {
      checksum = hex(MessageDigest.getInstance("SHA-256").digest(file));
      Files.write(new File(new File(dataDir, "uploads"), checksum).toPath(), file);
    }
    checksum = checksum.toLowerCase();
    int detection = -1;
    if (new File(new File(dataDir, "uploads"), checksum).exists()) {
      detection = 0;
    }
    final File list = new File(dataDir, "malware.txt");
    if (list.exists()) {
      for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
        if (line.trim().equalsIgnoreCase(checksum)) {
          detection = 1;
        }
      }
    }
    return ok(Collections.singletonMap("detection", Integer.toString(detection)));
  }

  /** Answers a signed-in device: its auth (kept when the request carries this account's auth, else a new device). */
  private String session(String email, String deviceAuth) throws Exception {
    final String device = data.getProperty("device." + deviceAuth);
    String deviceId;
    if (device != null && device.startsWith(email + " ")) {
      deviceId = device.substring(email.length() + 1);
    } else {
      deviceAuth = token();
      deviceId = token().substring(0, 16);
      data.setProperty("device." + deviceAuth, email + " " + deviceId);
    }
    save();
    final String name = data.getProperty("account." + email + ".device_name");
    final Map<String, String> values = new LinkedHashMap<>();
    values.put("_device_auth", quote(deviceAuth));
    values.put("device_id", quote(deviceId));
    values.put("_account_join", data.getProperty("account." + email + ".join"));
    values.put("_email", quote(email));
    values.put("device_settings", name == null ? "{}" : "{\"device_name\":" + quote(name) + "}");
    return ok(values);
  }

  private void setPassword(String email, String password) throws Exception {
    final byte[] salt = new byte[16];
    random.nextBytes(salt);
    data.setProperty("account." + email + ".password", hex(salt) + ":" + hex(hash(password, salt)));
  }

  private boolean checkPassword(String email, String password) throws Exception {
    final String stored = data.getProperty("account." + email + ".password");
    if (stored == null) {
      return false;
    }
    final String salt = stored.substring(0, stored.indexOf(':'));
    return MessageDigest.isEqual(stored.substring(salt.length() + 1).getBytes(StandardCharsets.UTF_8),
        hex(hash(password, unhex(salt))).getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] hash(String password, byte[] salt) throws Exception {
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
  }

  private void save() throws IOException {
    try (OutputStream out = new FileOutputStream(accountsFile)) {
      data.store(out, "accounts, devices and reset codes");
    }
  }

  private String token() {
    final byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    return hex(bytes);
  }

  private static String ok(Map<String, String> values) {
    final StringBuilder json = new StringBuilder("{\"success\":true");
    for (Map.Entry<String, String> entry : values.entrySet()) {
      json.append(',').append(quote(entry.getKey())).append(':').append(entry.getValue());
    }
    return json.append('}').toString();
  }

  private static String refuse(String message) {
    return "{\"success\":false,\"message\":" + quote(message) + "}";
  }

  private static String quote(String text) {
    final StringBuilder json = new StringBuilder("\"");
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') {
        json.append('\\').append(c);
      } else if (c < 0x20) {
        json.append(String.format("\\u%04x", (int) c));
      } else {
        json.append(c);
      }
    }
    return json.append('"').toString();
  }

  private static String hex(byte[] bytes) {
    final StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }

  private static byte[] unhex(String hex) {
    final byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
    }
    return bytes;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final byte[] buffer = new byte[65536];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
    return out.toByteArray();
  }

  private static void parseForm(String body, Map<String, String> fields) throws IOException {
    for (String pair : body.split("&")) {
      final int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
  }

  /** Reads the text fields of a multipart body into fields; returns the bytes of its "file" part (null without one). */
  private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
    final byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    byte[] file = null;
    int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
    while (start >= 0) {
      final int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
      final int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
      final int end = indexOf(body, delimiter, Math.max(headEnd, 0));
      if (headStart < 2 || headEnd < 0 || end < 0) {
        break;
      }
      final String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
      final int nameAt = head.indexOf("name=\"") + 6;
      final String name = head.substring(nameAt, head.indexOf('"', nameAt));
      final byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
      if (head.contains("filename=")) {
        file = value;
      } else {
        fields.put(name, new String(value, StandardCharsets.UTF_8));
      }
      start = end + 2;
    }
    return file;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
