/*
 * Checks what the login screens refuse and in what order. Sign up validates its fields one at a
 * time, needs the terms ticked and rejects a taken email, and sign in needs both fields and a
 * matching account. The phone code screen rejects empty and wrong codes, reports a failed sign-in,
 * and handles a user with or without a stored profile. The helpers tap and idle, type into fields
 * and read an EditText's error.
 */
package com.zenreria.angurapp

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The rules of sign up, sign in and the phone code. */
class LoginRulesTest : AppTest() {
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /** Each empty field in form order, then mismatch, then length; unticked terms stop silently; a taken email is refused. */
    @Test
    fun signUpChecksInOrder() {
        // Creates an account with the email used below, so the final sign up is refused as taken.
        signUp()
        auth.signOut()
        val login = launch(LoginActivity::class.java)
        // The password and confirmation are chosen to fail the later checks: five characters long
        // and mismatched.
        val fields = listOf(R.id.ed_usernamedata to "Asha", R.id.ed_addressdata to "asha@mail.example",
            R.id.ed_mobilenumberdata to "5550100001", R.id.ed_password to "secre", R.id.ed_cnf_password to "secrex")
        // Each pass taps sign up with only the earlier fields filled, so the current field gets
        // Required while the next has no error yet; the pass then fills the current field.
        for ((i, field) in fields.withIndex()) {
            login.tap(R.id.cd_signup)
            assertEquals("Required", login.error(field.first))
            if (i < 4) assertNull(login.error(fields[i + 1].first))
            login.type(field.first, field.second)
        }
        login.tap(R.id.cd_signup)
        assertEquals("Password Mismatch", login.error(R.id.ed_cnf_password))
        // With both at five characters the mismatch check passes, and the length rule reports on
        // ed_password.
        login.type(R.id.ed_cnf_password, "secre")
        login.tap(R.id.cd_signup)
        assertEquals("Min Length 6", login.error(R.id.ed_password))
        login.type(R.id.ed_password, "secret")
        login.type(R.id.ed_cnf_password, "secret")
        login.tap(R.id.cd_signup)
        assertNull(latestToast())
        login.tap(R.id.cb_termsandconditions)
        login.tap(R.id.cd_signup)
        assertEquals("Authentication failed.", latestToast())
        assertNull(auth.currentUser)
        assertNull(login.nextStarted())
    }

    @Test
    fun signInNeedsBothFieldsAndAKnownAccount() {
        signUp()
        auth.signOut()
        val login = launch(LoginActivity::class.java)
        login.tap(R.id.tv_login)
        login.tap(R.id.cd_signin)
        assertEquals("Required", login.error(R.id.ed_email))
        assertNull(login.error(R.id.ed_password))
        login.type(R.id.ed_email, "asha@mail.example")
        login.tap(R.id.cd_signin)
        assertEquals("Required", login.error(R.id.ed_password))
        // A wrong password and an unknown email both get the same toast.
        for ((email, password) in listOf("asha@mail.example" to "wrong12", "ravi@mail.example" to "secret1")) {
            ShadowToast.reset()
            login.type(R.id.ed_email, email)
            login.type(R.id.ed_password, password)
            login.tap(R.id.cd_signin)
            assertEquals("Authentication failed.", latestToast())
        }
        assertNull(auth.currentUser)
        assertNull(login.nextStarted())
    }

    /** Empty and wrong codes are refused, a failed sign-in says why; a signing-in user without a profile is told so, one with a profile is not overwritten. */
    @Test
    fun phoneCodeRules() {
        // isLogin marks a sign-in rather than a sign-up, so a missing profile is reported instead
        // of being created.
        Constants.isLogin = true
        Constants.curUser = UserData(mobile = "9876543210")
        val login = launch(LoginActivity::class.java)
        login.supportFragmentManager.findFragmentById(R.id.fragment_login)!!.findNavController().navigate(R.id.otpFragment)
        idle()
        login.tap(R.id.cd_verify)
        assertEquals("OTP is empty", latestToast())
        login.tap(R.id.tv_resendotp)
        val code = Regex("\\b\\d{6}\\b").find(ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg)!!.value
        // One more than the real code, wrapped below a million and zero-padded to six digits, so
        // 999999 becomes 000000. The result is always wrong but well formed.
        login.type(R.id.ed_otp, "%06d".format((code.toInt() + 1) % 1_000_000))
        login.tap(R.id.cd_verify)
        assertEquals("OTP wrong", latestToast())
        assertNull(auth.currentUser)
        // With auth offline the right code still fails: the toast carries the error text, and no
        // dialog stays showing.
        auth.offline = true
        login.type(R.id.ed_otp, code)
        login.tap(R.id.cd_verify)
        assertEquals("Verification Failed A network error has occurred." to false, latestToast() to latestDialog()!!.isShowing)
        auth.offline = false
        login.type(R.id.ed_otp, code)
        login.tap(R.id.cd_verify)
        waitFor("no user dialog") { latestDialog()?.text(android.R.id.message) == "No user found" }
        // Storing a profile for the now signed-in uid lets the next verify open home, and the
        // stored name survives it.
        db.collection("users").document(auth.uid!!).set(UserData("Ravi", auth.uid!!, "Delhi", "9876543210"))
        login.tap(R.id.cd_verify)
        waitFor("home") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, login.nextStarted()?.component?.className)
        assertEquals("Ravi", profile()!!.userName)
    }
}
