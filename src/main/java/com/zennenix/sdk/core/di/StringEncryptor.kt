/*
 * Reversible string transform used to encode preference keys and values.
 */
package com.zennenix.sdk.core.di

interface StringEncryptor {
    fun encrypt(plainText: String): String

    fun decrypt(cipherText: String): String
}
