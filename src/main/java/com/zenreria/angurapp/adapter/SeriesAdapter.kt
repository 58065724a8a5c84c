/*
 * Binds a list of EpisodeData to item_episode rows. setEpisodeList swaps the list and redraws
 * every row, and onBindViewHolder fills each row's name and image. A tap stores the row's view in
 * Constants.curView and then passes the episode to the listener given to setOnItemClickListener.
 */
package com.zenreria.angurapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.data.EpisodeData

/**
 * Rows of a series' episodes, each with its name and image, or the series cover when the episode
 * has none.
 */
class SeriesAdapter(val glide: RequestManager, val coverImg: String) :
    RecyclerView.Adapter<SeriesAdapter.EpisodeViewHolder>() {

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var episodeList: List<EpisodeData> = listOf()
    private var onItemClickListener: ((EpisodeData) -> Unit)? = null

    fun setEpisodeList(list: List<EpisodeData>) {
        episodeList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (EpisodeData) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EpisodeViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
    )

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodeList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_episode_name).text = episode.name
        // ifEmpty falls back to the adapter's coverImg only when the episode has no image link of
        // its own, so such rows show the series cover.
        glide.load(episode.imageLink.ifEmpty { coverImg })
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_episode_cover))
        holder.itemView.setOnClickListener {
            // This is set before the listener runs, so whatever the listener opens already finds
            // this row's view in Constants.curView.
            Constants.curView = listOf(it)
            onItemClickListener?.invoke(episode)
        }
    }

    override fun getItemCount() = episodeList.size
}
