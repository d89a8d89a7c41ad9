package com.zennenix.sdk.core.di

/**
 * The message is detail followed by error's text; error is not set as the cause.
 */
class CryptoException(error: Throwable, detail: String) : RuntimeException("$detail $error") {
}
