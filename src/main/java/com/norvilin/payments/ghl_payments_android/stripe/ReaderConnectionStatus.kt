/*
 * Each reader connection state carries an integer code, 0 to 2.
 */
package com.norvilin.payments.ghl_payments_android.stripe

enum class ReaderConnectionStatus(val raw: Int) {
  NOT_CONNECTED(0),
  CONNECTED(1),
  CONNECTING(2);

  companion object
}
