/*
 * Gives every Robolectric test the same starting point: freshStart runs before each test and
 * resets the Firebase singletons, the Checkout flag, the checkout.url property and every Constants
 * field it lists. The helpers write data through the same FirebaseAuth and FirebaseFirestore
 * instances the app reads. launch starts activities, and idle and waitFor drive the main looper.
 * The toast and dialog helpers read, through Robolectric shadows, what the app showed last.
 */
package com.zenreria.angurapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.razorpay.Checkout
import com.zenreria.angurapp.data.EpisodeData
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.data.UserData
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: every test starts with empty stand-ins (no accounts, no documents, unpaid
 * checkout) and the app's shared state as at a fresh start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * These are getters, so each access calls getInstance again instead of keeping an instance
     * from before freshStart's reset.
     */
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    @Before
    fun freshStart() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        Checkout.nextPaymentSucceeds = false
        // Cleared so that a checkout server URL set by one test does not reach the next.
        System.clearProperty("checkout.url")
        Constants.curUser = UserData()
        Constants.curMovie = MovieData()
        Constants.curEpisode = EpisodeData()
        Constants.curView = listOf()
        Constants.favtMovies = mutableListOf()
        Constants.isSubscribed = false
        Constants.is15DaysUser = false
        Constants.isLogin = false
        Constants.curViewDoc = ""
        Constants.selectedPlan = ""
        Constants.selectedPlanAmount = ""
    }

    /** Creates an email account, signs it in and stores its profile; returns the profile. */
    fun signUp(email: String = "asha@mail.example", user: UserData = UserData("Asha", "", "Pune", "5550100001")): UserData {
        // The new account's uid becomes both userId and the profile's document id, which profile()
        // reads by.
        val uid = auth.createUserWithEmailAndPassword(email, "secret1").result.user.uid
        user.userId = uid
        db.collection(Constants.USERSCOLLECTION).document(uid).set(user)
        return user
    }

    fun profile(uid: String = auth.uid!!): UserData? =
        db.collection(Constants.USERSCOLLECTION).document(uid).get().result.toObject(UserData::class.java)

    fun addMovies(vararg movies: MovieData) {
        for (movie in movies) db.collection(Constants.MOVIESCOLLECTION).document(movie.id).set(movie)
    }

    /** The controller of the activity that [launch] started last. */
    lateinit var launched: ActivityController<out Activity>

    /**
     * setup() takes the activity through its start-up lifecycle, and the trailing idle() runs
     * whatever start-up posted to the main looper before the activity is returned.
     */
    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).also { launched = it }.setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds: the app's loads run on background threads. */
    fun waitFor(what: String = "the app", condition: () -> Boolean) {
        // Allows ten seconds in all. Each pass idles the looper, tests the condition and sleeps 5
        // ms so background work can progress; on timeout it throws with what in the message.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
        }
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun Dialog.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity
}
