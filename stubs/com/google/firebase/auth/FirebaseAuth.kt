/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here. Accounts live in
 * memory for the life of the process: email accounts with their passwords, and phone users made
 * by PhoneAuthProvider. Results come as play-services Tasks, whose listeners run on the main thread.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser)

open class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

class FirebaseAuth private constructor() {
    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = HashMap<String, Account>()
    private val phoneUsers = HashMap<String, FirebaseUser>()

    /** Codes sent by PhoneAuthProvider: verification id to phone number and code. */
    internal val sentCodes = HashMap<String, Pair<String, String>>()

    /** For tests: phone sign-in fails as it does when the network is down. */
    internal var offline = false

    var currentUser: FirebaseUser? = null
        private set

    val uid: String?
        get() = currentUser?.uid

    fun signOut() {
        currentUser = null
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val error = when {
            !EMAIL.matches(email) -> FirebaseAuthInvalidCredentialsException("The email address is badly formatted.")
            password.length < 6 -> FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]")
            accounts.containsKey(email) -> FirebaseException("The email address is already in use by another account.")
            else -> null
        }
        if (error != null) return Tasks.forException(error)
        val account = Account(password, FirebaseUser(newUid()))
        accounts[email] = account
        return signIn(account.user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]
            ?: return Tasks.forException(FirebaseException("There is no user record corresponding to this identifier."))
        if (account.password != password) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."))
        }
        return signIn(account.user)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (accounts.containsKey(email)) Tasks.forResult(null)
        else Tasks.forException(FirebaseException("There is no user record corresponding to this identifier."))

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        if (offline) return Tasks.forException(FirebaseException("A network error has occurred."))
        val sent = sentCodes[credential.verificationId]
        if (sent == null || sent.second != credential.smsCode) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid."))
        }
        return signIn(phoneUsers.getOrPut(sent.first) { FirebaseUser(newUid()) })
    }

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private var instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance

        /** For tests: forgets every account and signs out. */
        internal fun reset() {
            instance = FirebaseAuth()
        }
    }
}
