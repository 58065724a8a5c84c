/*
 * Wraps one ProgressDialog, created from the context and shown or hidden through the two methods.
 */
package com.zenreria.angurapp.dialog

import android.app.ProgressDialog
import android.content.Context

class MyProgressDialog(context: Context) {
    val progressDialog: ProgressDialog = ProgressDialog(context)

    fun showProgressDialog(message: String){
        // Not cancelable, so the back button and outside touches leave it on screen until
        // dismissProgressDialog is called.
        progressDialog.setCancelable(false)
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    fun dismissProgressDialog(){
        progressDialog.dismiss()
    }

}
