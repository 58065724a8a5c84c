/*
 * Plays the movie held in Constants.curMovie with ExoPlayer, shows its name and description, and
 * lists the other movies from AngoorViewmodel in a two-column recommendation grid. Picking a
 * recommendation replaces Constants.curMovie and navigates with action_moviePlayFragment_self. A
 * local fullscreen flag is shared by the fullscreen icon listener and the back callback, and
 * decides whether back leaves landscape fullscreen or goes to the movies list. The wishlist button
 * toggles the movie id in both the view model and Constants.favtMovies. The share icon saves a PNG
 * snapshot of a view to the external cache and sends it through a FileProvider uri.
 */
package com.zenreria.angurapp.fragments.movie

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.textview.MaterialTextView
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.adapter.MoviesAdapter
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Wishlist labels: setFavtColor and setFavt choose one by whether the current movie id is in
 * Constants.favtMovies.
 */
const val LIKED = "Liked"
const val UNLIKED = "Add wishlist"

class MoviePlayFragment : Fragment(R.layout.fragment_movieplay) {


    /**
     * Assigned in setUI, so touching this before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moviesAdapter: MoviesAdapter
    lateinit var viewmodel: AngoorViewmodel

    /**
     * Built anew in setUI for each view; onStart, onStop and onDestroyView all act on whichever
     * player the current view built.
     */
    lateinit var exoPlayer: SimpleExoPlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUI()
    }

    private fun setUI() {
        // Captured by both the fullscreen icon listener and the back callback, so a toggle in one
        // changes what the other does; it starts false for every new view.
        var fullscreen = false
        val glide = Glide.with(requireContext())
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)
        moviesAdapter = MoviesAdapter(glide)
        // The result arrives later through the allMovies or errorMovies observers registered
        // below, not as a return value.
        viewmodel.getAllMovies()

//        check favt btn color
        setFavtColor()

        // for recommended videos ui

        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).adapter = moviesAdapter
        // Two columns per row.
        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).isNestedScrollingEnabled = false


//        favorite button ui
        requireView().findViewById<LinearLayout>(R.id.linear_layout_wishlist).setOnClickListener {
            setFavt()
        }


//        for favt
        viewmodel.userFavtLive.observe(viewLifecycleOwner) {
            MyToast.getToast(requireContext(), it)
        }
        viewmodel.errorUserFavtLive.observe(viewLifecycleOwner) {
            MyToast.getToast(requireContext(), it)

        }

        // Copies the list and drops the current movie so it is not recommended to itself; remove
        // matches by equals and drops only the first hit, so [A, B, C] with curMovie B gives [A,
        // C], while a curMovie equal to no item leaves the list whole.
        viewmodel.allMovies.observe(viewLifecycleOwner) {
            val otherMovies = it.toMutableList()
            otherMovies.remove(Constants.curMovie)
            moviesAdapter.movieList = otherMovies
            moviesAdapter.notifyDataSetChanged()


        }
        // movie item on click

        moviesAdapter.setOnItemClickListener {
            // The shared current movie must be set before navigating, because the next screen
            // reads Constants.curMovie in its own setUI.
            Constants.curMovie = it
            val navHost =
                requireFragmentManager().findFragmentById(R.id.fragmentContainerView_home)!!
            navHost.findNavController()
                .navigate(R.id.action_moviePlayFragment_self)


        }
        // Retry: the error dialog's button asks for the movie list again, which feeds the same
        // observers.
        val listener = DialogInterface.OnClickListener { _, _ ->
            viewmodel.getAllMovies()
        }


