/*
 * Lazily supplies ZennenixLocationManager's simple class name for the manager's TAG.
 */
package com.zennenix.sdk.core.di

internal object TagNameProvider: Function0<String> {
    override fun invoke(): String = getTagName()

    fun getTagName(): String {
        return ZennenixLocationManager::class.java.simpleName
    }

}
