/*
 * Shows four document buttons; each one records which document to display in Constants.curViewDoc
 * and then navigates to the same view destination. The choice travels only through that shared
 * field, not as a navigation argument, so the assignment has to come before navigate.
 */
package com.zenreria.angurapp.login

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R

class AgreementFragment : Fragment(R.layout.fragment_agreement) {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each handler looks up the fragment registered under R.id.fragment_login in this
        // fragment's manager and navigates with its NavController. The !! calls throw if this
        // fragment is detached or no such fragment is found.
        requireView().findViewById<MaterialButton>(R.id.bt_aboutus).setOnClickListener {
            Constants.curViewDoc=Constants.ABOUTUS
            val fragment=fragmentManager!!.findFragmentById(R.id.fragment_login)
            fragment!!.findNavController().navigate(R.id.action_agreementFragment_to_viewFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.bt_termsandconditions).setOnClickListener {
            Constants.curViewDoc=Constants.TERMS
            val fragment=fragmentManager!!.findFragmentById(R.id.fragment_login)
            fragment!!.findNavController().navigate(R.id.action_agreementFragment_to_viewFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.bt_privacypolicy).setOnClickListener {
            Constants.curViewDoc=Constants.PRIVACY
            val fragment=fragmentManager!!.findFragmentById(R.id.fragment_login)
            fragment!!.findNavController().navigate(R.id.action_agreementFragment_to_viewFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.bt_refundpolicy).setOnClickListener {
            Constants.curViewDoc=Constants.REFUND
            val fragment=fragmentManager!!.findFragmentById(R.id.fragment_login)
            fragment!!.findNavController().navigate(R.id.action_agreementFragment_to_viewFragment)
        }
    }
}
