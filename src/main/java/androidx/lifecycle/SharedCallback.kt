/*
 * Runs one of three bodies chosen by kind. Kind 0 raises one lifecycle observer step by step to
 * its registry's state. Kind 1 writes a duration slider value into notification settings, and
 * every other kind writes a margin slider value. Target, argument and value are cast to types
 * fixed by the kind, so a mismatched pairing throws ClassCastException. Both slider bodies save
 * the edited settings and then report a style change with a message string.
 */
package androidx.lifecycle

import collection.ValueMap
import com.google.android.gms.internal.play_billing.e5_2
import editor.MarginEditor
import app.notification.ui.SettingsEditor
import formatting.ProgressFormat
import kim.uno.s8.R
import app.overlay.StyleChangeNotifier
import style.StyleDefaults
import ui.ConfirmDialog

/**
 * Shared callback: [kind] selects the body that runs, [target] and [argument] are the objects it
 * works on.
 */
class SharedCallback(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : (Any?) -> Unit {
	override fun invoke(value: Any?) {
		when (kind) {
			// Any kind other than 0 or 1 runs the margin branch.
			0 -> (target as LifecycleRegistry).let { registry ->
				(argument as LifecycleOwner).let { owner ->
					(value as Map.Entry<*, *>).let { observerWithStateByEntry ->
						val key = observerWithStateByEntry.key as LifecycleObserver
						// The value is a map entry pairing the observer with its
						// ObserverWithState.
						val observerWithState = observerWithStateByEntry.value as LifecycleRegistry.ObserverWithState
						// Moves the observer up one state at a time until it reaches the registry's state.
						while (observerWithState.state < registry.state &&
							!registry.f &&
							registry.observerMap.a.a(key)
						) {
							// The observer's current state stays on parentStates only while its
							// event is dispatched.
							registry.parentStates.add(observerWithState.state)
							// Only ordinals 1 to 3 have an upward event, so ordinal 2 yields
							// ON_START; any other ordinal throws.
							val upEvent = when (observerWithState.state.ordinal) {
								1 -> Lifecycle.Event.ON_CREATE
								2 -> Lifecycle.Event.ON_START
								3 -> Lifecycle.Event.ON_RESUME
								else -> null
							} ?: throw IllegalStateException(
								"no event up from ${observerWithState.state}"
							)
							observerWithState.dispatchEvent(owner, upEvent)
							registry.parentStates.removeLast()
						}
					}
				}
			}
			1 -> (target as SettingsEditor).let { settingsEditor ->
				(argument as ConfirmDialog).let { dialog ->
					(value as Int).let { progress ->
						settingsEditor.durationValue.text = progress.toString()
						// The text and the bar both show the raw progress value.
						settingsEditor.durationBar.progress = progress
						settingsEditor.currentSettings().let { settings ->
							ProgressFormat.format(settingsEditor.durationBar, 1)
								.also { _ ->
									if (settings.bigIcon == null) {
										// The map is created on first use so the messageDuration
										// entry has somewhere to go.
										settings.bigIcon = ValueMap()
									}
								}.also { format ->
									settings.bigIcon?.put("messageDuration", format)
								}.let { _ ->
									settingsEditor.saveSettings(settings).let { _ ->
										dialog.context.let { context ->
											StyleChangeNotifier.notifyStyleChanged(
												context,
												settings,
												e5_2.c(context, "getContext(...)", dialog, R.string.msg_style_changed)
											)
										}
									}
								}
						}
					}
				}
			}
			else -> (target as MarginEditor).let { marginEditor ->
				(argument as ConfirmDialog).let { dialog ->
					(value as Int).let { progress ->
						marginEditor.marginValue.text = (progress).toString()
						// The bar is offset by half its max, so with a max of 100 a value of -10
						// puts the bar at 40.
						marginEditor.marginBar.progress = progress.plus(
							other = marginEditor.marginBar.max.div(
								other = 2
							)
						)
						// Half the max is subtracted back, so a bar at 40 with a max of 100 stores
						// "-10.0".
						marginEditor.currentSettings().let { settings ->
							(marginEditor.marginBar.progress.minus(
								other = marginEditor.marginBar.max.div(
									other = 2
								)
							)).toFloat().toString().let { progressVertical ->
								if (settings.appleDynamicIsland2 == null) {
									// If the map is still null after this call, the safe call
									// below skips the write.
									StyleDefaults.registerDynamicIsland2(settings)
								}
								settings.appleDynamicIsland2?.put(
									"marginVertical",
									progressVertical
								)
								// Settings are saved before the style change is reported.
								marginEditor.saveSettings(settings)
								dialog.context.let { context ->
									StyleChangeNotifier.notifyStyleChanged(
										context,
										settings,
										e5_2.c(context, "getContext(...)", dialog, R.string.msg_style_changed)
									)
								}
							}
						}
					}
				}
			}
		}
	}
}
