/*
 * Robolectric tests for Database, a key-value store over the app's SharedPreferences that can
 * encrypt. Values of every listed type must read back equal after reopening with the same name and
 * key. When encrypted, the raw file must show neither key names nor values. A different key must
 * find nothing and must fail to decrypt.
 */
package com.zennenix.sdk

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zennenix.sdk.core.di.CryptoException
import com.zennenix.sdk.core.di.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class DatabaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Covers text, primitives and Kotlin unsigned types; get receives each value as its default,
     * so the default fixes the type read.
     */
    private val values = listOf<Any>("text", true, 42, 1.5f, 7L, 2.25, 3.toShort(), 4.toByte(), 5u, 6uL, 7.toUShort(), 8.toUByte())

    private fun rawFile(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE).all.toString()

    @Test
    fun encryptedStoreRoundTripsEveryTypeAndHidesItsText() {
        val store = Database(context, "encrypted", "secret", true)
        values.forEachIndexed { i, value -> store.put("key$i", value) }
        store.apply()

        // A second instance on the same name and key reads what the first one wrote.
        val reopened = Database(context, "encrypted", "secret", true)
        values.forEachIndexed { i, value -> assertEquals(value, reopened.get("key$i", value)) }
        assertEquals("text", reopened.getAll()["key0"])
        // Neither a value nor a key name appears in the raw file.
        assertFalse(rawFile("encrypted").contains("text") || rawFile("encrypted").contains("key0"))
    }

    @Test(expected = CryptoException::class)
    fun aWrongKeyFindsNothingAndCannotDecrypt() {
        Database(context, "encrypted", "secret", true).put("name", "text")
        val wrong = Database(context, "encrypted", "other", true)
        // Under another key the stored name is not found, so the default comes back, and getAll
        // then throws the expected CryptoException.
        assertEquals("none", wrong.get("name", "none"))
        wrong.getAll()
    }

    @Test
    fun plainStoreKeepsPlainText() {
        Database(context, "plain", "secret", false).put("name", "text")
        // Without encryption the raw file holds name=text as is.
        assertEquals("{name=text}", rawFile("plain"))
    }
}
