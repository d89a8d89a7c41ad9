package com.zennenix.sdk.core.di

/**
 * No members are shown beyond the tag.
 */
class ZennenixClient {

    private val TAG: String by lazy { ZennenixClient::class.java.simpleName }
}
