/*
 * One callable serves two uses, selected by kind. Kind 0 treats the target as an
 * AppUpdateController and the argument as update info. Any other kind sets a bitmap as an
 * IconHolder's icon. It always returns Unit.
 */
package app.setup

import android.content.Context
import android.graphics.Bitmap
import app.measurement.MeasurementHelper
import icons.IconHolder
import prefs.PrefsUtil

class ResultHandler(
    val kind: Int,
    val target: Any,
) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        when (kind) {

            0 -> {
                val controller = target as AppUpdateController
                val update = p1 as h6.a_2

                // Proceeds only when the update's field a equals 2 and the lookup for option 0 or
                // 1 is non-null; otherwise the controller's failure callback runs.
                if (update.a == 2 && (update.a(h6.c_2.c(0)) != null ||
                            update.a(h6.c_2.c(1)) != null)) {

                    // Store update info for later use
                    controller.appUpdateInfo = update

                    // Persist the update type
                    PrefsUtil.put(
                        MeasurementHelper.from(controller.activity).r as Context,
                        "appUpdateType",
                        controller.updateType
                    )

                    // Start the update flow
                    controller.startUpdateFlow()
                } else {
                    // No eligible update -> trigger fail callback
                    controller.getFailCallback().invoke()
                }
            }

            else -> {
                // These casts are unchecked, so a kind that does not match the target throws
                // ClassCastException.
                val holder = target as IconHolder
                val bitmap = p1 as Bitmap

                // Applies the icon to the view
                holder.view.setIcon(bitmap)
            }
        }

        return Unit
    }
}
