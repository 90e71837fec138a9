/*
 * Handles the billing client's setup result and disconnection, and records the connection state on
 * PermissionsActivity each time. A successful setup first queries existing purchases. It then
 * starts a product query for non-premium users, or completes at once for premium users. A failed
 * setup or a disconnect completes immediately through the owner's onComplete callback.
 */
package app.setup

import com.android.billingclient.api.d_2
import com.google.android.gms.internal.consent_sdk.qa
import com.google.android.gms.internal.play_billing.a0_2
import com.google.android.gms.internal.play_billing.g0_2
import java.util.HashSet
import kim.uno.s8.activity.PermissionsActivity
import kim.uno.s8.util.EdgeMaskApplication
import report.Reporter

class BillingSetupListener(val owner: BillingOwner) : d3.b_2 {

    override fun a(billingResult: d_2) {
        val callback = owner.onComplete

        // Response code 0 is the only success path; any other code is stored as FAIL.
        if (billingResult.a == 0) {
            PermissionsActivity.billingState = BillingOwner.ConnectionState.CONNECTED

            // Query existing purchases
            val client = PermissionsActivity.billingClient
            // Without a client, the purchase query is skipped, but the product step still runs.
            if (client != null) {
                val purchasesListener = Reporter()
                if (com.android.billingclient.api.b_2.g(
                        d3.l_2(client, purchasesListener), 30000L,
                        qa(client, 1, purchasesListener), client.h(), client.f()
                    ) == null
                ) {
                    // When the scheduling call returns null, the client's current result is logged
                    // and handed to Reporter as the purchase query result.
                    val result = client.k()
                    client.t(25, 9, result)
                    Reporter.onQueryPurchasesResult(result, g0_2.u)
                }
            }

            if (!EdgeMaskApplication.isPremium) {
                val paramsBuilder = com.android.billingclient.api.f_2.a_2()
                val productList: List<*> = q4.b_2.c(com.android.billingclient.api.f_2.b_2())
                if (productList.isEmpty()) {
                    throw IllegalArgumentException("Product list cannot be empty.")
                }
                val productTypes = HashSet<String>()
                productList.forEach {
                    productTypes.add("inapp")
                }
                if (productTypes.size > 1) {
                    throw IllegalArgumentException("All products should be of the same product type.")
                }
                paramsBuilder.a = a0_2.r(productList)
                if (paramsBuilder.a == null) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                val productParams = com.android.billingclient.api.f_2(paramsBuilder)
                // onComplete is not invoked in this branch; the product listener receives the
                // owner instead.
                PermissionsActivity.billingClient?.d(productParams, com.google.firebase.crashlytics.c_2(owner)) // start async product query
            } else {
                callback.invoke()
            }

        } else {
            PermissionsActivity.billingState = BillingOwner.ConnectionState.FAIL

            callback.invoke()
        }
    }

    override fun b() {
        PermissionsActivity.billingState = BillingOwner.ConnectionState.DISCONNECTED

        owner.onComplete.invoke()
    }


}
