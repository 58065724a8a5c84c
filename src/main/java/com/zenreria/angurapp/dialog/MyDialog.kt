/*
 * Builds Material alert dialogs for general errors, payment failure and payment success, and shows
 * them at once. Each call creates a new dialog from the given context and retains nothing.
 */
package com.zenreria.angurapp.dialog

import android.content.Context
import android.content.DialogInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenreria.angurapp.R

object MyDialog {

    /**
     * Try again runs the caller's listener. That listener may be null, in which case the button
     * only closes the dialog; OK always just closes it.
     */
    fun showErrorDialog(context: Context, message: String?, listener: DialogInterface.OnClickListener?) {
        MaterialAlertDialogBuilder(context).setTitle("Something went wrong")
            .setMessage(message).setPositiveButton(R.string.tryagain, listener)
            .setNegativeButton(R.string.ok, null).show()
    }


    fun showPaymentErrorDialog(context: Context, message: String){
        MaterialAlertDialogBuilder(context).setTitle("Payment Failed")
            .setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    /**
     * The dismiss listener fires however the dialog closes, including after OK, while
     * positiveListener fires only for the OK button.
     */
    fun showPaymentSuccessDialog(
            context: Context,
            message: String,
            dismissListener: DialogInterface.OnDismissListener,
            positiveListener: DialogInterface.OnClickListener
    ) {
        MaterialAlertDialogBuilder(context).setTitle("Payment Success")
            .setMessage(message).setPositiveButton(R.string.ok,positiveListener)
                .setOnDismissListener(dismissListener).show()
    }


}