//       share btn
        requireView().findViewById<AppCompatImageView>(R.id.iv_share).setOnClickListener {
            // Snapshots the first entry of Constants.curView; the index is evaluated here, outside
            // the try block in share.
            share(Constants.curView[0])

        }

        viewmodel.errorMovies.observe(viewLifecycleOwner) {
            MyDialog.showErrorDialog(requireContext(), it, listener)

        }


        // media player
        exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        // Tied to viewLifecycleOwner, so the callback goes away with this view and each new view
        // registers its own.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {

                override fun handleOnBackPressed() {
                    // In fullscreen, back only restores the portrait layout and stays on this
                    // screen; otherwise it navigates to the movies list.
                    if (fullscreen) {
                        requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                        requireContext(),
                                        R.drawable.ic_action_fullscreen
                                )
                        )

                        @Suppress("DEPRECATION")
                        activity?.window?.decorView?.systemUiVisibility = 0
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        val params: ConstraintLayout.LayoutParams =
                            requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                        // 200 dp in pixels: at density 2.75 this gives 550, and toInt truncates
                        // any fraction.
                        params.height = (200 * requireContext().applicationContext.resources.displayMetrics.density).toInt()
                        requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams =
                            params
                        fullscreen = false
                    } else {
                        val navHost =
                            requireFragmentManager().findFragmentById(R.id.fragmentContainerView_home)!!
                        navHost.findNavController()
                            .navigate(R.id.action_moviePlayFragment_to_moviesFragment)
                    }

                }
            })

        val curMovie = Constants.curMovie
        // The movie link is turned into a media item; prepare starts loading it and play lets
        // playback begin once enough is buffered.
        val movieItem = MediaItem.fromUri(curMovie.movieLink)
        exoPlayer.setMediaItem(movieItem)

        requireView().findViewById<PlayerView>(R.id.iv_playerview).player = exoPlayer
        exoPlayer.prepare()
        exoPlayer.play()

        requireView().findViewById<TextView>(R.id.tv_movienamepv).text = curMovie.name
        requireView().findViewById<TextView>(R.id.tv_about).text = curMovie.description
        // Toggles between the portrait layout with a 200 dp player and landscape immersive
        // fullscreen, swapping the icon to match the state it leads to.
        requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setOnClickListener {
            if (fullscreen) {
                requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_action_fullscreen
                        )
                )

                @Suppress("DEPRECATION")
                activity?.window?.decorView?.systemUiVisibility = 0
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                val params: ConstraintLayout.LayoutParams =
                    requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = (200 * requireContext().applicationContext.resources.displayMetrics.density).toInt()
                requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams = params
                fullscreen = false
            } else {
                requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_action_exit_fullscreen
                        )
                )

                // Immersive sticky hides the status and navigation bars; a swipe shows them
                // briefly and they hide again without clearing these flags.
                @Suppress("DEPRECATION")
                activity?.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                val params: ConstraintLayout.LayoutParams =
                    requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The player fills its parent in both directions while in fullscreen.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams = params
                fullscreen = true
            }
        }



    }

    private fun share(view: View) {

        val bitmap = createViewBitmap(view)

        // The first 15 characters of a random UUID, for example "123e4567-e89b-1", make the file
        // name pic_123e4567-e89b-1.png, so repeated shares do not overwrite one another.
        val fname = UUID.randomUUID().toString().substring(0, 15)
        try {
            val file =
                File(requireActivity().externalCacheDir, "pic_$fname.png")
            val ofStream: FileOutputStream = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, ofStream)
            ofStream.flush()
            ofStream.close()

            file.setReadable(true, false)
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // set for this authority; that lands in the catch below.
            val uri: Uri = FileProvider.getUriForFile(
                requireContext(), "com.example.homefolder.example.provider.sapnaangoor", file
            )

            //Add a description
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // Needed when the chooser is started from a context that is not an activity; here it
            // is also set on the inner intent.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "${Constants.curMovie.name} \n\n" + "${Constants.curMovie.description} \n " +
                        "\nPlease check this app " +
                        "\nhttps://play.google.com/store/apps/details?id=${requireActivity().packageName}"
            )

            //Add the image
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Receivers filter on this type, so targets that only accept text may not be offered
            // even though EXTRA_TEXT is set.
            sendIntent.type = "image/png"
            // The chooser lets the user pick a target each time instead of using a saved default.
            startActivity(Intent.createChooser(sendIntent, "share by"))


        } catch (e: Exception) {
            // Any failure in writing, uri lookup or starting the chooser is shown to the user as a
            // short toast with the exception message.
            Toast.makeText(requireContext(), "${e.message}", Toast.LENGTH_SHORT).show()
        }


    }


    /**
     * Draws the view's background, or plain white if it has none, and then the view itself onto a
     * new ARGB_8888 bitmap of the view's size; a view not yet laid out has width or height 0, and
     * createBitmap then throws IllegalArgumentException.
     */
    fun createViewBitmap(view: View): Bitmap? {
        val createdBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(createdBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }

        view.draw(canvas)
        return createdBitmap
    }

    private fun setFavtColor() {
        // Sets the icon and label from the shared favourites at view creation, so returning to a
        // liked movie shows it as liked.
        if (Constants.favtMovies.contains(Constants.curMovie.id)) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_favt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist).text = LIKED

        } else {
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_unfavt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist).text = UNLIKED

        }

    }

    /**
     * Updates the view model, the shared Constants.favtMovies and the button at once, without
     * waiting for the view model's result; the toast observers report the outcome later.
     */
    private fun setFavt() {
        if (Constants.favtMovies.contains(Constants.curMovie.id)) {
            viewmodel.removeFavt(Constants.curMovie.id)
            Constants.favtMovies.remove(Constants.curMovie.id)
//            favt to unfav
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_unfavt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist).text = UNLIKED

        } else {
            viewmodel.addFavt(Constants.curMovie.id)
            Constants.favtMovies.add(Constants.curMovie.id)
//            unfav to fav

            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_favt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist).text = LIKED

        }
    }

    /**
     * Prepares the player again when the fragment comes back, since onStop leaves it idle. On the
     * first start it is already prepared, and prepare() does nothing.
     */
    override fun onStart() {
        super.onStart()
        exoPlayer.prepare()
    }

    override fun onStop() {
        super.onStop()
        // stop keeps the media item, so the prepare in onStart can load it again.
        exoPlayer.stop()
    }

    /**
     * Each new view builds its own player, so this one is released with its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        exoPlayer.release()
    }
}
