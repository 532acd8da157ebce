/*
 * Abstracts where a Config comes from; loading can fail with I/O or security errors.
 */
package com.facebook.mpts.common.config;

import java.io.IOException;

public interface ConfigManager {

    Config load() throws IOException, SecurityException;
}
