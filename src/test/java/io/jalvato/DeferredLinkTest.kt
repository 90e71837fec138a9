/*
 * Drives the install-referrer receiver through broadcasts in Robolectric and checks what it keeps
 * and forwards. ForwardedReceiver records each intent it gets in a shared companion list, and the
 * test points DeferredLinkReceiver's "forward" meta-data at it. The two deliveries run in order,
 * so the second's checks rely on the state the first left behind.
 */
package io.jalvato

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import io.jalvato.deeplink.handler.DeepLinkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A receiver an app names in DeferredLinkReceiver's meta-data. */
class ForwardedReceiver : BroadcastReceiver() {
    /**
     * Appends to the companion list, which all instances share and nothing here clears, so the
     * count adds up across deliveries.
     */
    override fun onReceive(context: Context, intent: Intent) {
        received += intent
    }

    companion object {
        val received = mutableListOf<Intent>()
    }
}

@RunWith(RobolectricTestRunner::class)
class DeferredLinkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun deliver(intent: Intent) {
        // Setting the action and package sends the broadcast only to this app's receivers. Idling
        // the main looper runs onReceive before the caller checks anything.
        app.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun referrerIsDecodedKeptAndDispatchedOnlyWhenPresent() {
        // The meta-data goes on the registered receiver info before the first delivery, so the
        // receiver already has a forward target when it runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).receivers
            .single { it.name == DeferredLinkReceiver::class.java.name }
            .metaData = Bundle().apply { putString("forward", ForwardedReceiver::class.java.name) }

        deliver(Intent().putExtra("referrer", "utm_source%3Dmail%26deep_link%3Dkim.uno.s8%253A%252F%252Fguide"))
        // The stored link is the referrer decoded once: %3D and %26 become = and &, while %253A
        // only becomes %3A.
        assertEquals("utm_source=mail&deep_link=kim.uno.s8%3A%2F%2Fguide", DeepLinkHandler.getDeferredLink())
        assertEquals("utm_source%3Dmail%26deep_link%3Dkim.uno.s8%253A%252F%252Fguide",
            ForwardedReceiver.received.single().getStringExtra("referrer"))

        // This intent has no "referrer" extra. Nothing is forwarded, the earlier link stays, and a
        // message is logged under "JalvaTo".
        deliver(Intent().putExtra("utm_source", "mail"))
        assertEquals(1, ForwardedReceiver.received.size)
        assertEquals("utm_source=mail&deep_link=kim.uno.s8%3A%2F%2Fguide", DeepLinkHandler.getDeferredLink())
        assertTrue(ShadowLog.getLogsForTag("JalvaTo").any { it.msg == "Got a deferred deep link but no referrer." })
    }
}
