/*
 * Shows a message as a short toast in the given context.
 */
package com.zenreria.angurapp.dialog

import android.content.Context
import android.widget.Toast

object MyToast {

    fun getToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
