/*
 * Describes one title: text fields, an episode list and three flags, all defaulted.
 */
package com.zenreria.angurapp.data

data class MovieData(
    val id:String  = "",
    val name:String = "",
    val coverImg:String = "",
    val description:String = "",
    val movieLink:String = "",
    val type:String = "",
    val episodes:List<EpisodeData> = listOf<EpisodeData>(),
    @JvmField val isAdAvailable:Boolean = false,
    @JvmField val isLatest:Boolean = false,
    @JvmField val isMostWatched:Boolean = false
)
