/*
 * Key-value store over PreferencesStorage that saves every value as a string. On read, it converts
 * the string back to the type of the supplied default. put writes through the storage at once, and
 * get chooses a parser from the default's runtime class.
 */
package com.zennenix.sdk.core.di

import android.content.Context
import android.os.Bundle

class Database (context: Context, fileName: String, key: String, shouldEncrypt: Boolean) {
    /**
     * fileName names the preferences file, and together with key it forms the pair the storage
     * hands to its encryptor.
     */
    private val store = PreferencesStorage(context, fileName to key, shouldEncrypt)
    /**
     * These snapshots are read once at construction; getAll reads the live store.
     */
    private val bundle: Bundle = store.toBundle()
    private val map: Map<String, String> = store.toMap()
    private val pairs: List<Pair<String, String>> = store.toPairs()

    fun getAll() : Map<String,String> = store.toMap()

    fun put(key: String, value: Any) = store.putString(key, value)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: String, default: T): T = when (default::class) {
        String::class -> store.getString(key, default)
        Boolean::class -> store.getString(key, default).toBoolean()
        Int::class -> store.getString(key, default).toInt()
        Float::class -> store.getString(key, default).toFloat()
        Long::class -> store.getString(key, default).toLong()
        Double::class -> store.getString(key, default).toDouble()
        Short::class -> store.getString(key, default).toShort()
        Byte::class -> store.getString(key, default).toByte()
        UInt::class -> store.getString(key, default).toUInt()
        ULong::class -> store.getString(key, default).toULong()
        UShort::class -> store.getString(key, default).toUShort()
        UByte::class -> store.getString(key, default).toUByte()
        else -> throw IllegalStateException("Cannot cast value found in [${key}] -> [${store.getString(key, default)}] to [${default::class}]. Create your own extension function to parse it properly")
    } as T

    fun apply() {
        store.apply()
    }
}
