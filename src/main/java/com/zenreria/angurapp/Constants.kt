/*
 * Holds app-wide state in one mutable singleton: Firestore collection names, page titles, and the
 * plan and content-type labels. It also holds the current user, movie, episode and subscription
 * flags. HomeActivity writes curUser, favtMovies and isSubscribed, so anything reading them sees
 * whatever was stored last.
 */
package com.zenreria.angurapp

import android.view.View
import com.zenreria.angurapp.data.EpisodeData
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.data.UserData

object Constants {
    val MOVIESCOLLECTION = "movies"
    val USERSCOLLECTION = "users"
    var curEpisode = EpisodeData()
    var curMovie = MovieData()
    var curView = listOf<View>()
    var curViewDoc = ""

    var selectedPlan = ""
    var selectedPlanAmount = ""

    val ABOUTUS = "About Us"
    val PRIVACY = "Privacy Policy"
    val REFUND = "Refund Policy"
    val TERMS = "Angoor terms of use"

    var isSubscribed = false
    var is15DaysUser = false
    val SUBSCRIBEDPREF = "subscribedpref"
    var favtMovies = mutableListOf<String>()
    var curUser = UserData()

    val FREE = "Free"
    val MONTH1 = "1 Month"
    val MONTH3 = "3 Months"
    val MONTH6 = "6 Months"

    val MOVIE = "Movie"
    val SERIES = "Series"

    var storedVerificationId = ""
    var isLogin = false
}
