/*
 * Verifies a phone number with a one-time code through Firebase phone auth, then loads an existing
 * user or creates a new one through the view model and opens HomeActivity on success. Tapping
 * resend requests a code, and onCodeSent stores the verification id in Constants. Tapping verify
 * pairs that id with the typed code and signs in. On success signUp fills Constants.curUser, and
 * Constants.isLogin decides whether the view model fetches or creates the user. The view model's
 * LiveData observers then dismiss the progress dialog and either navigate home or show an error.
 */
package com.zenreria.angurapp.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyProgressDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import kotlinx.android.synthetic.main.fragment_otp.*
import java.util.Calendar
import java.util.concurrent.TimeUnit

class OtpFragment : Fragment(R.layout.fragment_otp) {

    /**
     * Assigned in initViews before any click handler can run, and sendOtp hands it to every code
     * request.
     */
    lateinit var callbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private lateinit var  myProgressDialog:MyProgressDialog
    lateinit var viewmodel:AngoorViewmodel
    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * The progress dialog shown here is dismissed by onVerificationFailed or onCodeSent; the
     * request times out after 60 seconds.
     */
    private fun sendOtp(phoneNo:String) {
        myProgressDialog.showProgressDialog("Waiting for the new OTP ...")
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNo,60L,
            TimeUnit.SECONDS,requireActivity(),callbacks)
    }

    private fun initViews() {
        // Scoped to this fragment, so the observers below see only results from requests made
        // here.
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)

        // Fires after the createUser path in signUp, which is taken when Constants.isLogin is
        // false.
        viewmodel.userCreatedLive.observe(viewLifecycleOwner, { user ->
            myProgressDialog.dismissProgressDialog()
            startActivity(Intent(requireContext(),HomeActivity::class.java))
        })

        viewmodel.errorUserCreatedLive.observe(viewLifecycleOwner, { error->
            myProgressDialog.dismissProgressDialog()
            MyDialog.showErrorDialog(requireContext(), error, null)
        })

        // Builds the number by prefixing "+91" to the stored mobile, e.g. "9876543210" becomes
        // "+919876543210".
        tv_resendotp.setOnClickListener {
            MyToast.getToast(requireContext(), Constants.curUser.mobile)
            sendOtp("+91" + Constants.curUser.mobile)
        }

        // Fires after the getUser path in signUp, which is taken when Constants.isLogin is true.
        viewmodel.userLive.observe(viewLifecycleOwner, {user->
            myProgressDialog.dismissProgressDialog()
            startActivity(Intent(requireContext(),HomeActivity::class.java))
        })

        // Ignores the emitted value and always shows the same fixed message.
        viewmodel.errorUserLive.observe(viewLifecycleOwner, {
            myProgressDialog.dismissProgressDialog()
            MyDialog.showErrorDialog(requireContext(),"No user found",null)
        })

        callbacks =
            object:PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationFailed(e:FirebaseException) {
                    Toast.makeText(
                        requireContext(),
                        "Verification Failed ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                    myProgressDialog.dismissProgressDialog()
                }

                override fun onCodeSent(
                    verificationId:String,
                    token:PhoneAuthProvider.ForceResendingToken
                ) {
                    Toast.makeText(
                        requireContext(),
                        "Code sended",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Kept so verifyVerficationcode can build the credential later; a later resend
                    // overwrites it with the newest id.
                    Constants.storedVerificationId = verificationId
                    myProgressDialog.dismissProgressDialog()

                }

                override fun onVerificationCompleted(credential:PhoneAuthCredential) {
                }

            }

        // Created here, at the end of setup; the click handlers and callbacks above use it only
        // when they fire.
        myProgressDialog = MyProgressDialog(requireContext())
        cd_verify.setOnClickListener {
            val otp = ed_otp.text.toString()
            // Any non-empty text is accepted here; whether the code is correct is settled by the
            // sign-in result.
            if (otp.length > 0) {
                myProgressDialog.showProgressDialog("OTP is verifying ... Please wait")
                verifyVerficationcode(otp)
            } else {
                MyToast.getToast(requireContext(), "OTP is empty")
            }
        }
    }

    private fun verifyVerficationcode(code:String) {
        // Pairs the typed code with the last verification id stored by onCodeSent.
        val credential = PhoneAuthProvider.getCredential(
            Constants.storedVerificationId,
            code
        )
        signUp(credential)
    }

    fun signUp(credential:PhoneAuthCredential) {
        FirebaseAuth.getInstance()
            .signInWithCredential(credential).addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    val user = task.result?.user
                    Constants.curUser.userId = "${user?.uid}"
                    // Stamped on every successful sign-in, on both the login and the create path.
                    Constants.curUser.accountCreatedDate=Calendar.getInstance().timeInMillis
                    // Chooses between fetching an existing record by uid and creating one from
                    // Constants.curUser.
                    if(Constants.isLogin)
                    {
                        viewmodel.getUser("${user?.uid}")
                    }
                    else{
                        viewmodel.createUser(Constants.curUser)
                    }
                } else {
                    // Every failure dismisses the dialog: invalid credentials say the OTP is wrong,
                    // any other failure shows its message.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        myProgressDialog.dismissProgressDialog()
                        Toast.makeText(requireContext(),"OTP wrong",Toast.LENGTH_SHORT).show()
                    } else {
                        myProgressDialog.dismissProgressDialog()
                        Toast.makeText(requireContext(),"Verification Failed ${task.exception?.message}",Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }
}
