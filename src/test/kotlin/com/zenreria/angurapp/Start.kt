package com.zenreria.angurapp

import android.app.Activity
import android.os.Looper
import checkoutserver.CheckoutServer
import com.zenreria.angurapp.activities.SplashscreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host does: SplashscreenActivity under Robolectric, with the stand-ins of
 * stubs/ (the checkout server on 127.0.0.1), waits out the splash delay and prints the screen it
 * reached. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = CheckoutServer().start()
        System.setProperty("checkout.url", server.url)
        val splash = Robolectric.setupActivity(SplashscreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("Reached: ${screen.javaClass.simpleName}")
        server.stop()
    }
}
