/*
 * Exercises the plans sheet, checkout and the profile screen. profileTab signs up, opens
 * HomeActivity, waits for the profile and switches to the profile tab. checkout starts a local
 * CheckoutServer and points the checkout.url property at it. It then sets whether the next payment
 * succeeds, picks a three-month plan at 499, launches CheckoutActivity and returns it with its
 * result dialog. The tests cover the plan cards, paid, cancelled and unreachable checkouts,
 * profile save and its empty-field rule, logout and the contact intents.
 */
package com.zenreria.angurapp

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import checkoutserver.CheckoutServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.Checkout
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.login.LoginActivity
import com.zenreria.angurapp.payment.CheckoutActivity
import com.zenreria.angurapp.payment.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentProfileJobsTest : AppTest() {

    private fun profileTab(): HomeActivity {
        val uid = signUp().userId
        val home = launch(HomeActivity::class.java)
        waitFor("the profile") { Constants.curUser.userId == uid }
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.profileFragment
        idle()
        return home
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun checkout(paid: Boolean = false, reachable: Boolean = true): Pair<CheckoutActivity, AlertDialog> {
        signUp()
        val server = CheckoutServer().start()
        System.setProperty("checkout.url", server.url)
        // Stopping the server before launch leaves the URL pointing at a closed port, which
        // produces the connection error tested below.
        if (!reachable) server.stop()
        Checkout.nextPaymentSucceeds = paid
        Constants.selectedPlan = Constants.MONTH3
        Constants.selectedPlanAmount = "499"
        // The finally block stops the server once the dialog shows or waitFor throws, so no test
        // leaves it running.
        try {
            val activity = launch(CheckoutActivity::class.java)
            waitFor("the payment dialog") { (latestDialog() as? AlertDialog)?.isShowing == true }
            return activity to latestDialog() as AlertDialog
        } finally {
            server.stop()
        }
    }

    /**
     * Collects the text of every TextView under v, depth first in child order; it is used to read
     * a card's plan and price.
     */
    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> listOf()
    }

    private fun Dialog.title() = text(R.id.alertTitle)
    private fun Dialog.message() = text(android.R.id.message)

    /** Job 14: the profile's plans button opens the sheet; each card stores its plan and amount and opens checkout. */
    @Test
    fun plansSheetCardsStorePlanAndOpenCheckout() {
        val home = profileTab()
        home.findViewById<View>(R.id.bt_plans).performClick()
        idle()
        val sheet = latestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        for ((card, plan, price) in listOf(
            Triple(R.id.cd_yearly, "6 Months", "599"),
            Triple(R.id.cd_month3, "3 Months", "499"),
            Triple(R.id.cd_month1, "1 Month", "299"))) {
            // Each card shows exactly two texts, plan then price; for example, cd_month3 shows 3
            // Months and 499.
            assertEquals(listOf(plan, price), allTexts(sheet.findViewById<View>(card)!!))
            sheet.findViewById<View>(card)!!.performClick()
            assertEquals(plan to price, Constants.selectedPlan to Constants.selectedPlanAmount)
            // Every card starts CheckoutActivity, and nextStarted consumes the intent, so each
            // pass sees its own.
            assertEquals(CheckoutActivity::class.java.name, home.nextStarted()?.component?.className)
        }
    }

    /** Job 15: a paid checkout is confirmed, writes plan and date, shows "Payment Success", then opens home. */
    @Test
    fun paidCheckoutWritesPlanAndOpensHome() {
        val before = System.currentTimeMillis()
        val (activity, dialog) = checkout(paid = true)
        assertEquals("Payment Success", dialog.title())
        assertEquals(Constants.MONTH3, profile()!!.plan)
        // The written date lies between the test start and now, so it was stamped during this
        // checkout.
        assertTrue(profile()!!.subscribedDate in before..System.currentTimeMillis())
        // After a paid checkout the pending-payment value reads "null", as HomeJobsTest also
        // expects after start.
        assertEquals("null", SharedPref(activity).getUpdatePaymentError())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(HomeActivity::class.java.name, activity.nextStarted()?.component?.className)
    }

    /** Unpaid: "Payment Failed" with the sheet's answer and a toast; the profile stays Free. */
    @Test
    fun unpaidCheckoutShowsPaymentFailed() {
        val (_, dialog) = checkout()
        assertEquals("Payment Failed", dialog.title())
        assertEquals("Payment cancelled: no payment was made", dialog.message())
        assertEquals("Payment failed 0", latestToast())
        // A cancelled payment leaves the plan at Constants.FREE.
        assertEquals(Constants.FREE, profile()!!.plan)
    }

    /** Unreachable server: "Payment Failed" with the connection error. */
    @Test
    fun unreachableServerShowsPaymentFailed() {
        val (_, dialog) = checkout(reachable = false)
        assertEquals("Payment Failed", dialog.title())
        // The message carries the connection error for the stopped server's host.
        assertTrue(dialog.message()!!.contains("127.0.0.1"))
    }

    /** Job 16: the profile shows the user; save writes the profile and Constants.curUser. */
    @Test
    fun profileShowsUserAndSaves() {
        val home = profileTab()
        assertEquals(listOf("Free", "5550100001", "Asha", "Pune"),
            listOf(R.id.ed_currentsubscription, R.id.ed_mobilenumber, R.id.ed_name, R.id.ed_location).map { home.text(it) })
        // Each edited value differs from signUp's defaults, so the checks below show that the
        // write happened.
        for ((id, value) in listOf(R.id.ed_name to "Ravi", R.id.ed_location to "Goa", R.id.ed_mobilenumber to "5550100002"))
            home.findViewById<EditText>(id).setText(value)
        home.findViewById<View>(R.id.bt_save).performClick()
        // The write is asynchronous, so the test waits for the stored name to change.
        waitFor("the profile write") { profile()!!.userName == "Ravi" }
        assertEquals("Goa" to "5550100002", profile()!!.place to profile()!!.mobile)
        assertEquals(listOf("Ravi", "Goa", "5550100002"), Constants.curUser.run { listOf(userName, place, mobile) })
    }

    /** Any one empty field: toast "Please Fill all details" and nothing changes. */
    @Test
    fun profileSaveWithAnEmptyFieldIsRefused() {
        val home = profileTab()
        // One field is emptied per pass and restored afterwards, so each refusal comes from that
        // field alone.
        for (field in listOf(R.id.ed_name, R.id.ed_location, R.id.ed_mobilenumber)) {
            val edit = home.findViewById<EditText>(field)
            val old = edit.text.toString()
            edit.setText("")
            home.findViewById<View>(R.id.bt_save).performClick()
            idle()
            assertEquals("Please Fill all details", latestToast())
            // Constants.curUser is checked as well as the stored profile, since a refused save
            // leaves both unchanged.
            assertEquals(listOf("Asha", "Pune", "5550100001"), Constants.curUser.run { listOf(userName, place, mobile) })
            edit.setText(old)
        }
        assertEquals("Asha", profile()!!.userName)
    }

    /** Logout signs out, opens LoginActivity and finishes home. */
    @Test
    fun logoutSignsOutAndOpensLogin() {
        val home = profileTab()
        // The checks follow the click with no idle, so sign-out and the new activity start happen
        // within the click itself.
        home.findViewById<View>(R.id.iv_prof_logout).performClick()
        assertNull(auth.currentUser)
        assertEquals(LoginActivity::class.java.name, home.nextStarted()?.component?.className)
        assertTrue(home.isFinishing)
    }

    /** Job 17: contact opens ContactUsFragment, whose WhatsApp, email and call buttons send their intents. */
    @Test
    fun contactUsOffersWhatsAppMailAndDialer() {
        val home = profileTab()
        home.findViewById<View>(R.id.iv_prof_contact).performClick()
        idle()
        val nav = home.supportFragmentManager.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController()
        assertEquals(R.id.contactUsFragment, nav.currentDestination?.id)
        // WhatsApp opens as an ACTION_VIEW link, and mail goes through a chooser wrapping an
        // ACTION_SEND of type message/rfc822 with one recipient. The call button dials a tel URI.
        home.findViewById<View>(R.id.iv_whatsapp).performClick()
        home.nextStarted()!!.run { assertEquals(Intent.ACTION_VIEW to "https://wa.me/+915550100000", action to dataString) }
        home.findViewById<View>(R.id.iv_mail).performClick()
        val mail = home.nextStarted()!!.run { assertEquals(Intent.ACTION_CHOOSER, action); getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! }
        assertEquals(listOf(Intent.ACTION_SEND, "message/rfc822", "Support@mail.example"),
            listOf(mail.action, mail.type, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()))
        home.findViewById<View>(R.id.iv_call).performClick()
        home.nextStarted()!!.run { assertEquals(Intent.ACTION_DIAL to "tel", action to data!!.scheme) }
    }
}
