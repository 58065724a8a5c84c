/*
 * Drives HomeActivity end to end for a signed-up user. start writes a profile with a plan and
 * subscription date, launches home and waits for that profile. Helpers find views, read a list's
 * titles from its MoviesAdapter, switch bottom-navigation tabs and tap a row after forcing a
 * layout. The tests cover the home rows, the per-type and favourites tabs, how subscribers and
 * free users are routed on a tap, plan expiry, a pending payment, the load-error retry and leaving
 * with back.
 */
package com.zenreria.angurapp

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenreria.angurapp.activities.HomeActivity
import com.zenreria.angurapp.adapter.MoviesAdapter
import com.zenreria.angurapp.data.EpisodeData
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.data.UserData
import com.zenreria.angurapp.payment.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission

class HomeJobsTest : AppTest() {
    private val ep = listOf(EpisodeData("E1", "https://v.example/e1"), EpisodeData("E2", "https://v.example/e2"))
    /**
     * film is flagged for the pager, the latest row and the most-watched row, while show is
     * flagged only for the latest row. With both stored, the latest row lists film before show,
     * matching ids m1 before s1.
     */
    private val film = MovieData("m1", "Film", type = "Movie", isAdAvailable = true, isLatest = true, isMostWatched = true)
    private val show = MovieData("s1", "Show", type = "Series", episodes = ep, isLatest = true)
    private lateinit var home: HomeActivity

