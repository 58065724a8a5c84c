/*
 * Shows a bottom sheet of subscription plans. When a plan card is tapped, it records the chosen
 * plan and its price in shared Constants fields and opens CheckoutActivity from the given
 * fragment. Each createBottomDialog call inflates the layout afresh, so every call builds a
 * separate sheet with its own listeners.
 */
package com.zenreria.angurapp.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.payment.CheckoutActivity

/**
 * The context is used both to build the sheet and to create the checkout Intent; the fragment is
 * supplied on each call instead.
 */
class BottomDialog(val context: Context) {
    fun createBottomDialog(fragment: Fragment) {
        val bottomDialog = BottomSheetDialog(context)
        val view = fragment.layoutInflater.inflate(R.layout.layout_subsciption, null, false)
        val cdYearly = view.findViewById<CardView>(R.id.cd_yearly)
        val cdMonth3 = view.findViewById<CardView>(R.id.cd_month3)
        val cdMonth1 = view.findViewById<CardView>(R.id.cd_month1)

        val tvPlanYearly = view.findViewById<TextView>(R.id.tv_plan_yearly)
        val tvPlanMonthly3 = view.findViewById<TextView>(R.id.tv_plan_monthly3)
        val tvPlanMonthly1 = view.findViewById<TextView>(R.id.tv_plan_monthly1)

        val tvPriceYearly = view.findViewById<TextView>(R.id.tv_price_yearly)
        val tvPriceMonthly3 = view.findViewById<TextView>(R.id.tv_price_monthly3)
        val tvPriceMonthly1 = view.findViewById<TextView>(R.id.tv_price_monthly1)


        // Each click handler writes selectedPlan and selectedPlanAmount before starting checkout,
        // so both values are already in place when CheckoutActivity starts. The amount is kept as
        // a string, for example "499" for the cd_month3 card.
        cdYearly.setOnClickListener {
            Constants.selectedPlan = Constants.MONTH6
            Constants.selectedPlanAmount = "599"
            goToCheckoutActivity(fragment)
        }
        cdMonth3.setOnClickListener {
            Constants.selectedPlan = Constants.MONTH3
            Constants.selectedPlanAmount = "499"
            goToCheckoutActivity(fragment)
        }
        cdMonth1.setOnClickListener {
            Constants.selectedPlan = Constants.MONTH1
            Constants.selectedPlanAmount = "299"
            goToCheckoutActivity(fragment)
        }

        bottomDialog.setContentView(view)
        bottomDialog.show()

    }

    private fun goToCheckoutActivity(fragment: Fragment) {
        fragment.startActivity(Intent(context, CheckoutActivity::class.java))
    }


}
