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
import com.zenreria.angurapp.data.MovieData

/**
 * Cards of titles, each with its cover and name. A tap puts the tapped card into
 * Constants.curView, which the players' share buttons draw, before the listener runs.
 * HomeFragment's rows and FavtFragment pass false for [flag]; nothing here reads it.
 */
class MoviesAdapter(val glide: RequestManager, val flag: Boolean = true) :
    RecyclerView.Adapter<MoviesAdapter.MovieViewHolder>() {

    class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var movieList: List<MovieData> = listOf()
    private var onItemClickListener: ((MovieData) -> Unit)? = null

    @JvmName("updateMovieList")
    fun setMovieList(list: List<MovieData>) {
        movieList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (MovieData) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MovieViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false)
    )

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val movie = movieList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_movie_name).text = movie.name
        glide.load(movie.coverImg).into(holder.itemView.findViewById<ImageView>(R.id.iv_movie_cover))
        holder.itemView.setOnClickListener {
            Constants.curView = listOf(it)
            onItemClickListener?.invoke(movie)
        }
    }

    override fun getItemCount() = movieList.size
}
