package com.facebook.mpts.xplat

/**
 * Gson stores these by name. CONSUMER is the default in both the constructor and the builder.
 */
enum class MPTSAppType {
  /** App has access for system level permissions */
  SYSTEM,
  /** App has regular user level permissions */
  CONSUMER
}
