/*
 * Keeps string key-value pairs in a private SharedPreferences file. Keys and values pass through
 * AesStringEncryptor when shouldEncrypt is set and through PlainStringEncryptor otherwise. Writes
 * encrypt both before saving; reads encrypt the lookup key and decrypt what comes back.
 */
package com.zennenix.sdk.core.di

import android.content.Context
import android.os.Bundle

class PreferencesStorage(context: Context, auth: Pair<String, String>, shouldEncrypt: Boolean) {

    private val reader = context.getSharedPreferences(auth.first, Context.MODE_PRIVATE)
    private val editor = context.getSharedPreferences(auth.first, Context.MODE_PRIVATE).edit()

    private val cipher: StringEncryptor = if (shouldEncrypt) AesStringEncryptor(auth) else PlainStringEncryptor()

    /**
     * Each entry's key and value are decrypted, and values go through toString first, whatever
     * type they were stored as.
     */
    fun toBundle(): Bundle = Bundle().also { result ->
        reader.all.forEach { result.putString(cipher.decrypt(it.key), cipher.decrypt(it.value.toString())) }
    }

    fun toMap(): Map<String, String> = HashMap<String, String>().also { result ->
        reader.all.forEach { result[cipher.decrypt(it.key)] = cipher.decrypt(it.value.toString()) }
    }

    fun toPairs(): List<Pair<String, String>> = ArrayList<Pair<String, String>>().also { result ->
        reader.all.forEach { result.add(cipher.decrypt(it.key) to cipher.decrypt(it.value.toString())) }
    }

    fun getString(key: String, default: Any): String {
        // The default is encoded like a stored value, so a missing key decodes back to the
        // default's text.
        return cipher.decrypt(
            reader.getString(
                cipher.encrypt(key),
                cipher.encrypt(default.toString())
            )!!
        )
    }

    fun putString(key: String, value: Any) {
        editor.putString(cipher.encrypt(key), cipher.encrypt(value.toString())).apply()
    }

    fun apply() {
        editor.apply()
    }
}