    private val nav get() = home.supportFragmentManager.findFragmentById(R.id.fragmentContainerView_home)!!.findNavController()
    private val at get() = nav.currentDestination!!.id
    private fun <T : View> v(id: Int): T = home.findViewById(id)
    /**
     * A ViewPager2 keeps its pages in an inner RecyclerView as child 0, so pager ids and plain
     * list ids both yield a RecyclerView.
     */
    private fun rv(id: Int): RecyclerView = v<View>(id).let { if (it is ViewPager2) it.getChildAt(0) as RecyclerView else it as RecyclerView }
    private fun list(id: Int) = (rv(id).adapter as MoviesAdapter).movieList.map { it.name }
    private fun tab(id: Int) { v<BottomNavigationView>(R.id.nav_view).selectedItemId = id; idle() }
    private fun loaded(progress: Int) = waitFor("the titles") { v<View>(progress).visibility == View.GONE }
    private fun tap(id: Int, i: Int = 0) {
        // Scrolls to the row, then measures and lays out the list at 1080 by 1920 so that a view
        // holder exists for position i. Without a layout, findViewHolderForAdapterPosition returns
        // null and the !! throws.
        val r = rv(id).apply { scrollToPosition(i); measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY)); layout(0, 0, 1080, 1920) }
        r.findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle()
    }

    /** Opens HomeActivity for a new user and waits until the profile is loaded. */
    private fun start(plan: String = "Free", daysAgo: Int = 1, favt: List<String> = listOf(), email: String = "asha@mail.example") {
        // Each day counts as 86,400,000 ms, so daysAgo 40 puts subscribedDate 3,456,000,000 ms
        // before now.
        val date = System.currentTimeMillis() - daysAgo * 86_400_000L
        val uid = signUp(email, UserData("Asha", "", "Pune", "5550100001", favt, plan, subscribedDate = date)).userId
        home = launch(HomeActivity::class.java)
        waitFor("the profile") { Constants.curUser.userId == uid }
    }

    @Test
    fun homeStartLoadsProfileAndTabsSwitch() {
        start("1 Month", favt = listOf("m1"))
        assertEquals("Asha", Constants.curUser.userName)
        assertEquals(listOf("m1"), Constants.favtMovies)
        assertTrue(Constants.isSubscribed)
        for (t in listOf(R.id.moviesFragment, R.id.seriesFragment, R.id.favtFragment, R.id.profileFragment, R.id.homeFragment)) {
            tab(t)
            assertEquals(t, at)
        }
    }

    @Test
    fun homeTabShowsPagerAndRows() {
        // A, B and C feed the pager, C and D the most-watched row, and D alone the latest row; E
        // appears in no row at all.
        addMovies(MovieData("a", "A", isAdAvailable = true), MovieData("b", "B", isAdAvailable = true),
            MovieData("c", "C", isAdAvailable = true, isMostWatched = true),
            MovieData("d", "D", isLatest = true, isMostWatched = true), MovieData("e", "E"))
        start()
        loaded(R.id.progressbar_home)
        assertEquals(3, rv(R.id.vp_moviead2).adapter!!.itemCount)
        assertEquals(listOf("C", "D"), list(R.id.rv_mostwatched))
        assertEquals(listOf("D"), list(R.id.rv_latest))
        assertEquals(View.VISIBLE, v<View>(R.id.scrollView_rvs).visibility)
    }

    @Test
    fun moviesAndSeriesTabsListTheirType() {
        addMovies(film, show, MovieData("m2", "Film 2", type = "Movie"))
        start()
        for ((t, id, names) in listOf(Triple(R.id.moviesFragment, R.id.rv_movies, listOf("Film", "Film 2")),
                Triple(R.id.seriesFragment, R.id.rv_series, listOf("Show")))) {
            tab(t)
            waitFor("the list") { list(id).isNotEmpty() }
            assertEquals(names, list(id))
            assertEquals(2, (rv(id).layoutManager as GridLayoutManager).spanCount)
        }
    }

    @Test
    fun favouritesTabListsFavouritesOrSaysThereAreNone() {
        addMovies(film, show, MovieData("m2", "Film 2", type = "Movie"))
        // The expected order, Film 2 then Show, matches the document ids m2 before s1, not the
        // order of the favourite list.
        start(favt = listOf("s1", "m2"))
        tab(R.id.favtFragment)
        loaded(R.id.progressbar_favt)
        assertEquals(listOf("Film 2", "Show"), list(R.id.rv_favt))
        assertEquals(View.GONE, v<View>(R.id.tv_nofavt).visibility)
        // Emptying the shared list and revisiting the tab makes the fragment reload with no
        // favourites, which shows tv_nofavt.
        Constants.favtMovies.clear()
        tab(R.id.homeFragment)
        tab(R.id.favtFragment)
        loaded(R.id.progressbar_favt)
        assertEquals(View.VISIBLE, v<View>(R.id.tv_nofavt).visibility)
    }

    @Test
    fun subscriberOpensPlayersFromTheLists() {
        addMovies(film, show)
        // A one-month plan bought a day ago counts as subscribed, so taps open players instead of
        // the plans sheet.
        start("1 Month", favt = listOf("s1"))
        loaded(R.id.progressbar_home)
        // Position 1 of the latest row is show, and opening a series also makes its first episode
        // current.
        tap(R.id.rv_latest, 1)
        assertEquals(R.id.seriesPlayFragment, at)
        assertEquals(show to ep[0], Constants.curMovie to Constants.curEpisode)
        assertEquals(View.GONE, v<View>(R.id.nav_view).visibility)
        nav.popBackStack(); idle()
        assertEquals(View.VISIBLE, v<View>(R.id.nav_view).visibility)
        tab(R.id.moviesFragment)
        loaded(R.id.progressbar_movies)
        tap(R.id.rv_movies)
        assertEquals(R.id.moviePlayFragment to film, at to Constants.curMovie)
        assertEquals(View.GONE, v<View>(R.id.nav_view).visibility)
        nav.popBackStack()
        // Cleared so the later check proves that the favourites tap set the episode again, rather
        // than leaving the earlier one.
        Constants.curEpisode = EpisodeData()
        tab(R.id.favtFragment)
        loaded(R.id.progressbar_favt)
        tap(R.id.rv_favt)
        assertEquals(R.id.seriesPlayFragment to ep[0], at to Constants.curEpisode)
    }

    @Test
    fun othersGetToastAndPlansSheetFromEveryList() {
        addMovies(film, show)
        start(favt = listOf("m1"))
        for ((t, id) in listOf(R.id.homeFragment to R.id.vp_moviead2, R.id.homeFragment to R.id.rv_mostwatched,
                R.id.homeFragment to R.id.rv_latest, R.id.moviesFragment to R.id.rv_movies,
                R.id.seriesFragment to R.id.rv_series, R.id.favtFragment to R.id.rv_favt)) {
            tab(t)
            waitFor("the list") { rv(id).adapter!!.itemCount > 0 }
            // Reset so the toast and sheet checked below come from this tap and not from an
            // earlier pass.
            ShadowToast.reset(); ShadowDialog.reset()
            tap(id)
            assertEquals("Please subscribe to watch it", latestToast())
            val sheet = latestDialog() as BottomSheetDialog
            assertTrue(sheet.isShowing)
            assertNotNull(sheet.findViewById(R.id.cd_month1))
            assertEquals(t to MovieData(), at to Constants.curMovie)
            sheet.dismiss()
        }
    }

    @Test
    fun paidPlanRunsForItsMonthsThenTurnsFree() {
        // Each triple is the plan, the days since subscribing and whether the plan is expected to
        // still count. 40 days outruns one month, 80 is within three months, 170 is within six,
        // and 190 is past six.
        for ((i, c) in listOf(Triple("1 Month", 40, false), Triple("3 Months", 80, true),
                Triple("6 Months", 170, true), Triple("6 Months", 190, false)).withIndex()) {
            // Preset to the opposite of the expected value, so the assertion passes only if the
            // app itself set isSubscribed.
            Constants.isSubscribed = !c.third
            start(c.first, c.second, email = "u$i@mail.example")
            assertEquals(c.toString(), c.third, Constants.isSubscribed)
            // An expired plan is written back as Free asynchronously, hence the wait; a live plan
            // stays as bought.
            if (c.third) assertEquals(c.first, profile()!!.plan)
            else waitFor("the plan set back to Free") { profile()!!.plan == "Free" }
        }
    }

    @Test
    fun pendingPaymentIsWrittenOnStart() {
        val before = System.currentTimeMillis()
        val pref = SharedPref(context())
        // A plan saved in SharedPref before start stands for a payment not yet written. Start is
        // expected to write it to the profile, after which the pref reads back "null".
        pref.updatePaymentError("3 Months")
        start()
        waitFor("the plan") { profile()!!.plan == "3 Months" && pref.getUpdatePaymentError() == "null" }
        assertTrue(profile()!!.subscribedDate >= before)
        assertEquals("You subscribed to premium plans", latestDialog()!!.text(android.R.id.message))
    }

    @Test
    fun homeWithoutTitlesHidesRows() {
        start()
        loaded(R.id.progressbar_home)
        assertEquals(View.GONE, v<View>(R.id.scrollView_rvs).visibility)
    }

    @Test
    fun homeLoadErrorTryAgainReloads() {
        // A document whose episodes field is a string instead of a list makes the home load fail
        // and show the error dialog.
        db.collection("movies").document("bad").set(mapOf("episodes" to "not a list"))
        start()
        waitFor("the error dialog") { latestDialog()?.isShowing == true }
        val retry = (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(home.getString(R.string.tryagain), retry.text.toString())
        // Overwriting the bad document under the same id before tapping try again lets the reload
        // succeed and show Fixed in the latest row.
        addMovies(MovieData("bad", "Fixed", isLatest = true))
        retry.performClick()
        waitFor("the reload") { list(R.id.rv_latest) == listOf("Fixed") }
    }

    @Test
    fun backOnMoviesAndSeriesTabsLeavesTheApp() {
        start()
        for (t in listOf(R.id.moviesFragment, R.id.seriesFragment)) {
            home = launch(HomeActivity::class.java)
            tab(t)
            val exit = try {
                // NoExit turns System.exit into a SecurityException carrying the status, so the
                // test survives and can check for exit 0; the finally block removes it again.
                System.setSecurityManager(NoExit)
                home.onBackPressedDispatcher.onBackPressed(); null
            } catch (e: SecurityException) { e.message } finally { System.setSecurityManager(null) }
            assertEquals("exit 0", exit)
            assertTrue(home.isFinishing)
        }
    }

    private fun context() = org.robolectric.RuntimeEnvironment.getApplication()

    private object NoExit : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }
}
