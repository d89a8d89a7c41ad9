package com.zennenix.sdk.core.di

/**
 * This class is used to avoid the encryption.
 *
 * WARNING: It does not enforce any encryption method.
 */
class PlainStringEncryptor : StringEncryptor {
  override fun encrypt(value: String): String = value
  override fun decrypt(value: String): String = value
}
