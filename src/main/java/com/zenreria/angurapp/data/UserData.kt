/*
 * Mutable user record in which every field has a default.
 */
package com.zenreria.angurapp.data

data class UserData(
    var userName: String = "",
    var userId: String = "",
    var place: String = "",
    var mobile: String = "",
    var favtMovies: List<String> = listOf(),
    var plan: String = "Free",
    var accountCreatedDate: Long = System.currentTimeMillis(),
    var subscribedDate: Long = 0
)
