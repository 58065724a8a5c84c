/*
 * Fills a profile form from Constants.curUser and lets the user edit and save it. For 15-day trial
 * users, a fixed label replaces the plan name and the plans button is hidden. Saving requires all
 * three fields, writes them into curUser in memory and sends them through updateUser. The screen
 * also handles logout, navigation to the contact page and a plan picker shown as a bottom dialog.
 */
package com.zenreria.angurapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.firebase.auth.FirebaseAuth
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.dialog.BottomDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import com.zenreria.angurapp.login.LoginActivity
import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    // Scoped to this fragment; it is created in setUI before any click handler can run.
    lateinit var viewmodel: AngoorViewmodel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUI()
    }

    private fun setUI() {

        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)

        val user = Constants.curUser
        // A trial user sees no plan name and cannot open the plans dialog from this screen.
        if (Constants.is15DaysUser) {
            bt_plans.visibility = View.GONE
            ed_currentsubscription.setText("15-Days Free Subscription")
        } else {
            ed_currentsubscription.setText(user.plan)
        }
        ed_mobilenumber.setText(user.mobile)
        ed_name.setText(user.userName)
        ed_location.setText(user.place)

        iv_prof_logout.setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
            // Finishing the current activity means Back from the login screen does not return to
            // it.
            activity?.finish()
        }

        bt_save.setOnClickListener {

            val name = ed_name.text.toString()
            val location = ed_location.text.toString()
            val mobile = ed_mobilenumber.text.toString()
            // All three fields must be non-empty; a value of only spaces still counts as filled.
            if (name.isNotEmpty() && location.isNotEmpty() && mobile.isNotEmpty()) {

                // curUser is edited in place, so later reads of Constants.curUser see the new
                // values even before updateUser finishes.
                val usr = Constants.curUser
                usr.userName = name
                usr.place = location
                usr.mobile = mobile
                viewmodel.updateUser(name, location, mobile)
            } else {
                MyToast.getToast(requireContext(), "Please Fill all details")
            }
        }

        iv_prof_contact.setOnClickListener {
            // Navigation goes through the fragment in fragmentContainerView_home, as on the movies
            // screen.
            fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController().navigate(
                R.id.action_profileFragment_to_contactUsFragment
            )
        }

        bt_plans.setOnClickListener {

            // The dialog receives this fragment as its host.
            BottomDialog(requireContext()).createBottomDialog(this)
        }
    }
}
