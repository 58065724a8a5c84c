/*
 * Shows the favorite titles in a two-column grid. It asks the view model for all movies, then on
 * each emission of allMovies keeps only those whose ids appear in Constants.favtMovies. Tapping an
 * item opens the movie or series player when Constants.isSubscribed is true; otherwise it shows
 * the subscription bottom sheet. Errors from errorMovies open an error dialog whose Try again
 * button repeats the fetch, and the back button closes the activity instead of navigating.
 */
package com.zenreria.angurapp.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.adapter.MoviesAdapter
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.dialog.BottomDialog
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel

class FavtFragment : Fragment(R.layout.fragment_favt) {
    lateinit var moviesAdapter: MoviesAdapter
    lateinit var viewmodel: AngoorViewmodel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        val manager = Glide.with(requireContext())
        // Registered with the view's lifecycle, so the callback is removed along with the view. It
        // finishes the activity and ends the process rather than popping the back stack.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                    System.exit(0)
                }
            }
        )

        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)
        moviesAdapter = MoviesAdapter(manager, false)
        viewmodel.getAllMovies()
        view!!.findViewById<RecyclerView>(R.id.rv_favt).run {
            adapter = moviesAdapter
            layoutManager = GridLayoutManager(requireContext(), 2)
        }


        // An empty filtered list shows the no-favorites text. In both cases the progress bar is
        // hidden and the adapter's whole list is replaced.
        viewmodel.allMovies.observe(viewLifecycleOwner) { moviesList ->
            val favtMovies = showFavtMovies(moviesList)
            if (favtMovies.isEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_nofavt).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tv_nofavt).visibility = View.GONE
            }
            view!!.findViewById<ProgressBar>(R.id.progressbar_favt).visibility = View.GONE
            moviesAdapter.movieList = favtMovies
            moviesAdapter.notifyDataSetChanged()
        }

        moviesAdapter.setOnItemClickListener {
            if (Constants.isSubscribed) {
                // curMovie is set before navigating, so it already holds the tapped item when the
                // destination is created.
                Constants.curMovie = it
                if (it.type == Constants.MOVIE) {
                    val navController = this.fragmentManager?.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController()
                    navController.navigate(R.id.action_favtFragment_to_moviePlayFragment)
                } else {
                    // A series defaults to its first episode; with no episodes, curEpisode keeps
                    // whatever value it had before.
                    if (it.episodes.isNotEmpty()) {
                        Constants.curEpisode = it.episodes[0]
                    }
                    val navController = this.fragmentManager?.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController()
                    navController.navigate(R.id.action_favtFragment_to_seriesPlayFragment)
                }
            } else {
                val bottomDialog = BottomDialog(requireContext())
                MyToast.getToast(requireContext(), "Please subscribe to watch it")
                bottomDialog.createBottomDialog(this)
            }
        }
        // Try again just calls getAllMovies again, and the observers registered here stay in place
        // for its results.
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                viewmodel.getAllMovies()
            }
        }
        viewmodel.errorMovies.observe(viewLifecycleOwner){
            MyDialog.showErrorDialog(requireContext(),it,listener)
        }


    }

    /**
     * Keeps the movies whose id is in Constants.favtMovies, in input order. For example, ids
     * [1,2,3] with favorites {2,9} give [2], and an empty input gives an empty list.
     */
    fun showFavtMovies(it: List<MovieData>): List<MovieData> {
        val temp = ArrayList<MovieData>()
        for (movie in it) {
            if (Constants.favtMovies.contains(movie.id)) {
                temp.add(movie)
            }
        }
        return temp
    }

}
