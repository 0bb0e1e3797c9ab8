package com.stripe.jvmcore.misc

/**
 * Enum containing the card brands.
 */
enum class CardBrand {
    /**
     * Constants are alphabetical with UNKNOWN among them; adding one shifts the ordinals of those
     * after it.
     */
    AMEX,
    DINERS_CLUB,
    DISCOVER,
    EFTPOS_AU,
    JCB,
    MASTERCARD,
    UNIONPAY,
    UNKNOWN,
    VISA
}
