package kim.uno.app.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** One callback for a database read: the data, or the error that cancelled it. */
abstract class ValueListener : ValueEventListener {

    abstract fun onResult(snapshot: DataSnapshot?, error: DatabaseError?)

    override fun onDataChange(snapshot: DataSnapshot) = onResult(snapshot, null)

    override fun onCancelled(error: DatabaseError) = onResult(null, error)
}
