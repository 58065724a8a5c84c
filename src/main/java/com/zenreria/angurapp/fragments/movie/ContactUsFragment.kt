/*
 * Offers three contact actions, each launching an external app through an implicit intent: opening
 * a URL, composing an email, and opening the dialer.
 */
package com.zenreria.angurapp.fragments.movie

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zenreria.angurapp.R
import kotlinx.android.synthetic.main.fragment_contactus.*

class ContactUsFragment : Fragment(R.layout.fragment_contactus) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_whatsapp.setOnClickListener {
            val url: String = "https://wa.me/+915550100000"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            // If no installed app can view the URL, the exception is shown as a short toast
            // instead of crashing.
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    requireContext(), "Something went wrong ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        iv_mail.setOnClickListener {
            val mail="Support@mail.example"
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
            // The rfc822 type narrows the chooser to apps that handle email, and EXTRA_EMAIL takes
            // an array even for one recipient.
            emailIntent.type = "message/rfc822"
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Choose an email client"
                )
            )
        }

        iv_call.setOnClickListener {
            // ACTION_DIAL only prefills the dialer, so the user still confirms the call and no
            // call permission is required.
            val intent = Intent(Intent.ACTION_DIAL)
            val uri = Uri.parse("tel:" + "<5550100000>")
            intent.data = uri
            startActivity(intent)
        }
    }
}
