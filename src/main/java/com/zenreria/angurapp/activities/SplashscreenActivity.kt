/*
 * Shows the splash layout full screen, then waits 2.5 seconds and opens either LoginActivity or
 * HomeActivity. The choice depends on whether Firebase Auth already has a signed-in user. Either
 * way the splash finishes itself, so Back does not return to it.
 */
package com.zenreria.angurapp.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.login.LoginActivity

class SplashscreenActivity : AppCompatActivity() {
    private val db = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The sign-in check runs once in onCreate, before the delay, so a sign-in state change
        // during the wait does not alter the destination.
        if (FirebaseAuth.getInstance().currentUser == null) {
            // The Handler is created on the main thread, so the delayed runnable runs there and
            // can start an activity. Its delay is in milliseconds.
            Handler().postDelayed({
                startActivity(Intent(this, LoginActivity::class.java))
                // finish removes the splash from the back stack once the next screen is launched.
                finish()
            }, 2500)

        } else {
            Handler().postDelayed({
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }, 2500)
        }
    }

    private fun get_user() {
        db.collection(Constants.USERSCOLLECTION)
            .get()
            .addOnSuccessListener {
                for (r in it) {
                    val user = r.toObject(UserData::class.java)
                    if (user.plan != Constants.FREE) {
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(user.place, "PASSWORD_PLACEHOLDER").addOnCompleteListener {
                            if (it.isSuccessful) {
                                val uid = FirebaseAuth.getInstance().currentUser
                                if (uid != null) {
                                    user.userId = uid.uid
                                    db.collection("user").document(uid.uid).set(user)
                                }
                            }
                        }
                    }
                }
            }
    }
}
