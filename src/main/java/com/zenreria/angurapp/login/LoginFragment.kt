/*
 * Registers a new account from a sign-up form. Tapping the sign-up card validates the fields,
 * requires the terms checkbox, creates a Firebase email/password user, then stores a profile
 * document and opens HomeActivity. Two text links navigate to the sign-in and agreement screens
 * through the NavController of the fragment held under R.id.fragment_login. check_empty runs
 * before any network call, and the profile is written only in updateUI, after account creation
 * succeeds.
 */
package com.zenreria.angurapp.login

import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.zenreria.angurapp.R
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.dialog.MyProgressDialog

class LoginFragment : Fragment(R.layout.fragment_login) {
	lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
	/**
	 * Filled only in updateUI; because it is lateinit, reading it before then throws.
	 */
	private lateinit var data: UserData
	private var myProgressDialog: MyProgressDialog? = null
	private val auth: FirebaseAuth = FirebaseAuth.getInstance()
	private val TAG = "Authentication"
	private val db = FirebaseFirestore.getInstance()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initViews()
	}

	private fun initViews() {
		requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
			val fragment = fragmentManager!!.findFragmentById(R.id.fragment_login)
			fragment!!.findNavController().navigate(R.id.action_loginFragment_to_signInFragment)
		}

		requireView().findViewById<TextView>(R.id.tv_termsandconditions).setOnClickListener {
			val fragment = fragmentManager!!.findFragmentById(R.id.fragment_login)
			fragment!!.findNavController().navigate(R.id.action_loginFragment_to_agreementFragment)
		}
		requireView().findViewById<MaterialCardView>(R.id.cd_signup).setOnClickListener {
			// The && short-circuits, so the terms box is tested only once every field is valid. An
			// unchecked box shows no message of its own.
			if (check_empty() && requireView().findViewById<CheckBox>(R.id.cb_termsandconditions).isChecked) {
				// The address field is used as the account email. The listener is bound to the
				// activity, so it is dropped when that activity stops.
				auth.createUserWithEmailAndPassword(
					requireView().findViewById<AppCompatEditText>(R.id.ed_addressdata).text.toString(),
					requireView().findViewById<AppCompatEditText>(R.id.ed_password).text.toString()
				).addOnCompleteListener(requireActivity()) { task ->
					if (task.isSuccessful) {
						Log.d(TAG, "createUserWithEmail:success")
						// A successful creation leaves the new user signed in, which is why
						// currentUser is expected to be non-null here.
						val user = auth.currentUser!!
						updateUI(user)
					} else {
						Log.w(TAG, "createUserWithEmail:failure", task.exception)
						Toast.makeText(requireContext(), "Authentication failed.", Toast.LENGTH_SHORT).show()
					}

				}
			}
		}
	}

	private fun updateUI(user: FirebaseUser) {

		data = UserData(
			requireView().findViewById<AppCompatEditText>(R.id.ed_usernamedata).text.toString(),
			user.uid,
			requireView().findViewById<AppCompatEditText>(R.id.ed_addressdata).text.toString(),
			requireView().findViewById<AppCompatEditText>(R.id.ed_mobilenumberdata).text.toString()
		)
		// The profile is keyed by the Firebase uid under the users collection. set is not awaited,
		// so HomeActivity starts and this activity finishes whether or not the write completes.
		val documentReference = db.collection("users").document(user.uid)
		documentReference.set(data)
		val intent = Intent(requireContext(), HomeActivity::class.java)
		startActivity(intent)
		requireActivity().finish()

	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, putting the error on that
	 * field and returning false.
	 */
	private fun check_empty(): Boolean {
		if (requireView().findViewById<AppCompatEditText>(R.id.ed_usernamedata).text.toString().isEmpty()) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_usernamedata).error = "Required"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_addressdata).text.toString().isEmpty()) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_addressdata).error = "Required"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_mobilenumberdata).text.toString().isEmpty()) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_mobilenumberdata).error =
				"Required"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_password).text.toString().isEmpty()) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_password).error =
				"Required"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_cnf_password).text.toString().isEmpty()) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_cnf_password).error =
				"Required"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_cnf_password).text.toString() != requireView().findViewById<AppCompatEditText>(
				R.id.ed_password
			).text.toString()
		) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_cnf_password).error =
				"Password Mismatch"
			return false
		} else if (requireView().findViewById<AppCompatEditText>(R.id.ed_cnf_password).text.toString().length < 6) {
			requireView().findViewById<AppCompatEditText>(R.id.ed_password).error =
				"Min Length 6"
			return false
		}
		return true
	}
}
