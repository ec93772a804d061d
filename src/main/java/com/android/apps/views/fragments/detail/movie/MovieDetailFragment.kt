/*
 * Shows a title. The "movie" and "type" arguments are read in onCreate, and the header comes from
 * the argument alone. A DB-type title found in the store gets its tabs at once. Otherwise a flow
 * emits the fetched detail, which replaces movie, then the episodes. Those are copied into the
 * title, saved to RealmDB and shown as summary and episode tabs. The favourite button toggles
 * whatever movie holds at click time.
 */
package com.android.apps.views.fragments.detail.movie

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.asLiveData
import com.android.apps.R
import com.android.apps.databinding.FragmentMovieDetailBinding
import com.android.apps.extensions.toast
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Episode
import com.android.apps.model.Movie
import com.android.apps.realm.RealmDB
import com.android.apps.repository.movie.MovieDataRepository
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.BaseFragment
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/** A title's header, favourite toggle and tabs; the player opens over it in R.id.detail. */
class MovieDetailFragment : BaseFragment<FragmentMovieDetailBinding>() {
    private var movie = Movie()
    private var type = BlockMovieType.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the arguments are absent. navigateToMovieDetailFragment
        // always sets both keys.
        movie = requireArguments().getSerializable("movie") as Movie
        type = requireArguments().getSerializable("type") as BlockMovieType
    }

    override fun initialViewComponent() {
        binding.toolbarDetail.title = movie.name
        Glide.with(this).load(movie.image).placeholder(R.drawable.big_placeholder).into(binding.imageMovie)
        binding.favorite.isChecked = RealmDB.isFavorite(movie.id)
        // The return leaves initialViewComponent, so a stored title skips the fetch entirely. If
        // the title is not stored, execution falls through to the fetch.
        if (type == BlockMovieType.DB) RealmDB.getMovie(movie.id)?.let { return showTabs(it) }
        // The detail comes first, then the episodes of all its seasons.
        flow<Any?> {
            // The detail is emitted before the episodes, so by the time the episode list arrives
            // the observer has already replaced movie. The episodes are then attached to the
            // fetched detail, not to the argument. After an error a toast is shown, and no tabs
            // appear.
            val detail = MovieDataRepository.getMovieDetail(movie)
            emit(detail)
            emitEpisodes(detail.seasons)
        }.catch { context?.toast(R.string.text_an_error_occurred) }.asLiveData().observe(viewLifecycleOwner) { value ->
            if (value is Movie) movie = value
            else showTabs(movie.copy(episodes = (value as List<*>).filterIsInstance<Episode>()).also { RealmDB.saveMovie(it) })
        }
    }

    private fun showTabs(data: Movie) {
        // Keeping the complete title in movie means the favourite toggle stores the fetched data.
        movie = data
        val tabs = listOf(
            SummaryFragment.newInstance(getString(R.string.text_summary), data.summary, data.id),
            EpisodeFragment.newInstance(getString(R.string.text_episodes), data)
        )
        // Only the visible tab reaches the resumed state. getItem returns the fragment instances
        // built in this call.
        binding.viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = tabs.size
            override fun getItem(position: Int) = tabs[position]
            override fun getPageTitle(position: Int) = tabs[position].fragmentTitle
        }
        // The tab labels come from getPageTitle, that is, from each fragment's fragmentTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun eventListener() {
        binding.toolbarDetail.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.favorite.setOnClickListener { RealmDB.toggleFavorite(movie) }
    }

    companion object {
        fun navigateToMovieDetailFragment(fm: FragmentManager, movie: Movie, type: BlockMovieType) {
            // Bundles the title and type under the keys onCreate reads, then pushes the fragment
            // with fade-in and fade-out animations.
            fm.push(MovieDetailFragment().also { it.arguments = bundleOf("movie" to movie, "type" to type) }, R.anim.fade_in, R.anim.fade_out)
        }
    }
}
