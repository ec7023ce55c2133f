package com.teltario.logtoolservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The log-task server's client, bound as IRemineServer: tracking numbers for a device, the task query (checked
 * against the server's signing key), register and cancel, and error reports.
 */
public class RedmineServer extends Service {
  private static final String TAG = "LogToolService";

  // Address of the log-task server, a placeholder: runs and tests point it at their own server
  public static String SERVER_URL = "https://logtask.example/redmine/api";

  /** Error codes reported to the server; the ordinal is the code on the wire. */
  public enum AsusErrorCode {
    /**
     * The wire codes are ERROR_CLIENT_TIMEOUT = 0 and ERROR_USER_STOP = 1. Reordering or inserting
     * constants changes the codes the server receives.
     */
    ERROR_CLIENT_TIMEOUT,
    ERROR_USER_STOP
  }

  /**
   * Null until loadCertificate succeeds. getCertificateInfo verifies with this key, so
   * loadCertificate has to run first.
   */
  PublicKey publicKey;

  public IBinder onBind(Intent intent) {
    return new RemineServerImpl(this);
  }

  /** Registers (true) or cancels (false) the task of a device. */
  static RequestResponse updateTask(String device, String trackingNumber, Boolean register) {
    try {
      JSONObject body = new JSONObject().put("device", device);
      // A null register fails on unboxing. That failure ends in the catch like a network error,
      // with code -1.
      String[] answer = post("/tasks/" + trackingNumber + (register ? "/register" : "/cancel"), body);
      JSONObject json = new JSONObject(answer[2]);
      // The array from post holds the network state, the status and the body. An empty body
      // arrives as "{}", so parsing still yields an object.
      return new RequestResponse(answer[0], Integer.parseInt(answer[1]), trackingNumber, json.optString("state", null));
    } catch (Exception e) {
      Log.v(TAG, "updateTask: " + e);
      // -1 marks a failure before any usable status. getMessage may be null, and String.valueOf
      // turns that into "null".
      return new RequestResponse(String.valueOf(e.getMessage()), -1, trackingNumber, null);
    }
  }

  /** The tracking number of a device's task; create asks the server for a new one. */
  RequestResponse handleTrackingRequest(String deviceId, boolean create) {
    try {
      JSONObject body = new JSONObject().put("device", deviceId).put("create", create);
      String[] answer = post("/tracking", body);
      JSONObject json = new JSONObject(answer[2]);
      // isNull is true both for a missing key and for JSON null, so either case gives a null
      // tracking number.
      return new RequestResponse(answer[0], Integer.parseInt(answer[1]),
              json.isNull("tracking_number") ? null : json.getString("tracking_number"), json.optString("state", null));
    } catch (Exception e) {
      Log.v(TAG, "handleTrackingRequest: " + e);
      return new RequestResponse(String.valueOf(e.getMessage()), -1, null, null);
    }
  }

  /** @return network state, task state and the reported code */
  static String[] sendErrorReport(int errorCode, String trackingNumber) {
    try {
      String[] answer = post("/tasks/" + trackingNumber + "/errors", new JSONObject().put("code", errorCode));
      // optString without a fallback gives "" when the answer has no state.
      return new String[] {answer[0], new JSONObject(answer[2]).optString("state"), String.valueOf(errorCode)};
    } catch (Exception e) {
      Log.v(TAG, "sendErrorReport: " + e);
      return new String[] {String.valueOf(e.getMessage()), "", String.valueOf(errorCode)};
    }
  }

  /** Loads the key the server signs its task answers with. */
  void loadCertificate() {
    // Loads at most once. After a failure the key stays null, and the next call tries again.
    if (publicKey == null) {
      try {
        String key = new JSONObject(get("/certificate")[2]).getString("public_key");
        // The key is Base64 text without line breaks, holding an X.509 encoded RSA public key.
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
      } catch (Exception e) {
        Log.v(TAG, "loadCertificate: " + e);
      }
    }
  }

  /** The task of a tracking number: state, profile lines, begin and end, if the server's signature holds. */
  CertificateInfo getCertificateInfo(String trackingNumber) {
    CertificateInfo info = new CertificateInfo();
    try {
      String[] answer = get("/tasks/" + trackingNumber);
      info.code = Integer.parseInt(answer[1]);
      JSONObject task = new JSONObject(answer[2]);
      // The body is parsed before the status check. An error answer whose body is not JSON
      // therefore ends in the catch, with the parser's message.
      if (!"OK".equals(answer[0])) {
        info.networkState = answer[0];
        return info;
      }
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initVerify(publicKey);
      // The signature covers the exact UTF-8 bytes of the "signed" string. That string is parsed
      // only after it verifies, so every field comes from verified text.
      signature.update(task.getString("signed").getBytes("UTF-8"));
      if (!signature.verify(Base64.decode(task.getString("signature"), Base64.NO_WRAP))) {
        info.networkState = "Verification failed";
        return info;
      }
      JSONObject signed = new JSONObject(task.getString("signed"));
      info.networkState = answer[0];
      info.state = signed.optString("state", null);
      JSONArray profile = signed.optJSONArray("profile");
      if (profile != null) {
        info.profile = new String[profile.length()];
        for (int i = 0; i < profile.length(); i++) {
          info.profile[i] = profile.getString(i);
        }
      }
      // begin and end are milliseconds since the epoch. A missing field leaves the date null.
      info.notBefore = signed.has("begin") ? new Date(signed.getLong("begin")) : null;
      info.notAfter = signed.has("end") ? new Date(signed.getLong("end")) : null;
    } catch (Exception e) {
      Log.v(TAG, "getCertificateInfo: " + e);
      info.networkState = String.valueOf(e.getMessage());
    }
    return info;
  }

  private static String[] get(String path) throws IOException {
    // An HttpURLConnection sends GET unless told otherwise; a null body means nothing is written.
    return send((HttpURLConnection) new URL(SERVER_URL + path).openConnection(), null);
  }

  private static String[] post(String path, JSONObject body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    return send(connection, body);
  }

  /** @return "OK" or the HTTP status line, the status code, and the answer's body */
  private static String[] send(HttpURLConnection connection, JSONObject body) throws IOException {
    try {
      // 15 s to connect and 20 s between reads. A timeout throws and reaches the caller's catch.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(20000);
      if (body != null) {
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
      }
      int status = connection.getResponseCode();
      // For status 400 and above, getInputStream throws, so the error stream is read. That stream
      // may be null, which leaves the body empty.
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (int n; in != null && (n = in.read(buffer)) != -1; ) {
        answer.write(buffer, 0, n);
      }
      // Only 200 counts as "OK". Any other status, 201 or 204 included, reports its reason phrase.
      String networkState = status == HttpURLConnection.HTTP_OK ? "OK" : connection.getResponseMessage();
      return new String[] {networkState, String.valueOf(status), answer.size() == 0 ? "{}" : answer.toString("UTF-8")};
    } finally {
      // Disconnects on both success and failure.
      connection.disconnect();
    }
  }
}
