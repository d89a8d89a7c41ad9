/*
 * Exposes one shared log tag, the simple class name of ZennenixPreferences, computed lazily on
 * first use.
 */
@file:JvmName("LogTag")

package com.zennenix.sdk.core.di

private val TAG by lazy { ZennenixPreferences::class.java.simpleName }

fun logTag(): String = TAG
