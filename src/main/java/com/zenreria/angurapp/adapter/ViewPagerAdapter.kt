/*
 * Supplies the home pager's pages, each showing one title's cover from the list given to
 * setMovieList. A tap stores the page's view in Constants.curView and then hands the title to the
 * listener set by setOnItemClickListener.
 */
package com.zenreria.angurapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.data.MovieData

/**
 * Pages of title covers for the home pager. The caller refreshes the pager after setMovieList.
 */
class ViewPagerAdapter(val glide: RequestManager) : RecyclerView.Adapter<ViewPagerAdapter.PageViewHolder>() {

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var movieList: List<MovieData> = listOf()
    private var onItemClickListener: ((MovieData) -> Unit)? = null

    /**
     * Only the field is replaced; getItemCount and binding read the new list from the pager's next
     * refresh on.
     */
    fun setMovieList(list: List<MovieData>) {
        movieList = list
    }

    fun setOnItemClickListener(listener: (MovieData) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_viewpager, parent, false)
    )

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val movie = movieList[position]
        glide.load(movie.coverImg).into(holder.itemView.findViewById<ImageView>(R.id.iv_pager_cover))
        holder.itemView.setOnClickListener {
            // This is a list of one view, written before the listener runs, so its handler can
            // read the tapped page from Constants.curView.
            Constants.curView = listOf(it)
            onItemClickListener?.invoke(movie)
        }
    }

    override fun getItemCount() = movieList.size
}
