package app.setup

import com.google.android.gms.internal.ads.uh0
import com.google.android.gms.internal.ads.vg
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kim.uno.s8.activity.PermissionsActivity

class PurchaseVerifyListener(val purchase: d3.e_2) : ValueEventListener {

    // Called if there's a cancellation
    override fun onCancelled(error: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Billing is contacted only when the snapshot exists and a client is present; otherwise
        // nothing happens.
        if (dataSnapshot.exists()) {

            PermissionsActivity.billingClient?.let { billingClient ->
                // Get the purchase token from the purchase object
                val purchaseToken = purchase.b()
                    ?: throw IllegalArgumentException("Purchase token must be set")

                // Build the input data from the token
                val inputData = uh0()
                inputData.a = purchaseToken


                // Hand a response listener and the input data to the BillingClient
                vg().let { responseListener ->
                    billingClient.b(responseListener, inputData)
                }
            }
        }
    }
}
