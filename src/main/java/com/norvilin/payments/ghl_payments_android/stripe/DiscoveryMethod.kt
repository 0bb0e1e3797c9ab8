/*
 * Maps discovery methods to integer codes; fromRaw gives null for codes without a match.
 */
package com.norvilin.payments.ghl_payments_android.stripe

enum class DiscoveryMethod(val raw: Int) {
  BLUETOOTH(0),
  INTERNET(1),
  LOCAL_MOBILE(2),
  HAND_OFF(3),
  EMBEDDED(4),
  USB(5);

  companion object {
    fun fromRaw(raw: Int): DiscoveryMethod? = values().firstOrNull { it.raw == raw }
  }
}
