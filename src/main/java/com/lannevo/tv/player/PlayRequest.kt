/*
 * Carries everything the player screen needs across an Intent: toIntent flattens the fields into
 * extras, fromIntent rebuilds an equal request, and the companion factories build requests from a
 * live channel, a movie or an episode. Missing optional ints travel as -1, and subtitle tracks
 * travel as one tab-and-newline text block.
 */
package com.lannevo.tv.player

import android.content.Context
import android.content.Intent
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.ExternalSubtitle
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.formatDuration

/** Everything the player needs, passed as Intent extras. */
data class PlayRequest(
    val kind: PlayKind,
    val id: Int,
    val title: String,
    val subtitle: String? = null,
    val image: String? = null,
    val ext: String = "mp4",
    val startMs: Long = 0,
    val categoryId: String? = null,
    // series context of an episode
    val seriesId: Int? = null,
    val season: Int? = null,
    val episodeNum: Int? = null,
    /** Sidecar subtitle tracks (movies/episodes); empty for live channels. */
    val subtitles: List<ExternalSubtitle> = emptyList(),
) {
    /**
     * The Intent is aimed at PlayerActivity, and every field is written so that fromIntent can
     * read it back under the same key.
     */
    fun toIntent(ctx: Context): Intent = Intent(ctx, PlayerActivity::class.java).apply {
        putExtra("kind", kind.name)
        putExtra("id", id)
        putExtra("title", title)
        putExtra("subtitle", subtitle)
        putExtra("image", image)
        putExtra("ext", ext)
        putExtra("startMs", startMs)
        putExtra("categoryId", categoryId)
        // A null here is stored as -1. fromIntent turns any value below 0 back into null, so the
        // two methods must agree on this sentinel.
        putExtra("seriesId", seriesId ?: -1)
        putExtra("season", season ?: -1)
        putExtra("episodeNum", episodeNum ?: -1)
        // Encode subtitles as "url\tlang\tlabel" lines, since extras are Strings.
        putExtra("subs", subtitles.joinToString("\n") { listOf(it.url, it.language ?: "", it.label ?: "").joinToString("\t") })
    }

    companion object {
        /**
         * A missing kind falls back to MOVIE. PlayKind.valueOf throws on a name that matches no
         * constant.
         */
        fun fromIntent(i: Intent) = PlayRequest(
            kind = PlayKind.valueOf(i.getStringExtra("kind") ?: "MOVIE"),
            id = i.getIntExtra("id", 0),
            title = i.getStringExtra("title") ?: "",
            subtitle = i.getStringExtra("subtitle"),
            image = i.getStringExtra("image"),
            ext = i.getStringExtra("ext") ?: "mp4",
            startMs = i.getLongExtra("startMs", 0),
            categoryId = i.getStringExtra("categoryId"),
            seriesId = i.getIntExtra("seriesId", -1).takeIf { it >= 0 },
            season = i.getIntExtra("season", -1).takeIf { it >= 0 },
            episodeNum = i.getIntExtra("episodeNum", -1).takeIf { it >= 0 },
            subtitles = (i.getStringExtra("subs") ?: "").lines().filter { it.isNotBlank() }.map {
                // Each non-blank line is one track. For example, "u\ten\t" splits into ["u", "en",
                // ""], and the empty label is then read as null.
                val p = it.split("\t")
                // The URL is field 0. A language or label that is absent or blank becomes null,
                // which mirrors the "" that toIntent writes for null.
                ExternalSubtitle(p[0], p.getOrNull(1)?.takeIf { s -> s.isNotBlank() }, p.getOrNull(2)?.takeIf { s -> s.isNotBlank() })
            },
        )

        /**
         * Live requests keep startMs at 0, the "mp4" ext and no subtitles.
         */
        fun live(ch: LiveChannel) = PlayRequest(
            kind = PlayKind.LIVE, id = ch.id, title = ch.name, image = ch.icon, categoryId = ch.categoryId,
        )

        /**
         * The subtitle joins the release year and the formatted duration with " • ". If both are
         * missing, the empty join becomes null. The image prefers the backdrop over the poster.
         */
        fun movie(d: MovieDetails, startMs: Long = 0) = PlayRequest(
            kind = PlayKind.MOVIE, id = d.id, title = d.name,
            subtitle = listOfNotNull(d.releaseDate?.take(4), d.durationSecs?.let { formatDuration(it) }).joinToString(" • ").ifBlank { null },
            image = d.backdrop ?: d.poster, ext = d.ext, startMs = startMs,
            subtitles = d.subtitles,
        )

        /**
         * The title is the series name, and the subtitle reads like "S2 · E5  Pilot". The image
         * falls back from the episode image to the series backdrop, then to the cover.
         */
        fun episode(s: SeriesDetails, e: Episode, startMs: Long = 0) = PlayRequest(
            kind = PlayKind.EPISODE, id = e.id, title = s.series.name,
            subtitle = "S${e.season} · E${e.number}  ${e.title}",
            image = e.image ?: s.series.backdrop ?: s.series.cover,
            ext = e.ext, startMs = startMs, seriesId = s.series.id, season = e.season, episodeNum = e.number,
            subtitles = e.subtitles,
        )
    }
}
