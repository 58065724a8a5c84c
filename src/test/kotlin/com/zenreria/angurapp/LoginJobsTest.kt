/*
 * Runs the login screens through their main paths on LoginActivity and ForgotPassword. Sign up
 * writes a profile and opens home, and sign in moves between the graph's screens before opening
 * home. The reset form checks its email, each document button shows its title and text, and the
 * phone code path signs in and creates a profile. Extension helpers tap a view and idle, type into
 * an EditText, read a TextView and name the next started activity.
 */
package com.zenreria.angurapp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.login.ForgotPassword
import com.zenreria.angurapp.login.LoginActivity
import com.zenreria.angurapp.login.ViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Jobs 2-6: sign up, sign in, password reset, documents, phone code. */
class LoginJobsTest : AppTest() {
    private val home = HomeActivity::class.java.name

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.opened() = nextStarted()?.component?.className
    /**
     * The nav host fragment_login holds the graph, so its NavController reports which login screen
     * is showing.
     */
    private fun LoginActivity.nav() = supportFragmentManager.findFragmentById(R.id.fragment_login)!!.findNavController()

    @Test
    fun signUpWritesProfileAndOpensHome() {
        val login = launch(LoginActivity::class.java)
        for ((id, s) in listOf(R.id.ed_usernamedata to "Asha", R.id.ed_addressdata to "asha@mail.example",
                R.id.ed_mobilenumberdata to "5550100001", R.id.ed_password to "secret1", R.id.ed_cnf_password to "secret1")) login.type(id, s)
        // Ticking the terms box is needed for sign up to go ahead at all.
        login.tap(R.id.cb_termsandconditions)
        login.tap(R.id.cd_signup)
        val p = profile()!!
        // userId must equal the signed-in uid, which ties the profile document to the new account.
        assertEquals(listOf("Asha", auth.uid, "asha@mail.example", "5550100001"), listOf(p.userName, p.userId, p.place, p.mobile))
        assertEquals(home, login.opened())
        // isFinishing shows that the login activity closed itself after starting home, so back
        // does not return to it.
        assertTrue(login.isFinishing)
    }

    /** Sign up's tv_login leads here; tv_forgot_pass opens ForgotPassword, tv_signup leads back. */
    @Test
    fun signInOpensHome() {
        val uid = signUp().userId
        auth.signOut()
        val login = launch(LoginActivity::class.java)
        login.tap(R.id.tv_login)
        login.tap(R.id.tv_forgot_pass)
        assertEquals(ForgotPassword::class.java.name, login.opened())
        login.tap(R.id.tv_signup)
        assertEquals(R.id.loginFragment, login.nav().currentDestination!!.id)
        login.tap(R.id.tv_login)
        login.type(R.id.ed_email, "asha@mail.example")
        login.type(R.id.ed_password, "secret1")
        login.tap(R.id.cd_signin)
        assertEquals(uid, auth.uid)
        assertEquals(home, login.opened())
        assertTrue(login.isFinishing)
    }

    @Test
    fun passwordResetChecksTheEmail() {
        signUp()
        val forgot = launch(ForgotPassword::class.java)
        // Tapping with an empty field sets an error on the field instead of sending anything.
        forgot.tap(R.id.cd_signin)
        assertEquals("Enter Email", forgot.findViewById<EditText>(R.id.ed_email).error?.toString())
        forgot.type(R.id.ed_email, "asha@mail.example")
        forgot.tap(R.id.cd_signin)
        assertEquals("Reset Link Sent to email", latestToast())
        // An email with no account gets a toast instead of the reset link.
        forgot.type(R.id.ed_email, "ravi@mail.example")
        forgot.tap(R.id.cd_signin)
        assertEquals("Enter correct email address", latestToast())
    }

    @Test
    fun documentsShowTheirTitleAndText() {
        val login = launch(LoginActivity::class.java)
        login.tap(R.id.tv_termsandconditions)
        // A ViewFragment instance is made only to call getTerms and getPrivacy for the expected
        // texts.
        val doc = ViewFragment()
        for ((button, title, text) in listOf(
                Triple(R.id.bt_aboutus, "About Us", login.getString(R.string.aboutus)),
                Triple(R.id.bt_termsandconditions, "Angoor terms of use", doc.getTerms()),
                Triple(R.id.bt_privacypolicy, "Privacy Policy", doc.getPrivacy()),
                Triple(R.id.bt_refundpolicy, "Refund Policy", login.getString(R.string.refund)))) {
            login.tap(button)
            assertEquals(title, login.text(R.id.tv_view_title))
            assertEquals(title, text, login.text(R.id.tv_view))
            login.onBackPressedDispatcher.onBackPressed()
            idle()
        }
    }

    @Test
    fun phoneCodeCreatesProfileAndOpensHome() {
        // The phone path reads the user it creates from Constants.curUser.
        Constants.curUser = UserData("Ravi", "", "Delhi", "9876543210")
        val login = launch(LoginActivity::class.java)
        login.nav().navigate(R.id.otpFragment)
        idle()
        login.tap(R.id.tv_resendotp)
        // The code is read from the last PhoneAuthProvider log line, which must name the number
        // with the +91 prefix; the first six-digit word in that line is the code.
        val sms = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg
        assertTrue(sms, "+919876543210" in sms)
        login.type(R.id.ed_otp, Regex("\\b\\d{6}\\b").find(sms)!!.value)
        login.tap(R.id.cd_verify)
        // Verification finishes off the main thread, so the test waits until an activity start is
        // queued.
        waitFor("home") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(home, login.opened())
        val p = profile()!!
        assertEquals(listOf("Ravi", auth.uid, "Delhi", "9876543210"), listOf(p.userName, p.userId, p.place, p.mobile))
    }
}
