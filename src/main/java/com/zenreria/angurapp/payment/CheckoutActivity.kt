/*
 * Gets an order for the selected plan amount from the checkout server, then opens the Razorpay
 * checkout with the returned key and order id. Razorpay reports the outcome back through this
 * activity's listener methods. On success, the order, payment id and signature are posted back to
 * the server. A "success" reply shows the progress dialog, asks the view model to update the
 * subscription and saves the plan in preferences. The view model's LiveData observers then close
 * the progress dialog and show the final success or error dialog.
 */
package com.zenreria.angurapp.payment

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.GsonBuilder
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.firebase.AngoorViewmodel
import com.zenreria.angurapp.payment.RetrofitInstance.RetrofitInterface

import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CheckoutActivity : AppCompatActivity(), PaymentResultWithDataListener {

    lateinit var retrofit: Retrofit
    lateinit var retrofitInterface: RetrofitInterface
    lateinit var progressDialog: ProgressDialog
    val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    lateinit var viewmodel : AngoorViewmodel
    lateinit var sharedPref: SharedPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        sharedPref = SharedPref(this)
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)

        val goToHome = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                startActivity(Intent(this@CheckoutActivity,HomeActivity::class.java))
            }
        }
        val goToHomeOnButton = object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                startActivity(Intent(this@CheckoutActivity,HomeActivity::class.java))
            }
        }

        // progressDialog is only assigned further down in onCreate, but LiveData delivers values
        // only once the activity is started, so these observers run after it exists.
        viewmodel.userSubscriptionLive.observe(this){
            // Writing "null" matches the default in getUpdatePaymentError, so the plan saved when
            // the server confirmed the payment counts as pending only until this update arrives.
            sharedPref.updatePaymentError("null")
            progressDialog.dismiss()
            MyDialog.showPaymentSuccessDialog(this, "You subscribed to premium plans",
                goToHome, goToHomeOnButton)
        }
        viewmodel.errorUserSubscriptionLive.observe(this){
            progressDialog.dismiss()
            // The payment has already been confirmed by the server at this point, so only the
            // account update failed.
            MyDialog.showErrorDialog(this,"Payment deducted, it will update in your account in few minutes",null)
        }


        Checkout.preload(applicationContext)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Payment process ... Please wait ")
        progressDialog.setCancelable(false)

        progressDialog.setCanceledOnTouchOutside(false)

        // Lenient parsing lets the updateTransaction reply be read into a String even when it is a
        // bare word rather than a quoted JSON string.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        retrofit =
            Retrofit.Builder().baseUrl(System.getProperty("checkout.url", "https://checkout-server.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()

        retrofitInterface = retrofit.create(RetrofitInterface::class.java)

        // This must follow the Retrofit setup above, because getOrderId uses retrofitInterface.
        getOrderId(Constants.selectedPlanAmount)

    }

    private fun getOrderId(amount: String) {
        var params = HashMap<String, String>()
        params.put("amount", amount)
        retrofitInterface.getOrderId(params).enqueue(object : Callback<Order> {
            override fun onResponse(call: Call<Order>, response: Response<Order>) {
                // A missing body, such as from an error status, ends the flow with no dialog.
                response.body()?.let {
                    initiatePayment(amount, response.body()!!)
                }
            }

            override fun onFailure(call: Call<Order>, t: Throwable) {
                MyDialog.showPaymentErrorDialog(this@CheckoutActivity, "${t.message}")
            }
        })
    }

    private fun initiatePayment(amount: String, body: Order) {
        val checkout = Checkout()
        checkout.setKeyID(body.keyId)

        checkout.setImage(R.drawable.logo)

        val jsonObject = JSONObject()
        jsonObject.put("name", Constants.curUser.userName)
        // The amount is forwarded unchanged, so it is the same string already sent to getOrderId.
        jsonObject.put("amount", amount)
        jsonObject.put("order_id", body.orderId)
        jsonObject.put("currency", "INR");
        jsonObject.put("description", "Vine Club will provide premium feature after buy this plan")

        // The result arrives through onPaymentSuccess or onPaymentError on this activity.
        checkout.open(this, jsonObject)
    }

    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {

        var param = HashMap<String, String>()
        param.put("order_id", paymentData!!.orderId)
        param.put("pay_id", paymentData.paymentId)
        param.put("signature", paymentData.signature)

        retrofitInterface.updateTransaction(param).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // If the body is null, the comparison is false, and nothing follows.
                if (response.body().equals("success")) {
                    progressDialog.show()
                    val timeStamp = Calendar.getInstance().timeInMillis
                    viewmodel.updateSubscription(Constants.selectedPlan, timeStamp)
                    sharedPref.updatePaymentError(Constants.selectedPlan)
                }

            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                MyDialog.showPaymentErrorDialog(this@CheckoutActivity, "${t.message}")
            }
        })
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {

        MyDialog.showPaymentErrorDialog(this, "$response")
        Toast.makeText(this, "Payment failed $code", Toast.LENGTH_SHORT).show()
    }
}
