/*
 * Robolectric tests of HomeActivity's movie and series player screens, driven the way a user
 * drives them. Each test seeds a catalogue with addMovies, signs up a subscriber, switches the
 * bottom navigation to a tab and taps a list row, then checks what plays, the recommended list,
 * the favourite toggle, the share intent, fullscreen and the player's lifecycle. onBothPlayers
 * runs one check on the movie player, then moves to the series tab in the same activity and runs
 * it again on the series player. The class-level host is read when m() and series() build their
 * links, so it must be set before the catalogue is made.
 */
package com.zenreria.angurapp

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.data.EpisodeData
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

class PlayerJobsTest : AppTest() {
    /**
     * This is a var so the last test can point every link at its silent local server, which works
     * only because the test changes it before onBothPlayers calls m() and series().
     */
    private var host = "http://127.0.0.1"
    /**
     * The assertions compare against the strings built here; for example, m("3") gives "Film 3",
     * "About 3" and "$host/3.mp4".
     */
    private fun m(id: String) = MovieData(id, "Film $id", "", "About $id", "$host/$id.mp4", "Movie")
    /**
     * This gives three episodes, "Ep 1" to "Ep 3", with links e1.mp4 to e3.mp4, and an empty link
     * for the show itself; the tests expect the series player to start on e1.
     */
    private fun series(cover: String = "") = MovieData("s1", "Show", cover, "About show", "", "Series",
        (1..3).map { EpisodeData("Ep $it", "$host/e$it.mp4") })

    /** A subscriber (whose favourite is movie 1) opens the tab and taps its first title. */
    private fun open(tab: Int, list: Int): HomeActivity {
        // The favourites hold only "1", so the movie opens liked and the series "s1" opens
        // unliked; the favourite test depends on this asymmetry.
        signUp(user = UserData("Asha", favtMovies = listOf("1"), plan = "1 Month", subscribedDate = System.currentTimeMillis()))
        val home = launch(HomeActivity::class.java)
        // The tab switch and the tap wait until Constants.isSubscribed turns true.
        waitFor("the profile") { Constants.isSubscribed }
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        tap(home, list, 0)
        return home
    }

    /** Runs [check] on the movie player, then goes back, opens the series tab and runs it on the series player. */
    private fun onBothPlayers(check: (HomeActivity, Boolean) -> Unit) {
        addMovies(m("1"), series())
        val home = open(R.id.moviesFragment, R.id.rv_movies)
        check(home, true)
        // A check may already have left the movie player (the fullscreen check backs out to
        // moviesFragment), so back is pressed only if the player is still showing.
        if (home.screen() == R.id.moviePlayFragment) back(home)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.seriesFragment
        tap(home, R.id.rv_series, 0)
        check(home, false)
    }

    private fun tap(home: HomeActivity, list: Int, i: Int) {
        // A view holder exists only once the adapter has laid out position i, so the click waits
        // for it rather than failing on null.
        waitFor("the list") { home.findViewById<RecyclerView>(list)?.findViewHolderForAdapterPosition(i) != null }
        home.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }

