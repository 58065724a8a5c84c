/*
 * Signs a user in with email and password through Firebase Auth, opens HomeActivity and closes the
 * host activity on success. check_empty runs first, so no request is sent while a field is empty.
 * Other taps lead to the sign-up screen through navigation or to the ForgotPassword activity.
 */
package com.zenreria.angurapp.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthProvider
import com.zenreria.angurapp.R
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.dialog.MyProgressDialog
import kotlinx.android.synthetic.main.fragment_signin.*

class SignInFragment:Fragment(R.layout.fragment_signin) {
    lateinit var callbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private lateinit var  myProgressDialog:MyProgressDialog

    // Initialize Firebase Auth
    private var auth = FirebaseAuth.getInstance()

    // Tag attached to the success and failure log lines of the sign-in request.
    private var TAG = "Authentication"

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        tv_signup.setOnClickListener {
            // Navigates through the controller of the fragment with id fragment_login, from this
            // screen to the sign-up destination.
            fragmentManager!!.findFragmentById(R.id.fragment_login)!!.findNavController().navigate(R.id.action_signInFragment_to_loginFragment)
        }

        cd_signin.setOnClickListener {

            // The request is sent only when both fields hold text; otherwise check_empty has
            // already flagged the first empty field.
            if(check_empty()){
                auth.signInWithEmailAndPassword(ed_email.text.toString(), ed_password.text.toString())
                    .addOnCompleteListener(requireActivity()) { task->
                        if (task.isSuccessful) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithEmail:success")
                            // Read from auth after the task succeeds, since that is when the
                            // signed-in user is set.
                            val user = auth.currentUser
                            updateUI(user!!)
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.exception)
                            Toast.makeText(requireContext(),"Authentication failed.",Toast.LENGTH_SHORT).show()
                        }
                    }
            }
        }

        tv_forgot_pass.setOnClickListener {
                startActivity(Intent(requireContext(),ForgotPassword::class.java))
        }
        myProgressDialog=MyProgressDialog(requireContext())
        }

    // Checks email before password and returns at the first empty one, so only one field is
    // flagged per tap. Text made only of spaces counts as filled.
    private fun check_empty():Boolean {
        if(ed_email.text.toString().length==0)
        {
            ed_email.error="Required"
            return false;
        }
        if(ed_password.text.toString().length==0)
        {
            ed_password.error="Required"
            return false;
        }
        return true
    }

    // Finishing the activity takes it off the back stack, so Back from HomeActivity does not
    // return to the sign-in screen.
    private fun updateUI(user:FirebaseUser) {
        startActivity(Intent(requireContext(),HomeActivity::class.java))
        requireActivity().finish()
    }
}
