package com.zennenix.sdk.core.di

/**
 * The message is y followed by x's text; x is not set as the cause.
 */
class CryptoException(x: Throwable, y: String) : RuntimeException("$y $x") {
}
