/*
 * Shows the catalogue in a two-column grid, keeping only items whose type equals Constants.MOVIE.
 * getAllMovies requests the data, and the allMovies observer fills the adapter. A click either
 * stores the item and opens the play screen when Constants.isSubscribed is set, or asks the user
 * to subscribe. Errors from errorMovies open a dialog whose button requests the data again. Back
 * press closes the app.
 */
package com.zenreria.angurapp.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.adapter.MoviesAdapter
import com.zenreria.angurapp.dialog.BottomDialog
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import kotlinx.android.synthetic.main.fragment_movies.*
import kotlin.system.exitProcess

class MoviesFragment : Fragment(R.layout.fragment_movies) {

    lateinit var viewmodel: AngoorViewmodel
    lateinit var moviesAdapter: MoviesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
    }

    private fun initUI() {

        val glide = Glide.with(requireContext())

        // The callback is tied to viewLifecycleOwner, so it is removed with the view; it is
        // created enabled, so it replaces the default back behaviour.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
                // After the activity finishes, the process is ended as well, rather than left in
                // the background.
                exitProcess(0)
            }

        })

        // ViewModelProvider(this) scopes the view model to this fragment, not to its activity.
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)
        moviesAdapter = MoviesAdapter(glide)

        viewmodel.getAllMovies()


        rv_movies.adapter = moviesAdapter
        rv_movies.layoutManager = GridLayoutManager(requireContext(), 2)

        // Each emission hides the progress bar and replaces the whole list with the filtered
        // items; for example, five items of which two have the movie type give two grid cells.
        viewmodel.allMovies.observe(viewLifecycleOwner, {
            progressbar_movies.visibility = View.GONE
            moviesAdapter.setMovieList(it.filter { x -> x.type == Constants.MOVIE })
            moviesAdapter.notifyDataSetChanged()


        })


        moviesAdapter.setOnItemClickListener {

            if (Constants.isSubscribed) {
                // The chosen item goes into Constants.curMovie before navigating, because the
                // action passes no arguments.
                Constants.curMovie = it
                // The nav controller comes from the fragment hosted in fragmentContainerView_home.
                fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController().navigate(
                    R.id.action_moviesFragment_to_moviePlayFragment
                )
            } else {
                val bottomDialog = BottomDialog(requireContext())
                MyToast.getToast(requireContext(), "Please subscribe to watch it")
                bottomDialog.createBottomDialog(this)
            }


        }

        val errorListener = DialogInterface.OnClickListener { _, _ ->
            viewmodel.getAllMovies()
        }
        // Every error emission opens a dialog; its button calls getAllMovies again, so the retry's
        // result comes back through these same observers.
        viewmodel.errorMovies.observe(viewLifecycleOwner, {
            MyDialog.showErrorDialog(requireContext(), it, errorListener)
        })


    }
}
