package com.zenreria.angurapp.fragments.movie

/**
 * Label shown when the current movie is already a favourite.
 */
const val LIKED = "Liked"
/**
 * Label shown when it is not, serving as the call to action.
 */
const val UNLIKED = "Add wishlist"
