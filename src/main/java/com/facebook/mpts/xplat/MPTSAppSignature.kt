package com.facebook.mpts.xplat

/** The expected signatures for each supported MPTS app. */
enum class MPTSAppSignature {
  PRELOAD_RELEASE,
  PRELOAD_UPDATE_ONLY_RELEASE,
  FACEBOOK_RELEASE,
  INSTAGRAM_RELEASE,
  WHATSAPP_RELEASE,
  INVALID
}
