/*
 * Builds the home screen: a pager of featured items and two horizontal rows (most watched,
 * latest), all cut from one movie list observed in AngoorViewmodel. setUI creates the adapters and
 * gives them one shared click rule. It registers observers for the movie list and for errors, then
 * starts loading, so every result reaches an observer that is already in place. Clicking an item
 * writes Constants.curMovie and, for series, Constants.curEpisode before navigating to a player
 * screen. Users who are not subscribed get a toast and a bottom dialog instead.
 */
package com.zenreria.angurapp.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.adapter.MoviesAdapter
import com.zenreria.angurapp.adapter.ViewPagerAdapter
import com.zenreria.angurapp.dialog.BottomDialog
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : Fragment(R.layout.fragment_home) {

    // Assigned only in setUI; reading it before setUI runs throws
    // UninitializedPropertyAccessException.
    lateinit var viewmodel: AngoorViewmodel


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUI()
    }

    private fun setUI() {
        // One dialog instance is shared by all three click handlers.
        val bottomDialog = BottomDialog(requireContext())
        val glide = Glide.with(requireContext())
        val vpadapter: ViewPagerAdapter = ViewPagerAdapter(glide)
        val mostWatchedAdapter: MoviesAdapter = MoviesAdapter(glide,false)
        val latestadapter: MoviesAdapter = MoviesAdapter(glide,false)
        // Each RecyclerView needs its own LayoutManager, because a LayoutManager can be attached
        // to only one view at a time.
        val rvmostwatchedLayoutManager: LinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val rvlatestLayoutManager : LinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        // Items of type Constants.MOVIE go to the movie player, and every other type goes to the
        // series player. The click handlers of the most-watched row and the pager repeat this
        // logic, so a change here must be made in all three.
        latestadapter.setOnItemClickListener {
            if (Constants.isSubscribed){

                Constants.curMovie = it
                if (it.type == Constants.MOVIE){
                    // Navigates through the fragment hosted in fragmentContainerView_home rather
                    // than through this fragment. Either `!!` throws if the fragment manager or
                    // that container fragment is missing.
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_moviePlayFragment)
                }
                else{
                    // A series with no episodes still navigates, but Constants.curEpisode keeps
                    // whatever value was set earlier.
                    if (it.episodes.isNotEmpty()){
                        Constants.curEpisode = it.episodes[0]
                    }
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_seriesPlayFragment)
                }

            }else{
                MyToast.getToast(requireContext(), "Please subscribe to watch it")
                // Shown after the toast, so the user sees both the message and the dialog.
                bottomDialog.createBottomDialog(this@HomeFragment)
            }

        }
        mostWatchedAdapter.setOnItemClickListener {
            if (Constants.isSubscribed){

                Constants.curMovie = it
                if (it.type == Constants.MOVIE){
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_moviePlayFragment)
                }
                else{
                    if (it.episodes.isNotEmpty()){
                        Constants.curEpisode = it.episodes[0]
                    }
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_seriesPlayFragment)
                }
            }else{
                MyToast.getToast(requireContext(), "Please subscribe to watch it")
                bottomDialog.createBottomDialog(this@HomeFragment)
            }

        }

        vpadapter.setOnItemClickListener {
            if (Constants.isSubscribed){

                Constants.curMovie = it
                if (it.type == Constants.MOVIE){
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_moviePlayFragment)
                }
                else{
                    if (it.episodes.isNotEmpty()){
                        Constants.curEpisode = it.episodes[0]
                    }
                    fragmentManager!!.findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController().navigate(R.id.action_homeFragment_to_seriesPlayFragment)
                }
            }else{
                MyToast.getToast(requireContext(), "Please subscribe to watch it")
                bottomDialog.createBottomDialog(this@HomeFragment)
            }

        }

        requireView().rv_mostwatched.adapter = mostWatchedAdapter
        requireView().rv_latest.adapter = latestadapter
        requireView().rv_mostwatched.layoutManager = rvmostwatchedLayoutManager
        requireView().rv_latest.layoutManager = rvlatestLayoutManager


        // Scoped to this fragment, so the same instance and its LiveData survive configuration
        // changes.
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)

        // Each emission is filtered three times, independently. A movie with both isMostWatched
        // and isLatest true appears in both rows, and one with isAdAvailable true also appears in
        // the pager.
        viewmodel.allMovies.observe(viewLifecycleOwner, Observer {
            // An empty list hides the rows. The progress bar is hidden in either case, so a
            // successful empty load does not leave a spinner showing.
            if (it.isEmpty()){
                requireView().scrollView_rvs.visibility = View.GONE

            }else{
                requireView().scrollView_rvs.visibility = View.VISIBLE
            }
            requireView().progressbar_home.visibility = View.GONE
            vpadapter.setMovieList(it.filter { m-> m.isAdAvailable })

            mostWatchedAdapter.setMovieList(it.filter { m-> m.isMostWatched })
            latestadapter.setMovieList(it.filter { m -> m.isLatest })

            vpadapter.notifyDataSetChanged()
        })

        // retries loading the movies from the error dialog
        val listener = object: DialogInterface.OnClickListener{
            // A retry goes through the same path as the first load, so its result is delivered to
            // the observers above.
            override fun onClick(p0: DialogInterface?, p1: Int) {
                viewmodel.getAllMovies()
            }

        }
        // Every error emission opens a new dialog with the retry listener.
        viewmodel.errorMovies.observe(viewLifecycleOwner, Observer {
            MyDialog.showErrorDialog(requireContext(), it, listener)
        })


        // Called after both observers are registered, so the first result or error is not missed.
        viewmodel.getAllMovies()

        requireView().vp_moviead2.adapter = vpadapter
        // The empty configuration lambda creates one untitled tab per pager page, which serves as
        // a page indicator.
        TabLayoutMediator(
            requireView().tab_layout_moviead2, requireView().vp_moviead2
        ) { _, _ -> }.attach()

    }
}
