package com.zenreria.angurapp.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenreria.angurapp.R

/**
 * Hosts the login graph in the nav host fragment_login, through which the login fragments find
 * their NavController.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }
}
