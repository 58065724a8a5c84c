/*
 * Stand-in for Razorpay's checkout, a billing service that can't be had here. It answers unpaid:
 * open() reports onPaymentError to the activity, unless a test's own call has set the next payment
 * to succeed; then it reports onPaymentSuccess for the order_id of the options.
 */
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class PaymentData(val orderId: String, val paymentId: String, val signature: String)

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?)
    fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?)
}

class Checkout {
    private var keyId = ""

    fun setKeyID(keyId: String) {
        this.keyId = keyId
    }

    fun setImage(image: Int) {}

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as PaymentResultWithDataListener
        val paid = nextPaymentSucceeds
        nextPaymentSucceeds = false
        Handler(Looper.getMainLooper()).post {
            if (paid) {
                val paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").take(14)
                val signature = UUID.randomUUID().toString().replace("-", "")
                listener.onPaymentSuccess(paymentId, PaymentData(options.getString("order_id"), paymentId, signature))
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled: no payment was made", null)
            }
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0

        /** Set by a test's own call only; every other payment is unpaid. */
        internal var nextPaymentSucceeds = false

        @JvmStatic
        fun preload(context: Context) {}
    }
}