    private fun back(home: HomeActivity) = home.onBackPressedDispatcher.onBackPressed().also { idle() }
    private fun click(home: HomeActivity, id: Int) = home.findViewById<View>(id).performClick().also { idle() }
    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * This reads, through Robolectric's shadow, the resource id the ImageView's drawable was made
     * from, so it can be compared with R.drawable ids.
     */
    private fun HomeActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * The result is the string "null" when the player has no current item, because toString on a
     * null Uri gives "null".
     */
    private fun HomeActivity.playing() =
        (findViewById<PlayerView>(R.id.iv_playerview).player as SimpleExoPlayer).currentMediaItem?.playbackProperties?.uri.toString()
    private fun HomeActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController().currentDestination!!.id
    /**
     * The !! requires a bound holder at every adapter position, so all recommended rows must be
     * laid out when this is called.
     */
    private fun HomeActivity.listed(view: Int): List<View> {
        val rv = findViewById<RecyclerView>(R.id.rv_recommended_movies)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(view) }
    }
    private fun HomeActivity.names(view: Int) = listed(view).map { (it as TextView).text.toString() }

    @Test
    fun moviePlayerPlaysTheTappedMovieListsTheOthersAndPlaysOneOfThem() {
        addMovies(m("1"), m("2"), m("3"))
        val home = open(R.id.moviesFragment, R.id.rv_movies)
        assertEquals(R.id.moviePlayFragment, home.screen())
        assertEquals(listOf("http://127.0.0.1/1.mp4", "Film 1", "About 1"),
            listOf(home.playing(), home.text(R.id.tv_movienamepv), home.text(R.id.tv_about)))
        // Here "Film 1" plays and the list holds the other two in catalogue order; tapping
        // position 1 plays "Film 3", and the list becomes "Film 1", "Film 2".
        waitFor("the others") { home.names(R.id.tv_movie_name) == listOf("Film 2", "Film 3") }
        tap(home, R.id.rv_recommended_movies, 1)
        assertEquals(listOf("http://127.0.0.1/3.mp4", "Film 3"), listOf(home.playing(), home.text(R.id.tv_movienamepv)))
        waitFor("the others") { home.names(R.id.tv_movie_name) == listOf("Film 1", "Film 2") }
    }

    @Test
    fun seriesPlayerPlaysTheFirstEpisodeListsTheOthersWithTheCoverAndPlaysOneOfThem() {
        val cover = File(RuntimeEnvironment.getApplication().cacheDir, "cover.png")
        // This writes a real 8x8 PNG so the episode covers have a file to load; the wait further
        // down requires a drawable on every cover.
        cover.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        addMovies(series(cover.path))
        val home = open(R.id.seriesFragment, R.id.rv_series)
        assertEquals(R.id.seriesPlayFragment, home.screen())
        assertEquals(listOf("http://127.0.0.1/e1.mp4", "Ep 1", "About show"),
            listOf(home.playing(), home.text(R.id.tv_movienamepv), home.text(R.id.tv_about)))
        // Here "Ep 1" plays and "Ep 2" and "Ep 3" are listed; tapping position 0 plays e2 and
        // lists "Ep 1", "Ep 3".
        assertEquals(listOf("Ep 2", "Ep 3"), home.names(R.id.tv_episode_name))
        waitFor("the covers") { home.listed(R.id.iv_episode_cover).all { (it as ImageView).drawable != null } }
        tap(home, R.id.rv_recommended_movies, 0)
        assertEquals(listOf("http://127.0.0.1/e2.mp4", "Ep 2"), listOf(home.playing(), home.text(R.id.tv_movienamepv)))
        assertEquals(listOf("Ep 1", "Ep 3"), home.names(R.id.tv_episode_name))
    }

    @Test
    fun favouriteTogglesLabelIconAndProfileBothWays() = onBothPlayers { home, movie ->
        val id = if (movie) "1" else "s1"
        fun shows(liked: Boolean, favts: List<String>) {
            assertEquals(if (liked) "Liked" else "Add wishlist", home.text(R.id.tv_add_wishlist))
            assertEquals(if (liked) R.drawable.ic_action_favt else R.drawable.ic_action_unfavt, home.icon(R.id.iv_addwish))
            waitFor("the profile's favourites") { profile()!!.favtMovies == favts }
        }
        shows(movie, listOf("1"))
        click(home, R.id.linear_layout_wishlist)
        // For the movie, the first click unlikes it and empties the favourites. For the series,
        // the first click likes it and gives ["1", "s1"]. The second click restores the starting
        // state in both cases.
        shows(!movie, if (movie) listOf() else listOf("1", id))
        click(home, R.id.linear_layout_wishlist)
        shows(movie, listOf("1"))
    }

    @Test
    fun shareOffersAPngOfTheTappedCardWithTitleAndDescription() = onBothPlayers { home, movie ->
        val card = Constants.curView[0]
        click(home, R.id.iv_share)
        assertNull(latestToast())
        val chooser = home.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, (if (movie) listOf("Film 1", "About 1") else listOf("Show", "About show")).all { text.contains(it) })
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.homefolder.example.provider.sapnaangoor", uri.authority)
        val file = File(home.externalCacheDir, uri.lastPathSegment!!)
        assertTrue(file.name, file.name.matches(Regex("pic_.*\\.png")))
        assertEquals("\u0089PNG", String(file.readBytes(), 0, 4, Charsets.ISO_8859_1))
        val png = BitmapFactory.decodeFile(file.path)
        assertEquals(card.width to card.height, png.width to png.height)
    }

    @Test
    fun fullscreenTurnsLandscapeAndBackLeavesItThenLeavesThePlayer() = onBothPlayers { home, movie ->
        val player = home.screen()
        click(home, R.id.exo_fullscreen_icon)
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE to R.drawable.ic_action_exit_fullscreen,
            home.requestedOrientation to home.icon(R.id.exo_fullscreen_icon))
        back(home)
        assertEquals(SCREEN_ORIENTATION_PORTRAIT to R.drawable.ic_action_fullscreen,
            home.requestedOrientation to home.icon(R.id.exo_fullscreen_icon))
        assertEquals(player, home.screen())
        back(home)
        // Leaving the movie player lands on moviesFragment, but leaving the series player lands on
        // homeFragment.
        assertEquals(if (movie) R.id.moviesFragment else R.id.homeFragment, home.screen())
    }

    /** The links point at a server that takes connections and never answers, so a prepared player stays loading. */
    @Test
    fun playerLoadsAgainWhenTheAppComesBackAndIsReleasedWithItsScreen() = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
        host = "http://127.0.0.1:${silent.localPort}"
        // host now carries the silent server's port, so both players stay buffering instead of
        // failing to connect.
        onBothPlayers { home, _ ->
            val player = home.findViewById<PlayerView>(R.id.iv_playerview).player as SimpleExoPlayer
            launched.pause().stop()
            // Stopping the activity is expected to put the player in STATE_IDLE; restarting and
            // resuming it is expected to prepare it again, so it buffers.
            assertEquals(Player.STATE_IDLE, player.playbackState)
            launched.restart().resume().also { idle() }
            assertEquals(Player.STATE_BUFFERING, player.playbackState)
            back(home)
            // This waits up to 5 seconds for the playback thread to end, which happens only once
            // leaving the screen has released the player.
            player.playbackLooper.thread.join(5_000)
            assertFalse(player.playbackLooper.thread.isAlive)
        }
    }
}
