/*
 * Static helpers: parseArgs turns "--key=value" arguments into a map, and calculateCheckSum gives
 * a Base64 SHA-256 digest of text after normalizing line endings.
 */
package com.facebook.mpts.common;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
  /**
   * @param args command-line arguments
   * @return a map of key value where the key string does not start with "--"
   */
  public static Map<String, String> parseArgs(String[] args) {
    Map<String, String> result = new HashMap<>();
    for (String arg : args) {
      if (arg.startsWith("--")) {
        // Splits on the first '=' only, so "--a=b=c" gives key "a" and value "b=c", and "--flag"
        // gives value "". A repeated key keeps its last value.
        String[] kv = arg.split("=", 2);
        String v = kv.length == 1 ? "" : kv[1];
        result.put(kv[0].substring(2), v);
      }
    }
    return result;
  }

  public static String calculateCheckSum(String resultString) {
    if (resultString == null) return null;
    try {
      // CRLF must become LF before lone CR does, or each CRLF would turn into two newlines.
      resultString = resultString.replaceAll("\\r\\n", "\n");
      resultString = resultString.replaceAll("\\r", "\n");

      MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
      // getBytes uses the platform default charset.
      hashSum.update(resultString.getBytes(), 0, resultString.getBytes().length);
      byte[] partialHash = new byte[32];
      // SHA-256 yields exactly 32 bytes, whose Base64 form is 44 characters.
      hashSum.digest(partialHash, 0, 32);
      return Base64.getEncoder().encodeToString(partialHash);
    } catch (NoSuchAlgorithmException | DigestException e) {
      return null;
    }
  }
}
