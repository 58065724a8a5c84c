/*
 * Hosts the bottom-navigation screens and keeps the user's subscription state up to date. setUI
 * creates the view model, requests the signed-in user and observes its LiveData. Each loaded user
 * is stored in Constants and its plan is checked for expiry. checkForPendingPayment then retries a
 * subscription update that was saved in SharedPref, and it needs the view model that setUI has
 * already created.
 */
package com.zenreria.angurapp.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyProgressDialog
import com.zenreria.angurapp.firebase.AngoorViewmodel
import com.zenreria.angurapp.payment.SharedPref
import java.util.Calendar

class HomeActivity : AppCompatActivity() {

    lateinit var sharedPref: SharedPref
    lateinit var myProgressDialog: MyProgressDialog
    lateinit var viewmodel: AngoorViewmodel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and screen recording of every screen hosted here.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        );
        setContentView(R.layout.activity_home)

        val appBarConfiguration = AppBarConfiguration(setOf(
            R.id.homeFragment, R.id.seriesFragment, R.id.favtFragment, R.id.profileFragment))
        val bottomNavView = findViewById<BottomNavigationView>(R.id.nav_view)
        bottomNavView.setupWithNavController(
            findNavController(R.id.fragmentContainerView_home)
        )
        var navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentContainerView_home)!!
        val navController = navHostFragment.findNavController()
        // The bottom bar is hidden only on the two player destinations and shown on all others, so
        // playback gets the full screen.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            if (destination.id == R.id.moviePlayFragment || destination.id == R.id.seriesPlayFragment) {
                hideBottomNav()
            } else {
                showBottomNav()
            }
        }
        sharedPref = SharedPref(this)
        myProgressDialog = MyProgressDialog(this)

        // setUI must run first because it assigns the lateinit viewmodel; calling
        // checkForPendingPayment before it would throw UninitializedPropertyAccessException.
        setUI()
        checkForPendingPayment()
    }

    /**
     * The SharedPref value uses the literal string "null" to mean nothing is pending. Any other
     * value is passed as the plan to updateSubscription, stamped with the current time. Dismissing
     * the success dialog or pressing its button starts HomeActivity again.
     */
    private fun checkForPendingPayment() {
        val f_dismiss = DialogInterface.OnDismissListener {
            startActivity(
                Intent(this, HomeActivity::class.java).apply {
                }
            )
        }
        val f_cancel = DialogInterface.OnClickListener { p0, p1 ->
            startActivity(
                Intent(this, HomeActivity::class.java).apply {
                }
            )
        }
        viewmodel.userSubscriptionLive.observe(this, {
            // Resetting the saved value to "null" on success stops the same update from being
            // retried on the next launch.
            sharedPref.updatePaymentError("null")
            myProgressDialog.dismissProgressDialog()
            MyDialog.showPaymentSuccessDialog(this, "You subscribed to premium plans", f_dismiss, f_cancel)
        })
        viewmodel.errorUserSubscriptionLive.observe(this, {
            myProgressDialog.dismissProgressDialog()
            MyDialog.showErrorDialog(this, it.toString(), null)
        })
        var paymentError = sharedPref.getUpdatePaymentError()
        // This compares against the text "null", not a Kotlin null, to match the value stored
        // above.
        if(paymentError != "null") {
            myProgressDialog.showProgressDialog("Subscription updating ....")
            viewmodel.updateSubscription(paymentError, Calendar.getInstance().timeInMillis)
        }
    }

    fun setUI() {
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)
        // With no signed-in uid the user is never requested, so userLive never emits and
        // isSubscribed keeps its current value.
        if(FirebaseAuth.getInstance().uid != null) {
            viewmodel.getUser(FirebaseAuth.getInstance().uid!!)
        }
        viewmodel.userLive.observe(this, {
            Constants.curUser = it
            // A fresh mutable copy is taken on each emission, so edits to favtMovies do not change
            // the list inside curUser.
            Constants.favtMovies = it.favtMovies.toMutableList()
            checkForSubscription(it)
        })
        viewmodel.errorUserLive.observe(this, {
            MyDialog.showErrorDialog(this, it, null)
        })
        viewmodel.userSubscriptionLive.observe(this, {
        })
        viewmodel.errorUserFavtLive.observe(this, {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Only the three paid labels reach updateSubscription. A FREE plan, or any other string,
     * leaves isSubscribed unchanged.
     */
    fun checkForSubscription(it: UserData) {
        if(it.plan != Constants.FREE) {
            when(it.plan){
                Constants.MONTH1 -> {
                    updateSubscription(it, 1)
                }
                Constants.MONTH3 -> {
                    updateSubscription(it, 3)
                }
                Constants.MONTH6 -> {
                    updateSubscription(it, 6)
                }
            }
        }
    }

    /**
     * Expiry is subscribedDate plus the plan's months, and Calendar clamps the day to the month's
     * end. For example, a 1-month plan from 31 January expires on the last day of February at the
     * same time of day. The user counts as subscribed up to and including that instant. After it,
     * the stored plan is reset to FREE with a date of 0.
     */
    private fun updateSubscription(it: UserData, month: Int) {
        val userCal = Calendar.getInstance()
        userCal.clear()
        userCal.setTimeInMillis(it.subscribedDate)
        userCal.add(Calendar.MONTH, month)
        val userMilliSec = userCal.getTimeInMillis()
        val curCal = Calendar.getInstance()
        Constants.isSubscribed = curCal.timeInMillis <= userMilliSec
        if (!Constants.isSubscribed) {
            viewmodel.updateSubscription(Constants.FREE, 0)
        }
    }

    fun showBottomNav() {
        val bottomNavView = findViewById<BottomNavigationView>(R.id.nav_view)
        bottomNavView.visibility = View.VISIBLE
    }

    fun hideBottomNav() {
        val bottomNavView = findViewById<BottomNavigationView>(R.id.nav_view)
        bottomNavView.visibility = View.GONE
    }
}
