/*
 * Checks where the splash screen leads: LoginActivity when nobody is signed in, and HomeActivity
 * after signUp.
 */
package com.zenreria.angurapp

import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.activities.SplashscreenActivity
import com.zenreria.angurapp.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

class LaunchTest : AppTest() {

    private fun splashLeadsTo(): String? {
        val splash = launch(SplashscreenActivity::class.java)
        // Advances the main looper 2,400 ms and expects nothing started, then 100 ms more. This
        // places the splash delay above 2,400 ms and at most 2,500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertNull("nothing opens before the delay", splash.nextStarted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return splash.nextStarted()?.component?.className
    }

    @Test
    fun splashOpensLoginWhenNobodyIsSignedIn() {
        assertEquals(LoginActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun splashOpensHomeWhenSomebodyIsSignedIn() {
        signUp()
        assertEquals(HomeActivity::class.java.name, splashLeadsTo())
    }
}
