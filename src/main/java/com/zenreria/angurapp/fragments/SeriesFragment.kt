/*
 * Lists series in a two-column grid and sends taps either to the series player or to a subscribe
 * prompt. initUI starts the view model fetch. The allMovies stream fills the adapter after
 * filtering by type, and the errorMovies stream raises a dialog whose button repeats the fetch.
 * Before navigating, a tap stores the chosen item and its first episode in shared fields on
 * Constants.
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
import kotlinx.android.synthetic.main.fragment_series.*
import kotlin.system.exitProcess

class SeriesFragment : Fragment(R.layout.fragment_series) {
    lateinit var viewmodel: AngoorViewmodel
    lateinit var moviesAdapter: MoviesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        val requestManager = Glide.with(requireContext())
        // Back press closes the activity and terminates the process
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                    exitProcess(0)
                }
            })

        // Scoped to this fragment, so a new fragment instance gets a new view model and fetches
        // again.
        viewmodel = ViewModelProvider(this)[AngoorViewmodel::class.java]
        moviesAdapter = MoviesAdapter(requestManager)

        viewmodel.getAllMovies()
        rv_series.adapter = moviesAdapter
        rv_series.layoutManager = GridLayoutManager(requireContext(), 2)

        // Each emission hides the progress bar, replaces the adapter list with only the entries
        // whose type equals Constants.SERIES, and redraws every row through notifyDataSetChanged.
        viewmodel.allMovies.observe(viewLifecycleOwner, { moviesResponse ->
            progressbar_series.visibility = View.GONE
            moviesAdapter.setMovieList(moviesResponse.filter {
                it.type == Constants.SERIES
            })
            moviesAdapter.notifyDataSetChanged()
        })

        moviesAdapter.setOnItemClickListener {
            if (Constants.isSubscribed) {
                Constants.curMovie = it
                // With no episodes, curEpisode keeps whatever value it held before.
                if (it.episodes.isNotEmpty()) {
                    Constants.curEpisode = it.episodes[0]
                }

                // Navigation goes through the host container found by id, and either !! throws if
                // the fragment manager or the container is missing.
                fragmentManager!!.findFragmentById(
                    R.id.fragmentContainerView_home
                )!!.findNavController()
                    .navigate(R.id.action_seriesFragment_to_seriesPlayFragment)
            } else {
                val dialog: BottomDialog = BottomDialog(requireContext())

                MyToast.getToast(
                    requireContext(),
                    "Please subscribe to watch it"
                )
                dialog.createBottomDialog(this)
            }

        }

        // Pressing the error dialog's button reruns the same fetch, so a later success flows
        // through the allMovies observer above.
        val listener = DialogInterface.OnClickListener { _, _ ->
            viewmodel.getAllMovies()
        }

        viewmodel.errorMovies.observe(viewLifecycleOwner, { error ->
            MyDialog.showErrorDialog(requireContext(), error, listener)
        })
    }
}
