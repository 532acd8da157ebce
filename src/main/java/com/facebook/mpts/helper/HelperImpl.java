/*
 * Drives a helper app on the device through adb content-provider calls. Each call sends the
 * partner id, block fields and app map as Base64 JSON with an HMAC-SHA256 signature, all
 * URL-encoded. getResult returns the provider's raw map, while getHelperResult takes its "json"
 * entry, checks its signature with the same key and parses it into an MPTSHelperResult. setup and
 * tearDown pass straight to the HelperInstaller, whose installed app is what answers at
 * HELPER_URI.
 */
package com.facebook.mpts.helper;

import com.facebook.mpts.adb.AdbConnection;
import com.facebook.mpts.common.config.Config;
import com.facebook.mpts.xplat.MPTSAppInfoArguments;
import com.facebook.mpts.xplat.MPTSHelperArguments;
import com.facebook.mpts.xplat.MPTSHelperResult;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class HelperImpl implements Helper {
  private static final String HELPER_URI = "content://com.facebook.mptshelper/";
  private static final String HMAC_KEY = "<HMAC_KEY>";
  private final Gson gson;
  private final HelperInstaller helperInstaller;
  private final Config config;
  private final AdbConnection adbConnection;
  private final Map<String, MPTSAppInfoArguments> apps;

  public HelperImpl(
      HelperInstaller helperInstaller,
      Config config,
      AdbConnection adbConnection,
      Map<String, MPTSAppInfoArguments> apps) {
    this.helperInstaller = helperInstaller;
    this.config = config;
    this.adbConnection = adbConnection;
    // Maps with object keys are written as arrays of key/value pairs instead of via the key's
    // toString; the same Gson instance also reads results.
    this.gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    this.apps = apps;
  }

  @Override
  public void setup() throws IOException {
    helperInstaller.setup();
  }

  @Override
  public MPTSHelperResult getHelperResult() throws IllegalStateException, IOException {

    String helperArg = createEncodedAndEncryptedArguments();

    Map<String, String> result =
        adbConnection.callContentProvider(HELPER_URI, "verify_preload_json", helperArg);
    // A null map, or one without a "json" entry, ends in an IllegalStateException that carries no
    // message.
    if (result != null && result.containsKey("json")) {
      return deserializeHelperResult(result.get("json"));
    }

    throw new IllegalStateException();
  }

  @Override
  public void tearDown() {
    helperInstaller.tearDown();
  }

  @Override
  public Map<String, String> getResult() throws IllegalStateException, IOException {

    String helperArg = createEncodedAndEncryptedArguments();
    System.out.println("Calling helper app..." + System.lineSeparator());
    Map<String, String> result =
        adbConnection.callContentProvider(HELPER_URI, "verify_preload", helperArg);
    // Unlike getHelperResult, any non-null map is returned as is, even an empty one.
    if (result == null) {
      throw new IllegalStateException();
    }

    return result;
  }

  /**
   * Builds Base64(UTF-8 JSON) + "|" + lowercase hex HMAC of the Base64 text, then URL-encodes it;
   * for JSON "{}" the Base64 part is "e30=", so the value becomes "e30%3D%7C" followed by the 64
   * hex digits.
   */
  private String createEncodedAndEncryptedArguments() throws UnsupportedEncodingException {
    MPTSHelperArguments arguments =
        new MPTSHelperArguments.Builder()
            .partnerId(config.getPartnerId())
            .blockFields(config.getBlockFields())
            .apps(apps)
            .build();

    String json = gson.toJson(arguments);
    String encodedJson = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));

    String signature =
        Hashing.hmacSha256(HMAC_KEY.getBytes(StandardCharsets.UTF_8))
            .hashString(encodedJson, StandardCharsets.UTF_8)
            .toString();

    String value = encodedJson + "|" + signature;

    return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
  }

  /**
   * Reverses the argument format: blank input throws IllegalStateException, and a signature that
   * does not match a fresh HMAC of the Base64 part throws SecurityException before anything is
   * decoded.
   */
  private MPTSHelperResult deserializeHelperResult(final String encryptedJson)
      throws UnsupportedEncodingException {
    if (encryptedJson == null || encryptedJson.trim().length() <= 0) {
      throw new IllegalStateException("Invalid result");
    }

    String urlDecoded = URLDecoder.decode(encryptedJson, StandardCharsets.UTF_8.name());
    // split takes a regex, so the pipe has to be escaped to act as a literal separator.
    String[] split = urlDecoded.split("\\|");
    String base64 = split[0].trim();
    String signature = split[1].trim();
    if (!signature.equals(encode(base64))) {
      throw new SecurityException();
    }

    final String jsonString = new String(Base64.getDecoder().decode(base64));
    return gson.fromJson(jsonString, MPTSHelperResult.class);
  }

  /**
   * Must produce exactly the hex form used when signing arguments, since results are accepted only
   * on string equality with it.
   */
  private String encode(final String data) {
    return Hashing.hmacSha256(HMAC_KEY.getBytes(StandardCharsets.UTF_8))
        .hashString(data, StandardCharsets.UTF_8)
        .toString();
  }
}
