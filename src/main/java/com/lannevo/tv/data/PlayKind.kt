package com.lannevo.tv.data

/** What kind of content is being played. */
enum class PlayKind { LIVE, MOVIE, EPISODE }
