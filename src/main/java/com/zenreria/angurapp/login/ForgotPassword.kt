/*
 * Sends a password reset email to the address typed into ed_email, after refusing an empty field
 * with an inline error.
 */
package com.zenreria.angurapp.login

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.zenreria.angurapp.R

class ForgotPassword : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        findViewById<MaterialCardView>(R.id.cd_signin).setOnClickListener {
            // An empty field stops here, and no request is made.
            if(findViewById<AppCompatEditText>(R.id.ed_email).text.toString().isEmpty()){
                findViewById<AppCompatEditText>(R.id.ed_email).error="Enter Email"
            }
            else{
            	// The request runs asynchronously. The completion listener does not inspect the
            	// error, so any failure at all shows the same wrong-address toast.
            	FirebaseAuth.getInstance().sendPasswordResetEmail(findViewById<AppCompatEditText>(R.id.ed_email).text.toString())
            		.addOnCompleteListener{
            			if(it.isSuccessful){
            				Toast.makeText(this,"Reset Link Sent to email",Toast.LENGTH_LONG).show()
            			}
            			else{
            				Toast.makeText(this,"Enter correct email address",Toast.LENGTH_LONG).show()
            			}
            		}
            }
        }
    }
}
