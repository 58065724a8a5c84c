/*
 * All-default string fields give this episode record a no-argument constructor.
 */
package com.zenreria.angurapp.data

data class EpisodeData(
    val name: String = "",
    val link:String = "",
    val imageLink:String = ""
)
