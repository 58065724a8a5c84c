/*
 * Keeps the purchased plan in private "app_pref" preferences under Constants.SUBSCRIBEDPREF, using
 * the string "null" to mean none is pending. One editor is reused, and apply saves asynchronously.
 */
package com.zenreria.angurapp.payment

import android.content.Context

import com.zenreria.angurapp.Constants

class SharedPref(context: Context) {

    val sharedpref = context.getSharedPreferences("app_pref",Context.MODE_PRIVATE)
    val editor = sharedpref.edit()

    fun updatePaymentError(plan:String){
        editor.putString(Constants.SUBSCRIBEDPREF,plan)
        editor.apply()
    }

    fun getUpdatePaymentError():String{
        return sharedpref.getString(Constants.SUBSCRIBEDPREF,"null") ?: "null"
    }
}
