/*
 * Plays the episode held in Constants.curEpisode from Constants.curMovie in an ExoPlayer, and
 * lists the show's other episodes below the player. It also handles fullscreen, favourites and
 * sharing. setUI runs once per view and does all the wiring: adapter, observers, click handlers,
 * the back callback and the player itself. The player's lifecycle then follows the fragment:
 * prepare in onStart, stop in onStop, release in onDestroyView. The fragment holds no episode
 * state of its own, because it reads and writes the shared Constants fields (curMovie, curEpisode,
 * favtMovies, curView).
 */
package com.zenreria.angurapp.fragments.movie

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.textview.MaterialTextView
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R
import com.zenreria.angurapp.adapter.SeriesAdapter
import com.zenreria.angurapp.dialog.MyDialog
import com.zenreria.angurapp.dialog.MyToast
import com.zenreria.angurapp.firebase.AngoorViewmodel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Uses fragment_movieplay as its layout, so every view lookup by ID below resolves against that
 * layout.
 */
class SeriesPlayFragment : Fragment(R.layout.fragment_movieplay) {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so a fragment instance re-created
     * by navigation gets its own view model.
     */
    lateinit var viewmodel: AngoorViewmodel
    lateinit var seriesAdapter: SeriesAdapter
    /**
     * Assigned only in setUI, which onViewCreated calls, so onStart, onStop and onDestroyView rely
     * on the view having been created first.
     */
    lateinit var exoPlayer: SimpleExoPlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUI()

    }

    private fun setUI() {
        val glide = Glide.with(requireContext())
        // A local flag shared by the fullscreen icon's click listener and the back callback, so
        // both see the same mode; it starts false with every new view.
        var fullscreen = false
        viewmodel = ViewModelProvider(this).get(AngoorViewmodel::class.java)
        // The adapter receives the show's cover image, presumably so each episode row can use it
        // instead of its own artwork.
        seriesAdapter = SeriesAdapter(glide,Constants.curMovie.coverImg)
        setFavtColor()
        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).adapter =
            seriesAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).layoutManager =
            LinearLayoutManager(requireContext())
        val list = Constants.curMovie.episodes.toMutableList()
        // Removes the first element equal to the playing episode, so the list holds only the other
        // episodes; if no element matches, the list is unchanged.
        list.remove(Constants.curEpisode)
        seriesAdapter.setEpisodeList(list)
        requireView().findViewById<RecyclerView>(R.id.rv_recommended_movies).isNestedScrollingEnabled = false
        requireView().findViewById<LinearLayout>(R.id.linear_layout_wishlist)
            .setOnClickListener {
                setFavt()
            }
        // Both observers only show a toast, so the result of addFavt or removeFavt never changes
        // the icon that setFavt has already switched.
        viewmodel.userFavtLive.observe(viewLifecycleOwner) {
            MyToast.getToast(requireContext(), it)
        }
        viewmodel.errorUserFavtLive.observe(viewLifecycleOwner) {
            MyToast.getToast(requireContext(), it)
        }
        // A tapped episode becomes the shared current episode, and the self action rebuilds this
        // screen, so setUI runs again and plays it.
        seriesAdapter.setOnItemClickListener {
            Constants.curEpisode = it
            requireFragmentManager().findFragmentById(R.id.fragmentContainerView_home)!!
                .findNavController()
                .navigate(R.id.action_seriesPlayFragment_self)
        }
        val listener = DialogInterface.OnClickListener { dialog, which ->

        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_share).setOnClickListener {
            // Snapshots whatever view is stored first in Constants.curView, not this fragment's
            // own layout.
            share(Constants.curView[0])
        }
        viewmodel.errorMovies.observe(viewLifecycleOwner){
            MyDialog.showErrorDialog(requireContext(),it,listener)
        }
        // Registered against viewLifecycleOwner, so the callback goes away with this view; because
        // it is always enabled, it consumes every back press on this screen.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fullscreen) {
                    requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_action_fullscreen
                            )
                        )
                    // Setting 0 clears all the immersive and fullscreen flags set when fullscreen
                    // mode was entered.
                    activity?.window?.decorView?.systemUiVisibility = 0
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    val params =
                        requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // Converts 200 dp to pixels. With a density of 2.75, for example, 200 × 2.75
                    // gives a height of 550 px.
                    params.height =
                        (200 * context?.applicationContext?.resources?.displayMetrics?.density!!).toInt()
                    requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams =
                        params
                    fullscreen = false
                } else {
                    // Outside fullscreen, back goes to the home destination instead of popping the
                    // back stack.
                    requireFragmentManager().findFragmentById(R.id.fragmentContainerView_home)!!
                        .findNavController()
                        .navigate(R.id.action_seriesPlayFragment_to_homeFragment)
                }

            }
        })
        val movie = Constants.curMovie
        val episode = Constants.curEpisode
        // A new player is built for each view; after prepare, play starts playback as soon as
        // enough media is buffered.
        exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        val mediaItem = MediaItem.fromUri(episode.link)
        exoPlayer.setMediaItem(mediaItem)
        requireView().findViewById<PlayerView>(R.id.iv_playerview).player = exoPlayer
        exoPlayer.prepare()
        exoPlayer.play()
        requireView().findViewById<TextView>(R.id.tv_movienamepv).text =
            episode.name
        requireView().findViewById<TextView>(R.id.tv_about).text = movie.description
        requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setOnClickListener {
            if (fullscreen) {
                requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_action_fullscreen
                        )
                    )
                activity?.window?.decorView?.systemUiVisibility = 0
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val params =
                    requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height =
                    (200 * context?.applicationContext?.resources?.displayMetrics?.density!!).toInt()
                requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams = params
                fullscreen = false
            } else {
                requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_action_exit_fullscreen
                        )
                    )
                // Hides the status and navigation bars. With the sticky immersive flag, a swipe
                // brings them back for a moment and they hide again by themselves.
                activity?.window?.decorView?.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                val params =
                    requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams as ConstraintLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // MATCH_PARENT in both directions, combined with landscape orientation, lets the
                // player fill the screen. Leaving fullscreen restores the fixed 200 dp height.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                requireView().findViewById<PlayerView>(R.id.iv_playerview).layoutParams = params
                fullscreen = true
            }
        }
    }

    /**
     * Saves a PNG snapshot of the view into the external cache, turns it into a content URI
     * through FileProvider, and opens a chooser carrying the image and a text with the show's name
     * and description. Any exception inside the try only shows its message in a toast.
     */
    private fun share(view: View) {
        val bitmap = createViewBitmap(view)
        // A UUID string has 36 characters, and its first 15 give each snapshot its own file name.
        val fname = UUID.randomUUID().toString().substring(0,15)
        try {
            val cachePath = File(requireActivity().externalCacheDir, "pic_${fname}.png")
            val stream = FileOutputStream(cachePath)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
            // Makes the file readable by everyone, not only its owner.
            cachePath.setReadable(true, false);
            val contentUri = FileProvider.getUriForFile(
                requireContext(), "com.example.homefolder.example.provider.sapnaangoor",
                cachePath
            )
            // EXTRA_STREAM carries the content URI, and type image/png lets the chooser offer apps
            // that accept images.
            val intent = Intent(Intent.ACTION_SEND).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(
                    Intent.EXTRA_TEXT, "${Constants.curMovie.name} \n\n" +
                            "${Constants.curMovie.description} \n " +
                            "\nPlease check this app \nhttps://play.google.com/store/apps/details?id=${requireActivity().packageName}"
                )
                putExtra(Intent.EXTRA_STREAM, contentUri)
                type = "image/png"
            }
            startActivity(Intent.createChooser(intent, "share by"))
        } catch (e: Exception) {
            Toast.makeText(requireContext(),e.message.toString(),Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Draws the view onto a new bitmap. The view's background is painted first, or plain white
     * when it has none, so transparent areas don't come out transparent.
     */
    fun createViewBitmap(view : View) : Bitmap {

        // Uses the view's laid-out size. Bitmap.createBitmap rejects a width or height of 0, so
        // the view must already have been measured. At 4 bytes per pixel, a 1080 × 600 view needs
        // about 2.6 MB.
        val bitmap = Bitmap.createBitmap(
            view.width, view.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val background = view.background
        if (background != null) {
            background.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return bitmap
    }

    /**
     * Sets the wishlist icon and label from the local favtMovies set when the view is built,
     * without asking the view model.
     */
    private fun setFavtColor() {
        if (Constants.favtMovies.contains(Constants.curMovie.id)) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_favt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist)
                .text = LIKED
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_unfavt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist)
                .text = UNLIKED
        }
    }

    /**
     * Switches the show's favourite state. The view model is called first, then the local set and
     * the UI are updated right away, without waiting for the result.
     */
    private fun setFavt() {
        if (Constants.favtMovies.contains(Constants.curMovie.id)) {
            // The local set is changed together with the view model call, so setFavtColor shows
            // the new state the next time the screen is built.
            viewmodel.removeFavt(Constants.curMovie.id)
            Constants.favtMovies.remove(Constants.curMovie.id)
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_unfavt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist)
                .text = UNLIKED
        } else {
            viewmodel.addFavt(Constants.curMovie.id)
            Constants.favtMovies.add(Constants.curMovie.id)
            requireView().findViewById<AppCompatImageView>(R.id.iv_addwish)
                .setImageResource(R.drawable.ic_action_favt)
            requireView().findViewById<MaterialTextView>(R.id.tv_add_wishlist)
                .text = LIKED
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
