/*
 * Reads a classpath resource that holds Base64-encoded JSON followed by an HMAC-SHA256 of that
 * text. It checks the HMAC first and only then decodes and parses the JSON into a Config. A
 * missing resource raises FileNotFoundException, and a mismatched HMAC raises SecurityException.
 */
package com.facebook.mpts.common.config;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ConfigManagerImpl implements ConfigManager {

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root, not from this
     * class's package.
     */
    private static final String CONFIG_FILE = "/mpts.cfg";

    private final Gson gson = new GsonBuilder().create();

    @Override
    public Config load() throws IOException, SecurityException {
        InputStream inputStream = ConfigManagerImpl.class.getResourceAsStream(CONFIG_FILE);
        if (inputStream == null) throw new FileNotFoundException(CONFIG_FILE + " not found");
        StringBuilder stringBuffer = new StringBuilder();
        try (BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a separator appended, so the last part ends with one; the trims
                // below remove it before the comparison.
                stringBuffer.append(line).append(System.lineSeparator());
            }
        }

        // Content is "<base64 json>|<hmac of the base64 part>"
        String includedText = stringBuffer.toString();
        // split takes a regex, so the pipe must be escaped; an unescaped pipe matches the empty
        // string and would split between every character.
        String[] parsedParts = includedText.split("\\|");
        String base64 = parsedParts[0].trim();
        String checksum = parsedParts[1].trim();
        // Compared with the lowercase hex string from HashCode.toString, computed over the trimmed
        // Base64 text exactly as stored.
        if (!checksum.equals(encode(base64))) throw new SecurityException();
        String jsonString = new String(Base64.getDecoder().decode(base64));
        return gson.fromJson(jsonString, Config.class);
    }

    /**
     * Returns the HMAC-SHA256 of the UTF-8 bytes of data as lowercase hex.
     */
    private String encode(String data) {
        return Hashing.hmacSha256(
                "YOUR_HMAC_KEY"
                    .getBytes(StandardCharsets.UTF_8))
            .hashString(data, StandardCharsets.UTF_8)
            .toString();
    }
}
