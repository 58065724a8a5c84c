/*
 * Stand-in for Firebase's phone sign-in (see FirebaseAuth.kt). No SMS can be sent here: the code
 * is written to the log under the tag "PhoneAuthProvider", where a person or a test reads it.
 */
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
    }

    class ForceResendingToken internal constructor()

    /**
     * Here timeout, unit and activity are ignored, and onVerificationCompleted is never called.
     * The real provider uses the timeout for automatic SMS retrieval and can complete verification
     * without a typed code.
     */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks
    ) {
        val main = Handler(Looper.getMainLooper())
        if (!PHONE.matches(phoneNumber)) {
            main.post { callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")) }
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = "%06d".format(random.nextInt(1_000_000))
        FirebaseAuth.getInstance().sentCodes[verificationId] = phoneNumber to code
        Log.i(TAG, "SMS to $phoneNumber: $code is your verification code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    companion object {
        const val TAG = "PhoneAuthProvider"
        private val PHONE = Regex("\\+[1-9][0-9]{7,14}")
        private val random = SecureRandom()
        private val instance = PhoneAuthProvider()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}
