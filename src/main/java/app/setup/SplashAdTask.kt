/*
 * Ad request task that starts the splash view, passing itself into a splash callback.
 */
package app.setup

import callbacks.SplashCallbackImpl
import kim.uno.s8.widget.splash.SplashDefaultView

class SplashAdTask(val splash : SplashDefaultView) : AdRequestTask() {
    override fun execute() {
        splash.start(SplashCallbackImpl(1, this))
    }
}
