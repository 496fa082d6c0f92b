/*
 * Stores the login credentials, global display settings and per-profile data in one Preferences
 * DataStore, exposes each value as a Flow, and changes values only through suspend functions that
 * each run one edit transaction. Per-profile values sit under keys prefixed "p:<id>:". Most
 * writers look up the active profile with active() inside the same transaction, so a write lands
 * on whichever profile is selected at that moment. The profile list, the resume list and the
 * history are kept as hand-built JSON strings that are decoded, changed and re-encoded inside the
 * edit. ensureProfiles creates the first profile and moves the older global keys under it; until
 * it runs, active() still falls back to id "1".
 */
package com.lannevo.tv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/** The app's Preferences DataStore (one file for the whole process). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/**
 * Persists the credentials, the display settings and the per-profile data (DataStore).
 */
class SessionStore(private val context: Context) {
    val credentials: Flow<Credentials?> = CredentialsFlow(context.dataStore.data)
    val liveFormat: Flow<String?> = LiveFormatFlow(context.dataStore.data)
    val tvMode: Flow<String?> = TvModeFlow(context.dataStore.data)
    val tvMargins: Flow<String?> = TvMarginsFlow(context.dataStore.data)
    val glass: Flow<Boolean> = GlassFlow(context.dataStore.data)
    // The flows from here down also receive this store along with the raw preferences, which gives
    // them access to its internal key builders, active() and the decoders.
    val profiles: Flow<List<Profile>> = ProfilesFlow(context.dataStore.data, this)
    val activeProfileId: Flow<String> = ActiveProfileFlow(context.dataStore.data, this)
    val profileChosen: Flow<Boolean> = ProfileChosenFlow(context.dataStore.data)
    val favorites: Flow<Set<String>> = FavoritesMapFlow(context.dataStore.data, this)
    val favCats: Flow<Set<String>> = FavoriteCategoriesFlow(context.dataStore.data, this)
    val progress: Flow<List<WatchProgress>> = ProgressMapFlow(context.dataStore.data, this)
    val history: Flow<List<WatchProgress>> = HistoryMapFlow(context.dataStore.data, this)
    val subLang: Flow<String?> = SubLangMapFlow(context.dataStore.data, this)
    val autoplayNext: Flow<Boolean> = AutoplayMapFlow(context.dataStore.data, this)
    val theme: Flow<String?> = ThemeMapFlow(context.dataStore.data, this)
    val accent: Flow<String?> = AccentMapFlow(context.dataStore.data, this)

    /** Préfixe une clé par l'id du profil → isolation des données par profil. */
    private fun pk(profileId: String, name: String) = "p:" + profileId + ":" + name

    // Each builder prefixes the name with the profile id, so favKey("2") names the key
    // "p:2:favorites". Because every such name starts with "p:", clearCredentials can find and
    // delete all per-profile data by prefix alone.
    internal fun favKey(id: String): Preferences.Key<Set<String>> = stringSetPreferencesKey(pk(id, "favorites"))
    internal fun favCatKey(id: String): Preferences.Key<Set<String>> = stringSetPreferencesKey(pk(id, "fav_cats"))
    internal fun progressKey(id: String): Preferences.Key<String> = stringPreferencesKey(pk(id, "progress"))
    internal fun historyKey(id: String): Preferences.Key<String> = stringPreferencesKey(pk(id, "history"))
    internal fun subLangKey(id: String): Preferences.Key<String> = stringPreferencesKey(pk(id, "sub_lang"))
    internal fun autoplayKey(id: String): Preferences.Key<Boolean> = booleanPreferencesKey(pk(id, "autoplay"))
    internal fun themeKey(id: String): Preferences.Key<String> = stringPreferencesKey(pk(id, "theme"))
    internal fun accentKey(id: String): Preferences.Key<String> = stringPreferencesKey(pk(id, "accent"))

    // The "1" fallback matches the id that ensureProfiles gives the first profile, so per-profile
    // reads and writes before any selection go to that profile.
    internal fun active(p: Preferences) = p[K.activeProfile] ?: "1"

    suspend fun saveCredentials(c: Credentials) = context.dataStore.edit { it.saveCredentials(c) }

    /**
     * The profile list, the selection and every profile's "p:<id>:" keys are cleared, so profiles
     * created later for another account start without the old account's data.
     */
    suspend fun clearCredentials() = context.dataStore.edit {
        it.clearCredentials()
        // filter first copies the matching keys into a separate list, so removals happen after the
        // scan of the key map has finished.
        it.asMap().keys.filter { k -> k.name.startsWith("p:") }.forEach { k -> it.remove(k) }
        it.remove(K.profiles)
        it.remove(K.activeProfile)
        it.remove(K.profileChosen)
    }

    suspend fun setLiveFormat(f: String) = context.dataStore.edit { it.setLiveFormat(f) }

    suspend fun setTvMode(v: String) = context.dataStore.edit { it.setTvMode(v) }

    suspend fun setTvMargins(v: String) = context.dataStore.edit { it.setTvMargins(v) }

    suspend fun setGlass(v: Boolean) = context.dataStore.edit { it.setGlass(v) }

    // ── Profils ──

    /**
     * Migration « profil unique » → « multi-profils », idempotente : si aucun profil n'existe encore,
     * crée le profil "Moi" (id "1") et déplace les préférences existantes (favoris, progression…,
     * jusqu'ici globales) vers ce premier profil ; les anciennes clés sont supprimées.
     */
    suspend fun ensureProfiles() = context.dataStore.edit { p ->
        if (p[K.profiles] != null) return@edit
        // Reached only when the profiles key has never been written. Any stored value, even one
        // that decodes to an empty list, returns above, so repeated calls change nothing.
        p[K.profiles] = encodeProfiles(listOf(Profile("1", "Moi", 0)))
        p[K.activeProfile] = "1"
        p[K.profileChosen] = true
        // Déplace les données legacy (globales) vers le profil "1".
        p[K.legacyFavorites]?.let { p[favKey("1")] = it; p.remove(K.legacyFavorites) }
        // Each legacy value is copied to its profile "1" key and then removed. A legacy key that
        // is absent is skipped, so the new key stays unset.
        p[K.legacyFavCats]?.let { p[favCatKey("1")] = it; p.remove(K.legacyFavCats) }
        p[K.legacyProgress]?.let { p[progressKey("1")] = it; p.remove(K.legacyProgress) }
        p[K.legacySubLang]?.let { p[subLangKey("1")] = it; p.remove(K.legacySubLang) }
        p[K.legacyAutoplay]?.let { p[autoplayKey("1")] = it; p.remove(K.legacyAutoplay) }
    }

    /** Ajoute un profil ; l'id est le prochain entier disponible. Renvoie le profil créé. */
    suspend fun addProfile(name: String, color: Int): Profile {
        // The edit block cannot return a value, so the new profile is captured here. The !! below
        // holds because edit either runs the block before returning or throws.
        var created: Profile? = null
        context.dataStore.edit { p ->
            val list = decodeProfiles(p[K.profiles])
            // Ids that are not numeric are ignored. For ids "1", "3" and "x", the max is 3 and the
            // new id is "4"; with no profiles the new id is "1". Deleted ids can be reused only if
            // they were the highest.
            val nextId = ((list.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString()
            // A blank or whitespace-only name becomes, for example, "Profil 4".
            val finalName = name.trim().ifBlank { "Profil " + nextId }
            val prof = Profile(nextId, finalName, color)
            created = prof
            p[K.profiles] = encodeProfiles(list + prof)
        }
        return created!!
    }

    suspend fun updateProfile(id: String, name: String, color: Int) = context.dataStore.edit { p ->
        val list = decodeProfiles(p[K.profiles]).map {
            // A blank name keeps the old name, but the color is always replaced. An unknown id
            // leaves the list unchanged, though the list is still rewritten.
            if (it.id == id) it.copy(name = name.trim().ifBlank { it.name }, color = color) else it
        }
        p[K.profiles] = encodeProfiles(list)
    }

    /** Supprime un profil et ses données. Refuse de supprimer le dernier. */
    suspend fun deleteProfile(id: String) = context.dataStore.edit { p ->
        val list = decodeProfiles(p[K.profiles])
        // With one profile or none, nothing is removed, so at least one profile remains.
        if (list.size <= 1) return@edit
        p[K.profiles] = encodeProfiles(list.filterNot { it.id == id })
        p.remove(favKey(id)); p.remove(favCatKey(id)); p.remove(progressKey(id))
        p.remove(historyKey(id)); p.remove(subLangKey(id)); p.remove(autoplayKey(id))
        p.remove(themeKey(id)); p.remove(accentKey(id))
        // list is the list from before the removal and holds at least two profiles, so first
        // always finds one. For [1, 2, 3], deleting the active "1" selects "2".
        if (active(p) == id) p[K.activeProfile] = list.first { it.id != id }.id
    }

    suspend fun setActiveProfile(id: String) = context.dataStore.edit { it.setActiveProfile(id) }

    // Mémorise que le choix de profil a été fait.
    suspend fun setProfileChosen(v: Boolean) = context.dataStore.edit { it.setProfileChosen(v) }

    /** Thème du profil actif. */
    suspend fun setTheme(id: String) = context.dataStore.edit { p -> p[themeKey(active(p))] = id }

    /** Teinte d'accent (hex) du profil actif, ou null pour effacer. */
    suspend fun setAccent(hex: String?) = context.dataStore.edit { p ->
        val key = accentKey(active(p))
        // null deletes the key rather than storing an empty string.
        if (hex == null) p.remove(key) else p[key] = hex
    }

    suspend fun toggleFavorite(key: String) = context.dataStore.edit { p ->
        val k = favKey(active(p))
        val current = p[k].orEmpty()
        // An absent set reads as empty, so the first toggle adds the key and a second toggle
        // removes it again.
        p[k] = if (key in current) current - key else current + key
    }

    /** Bascule une catégorie favorite du profil actif. */
    suspend fun toggleFavCat(key: String) = context.dataStore.edit { p ->
        val k = favCatKey(active(p))
        val current = p[k].orEmpty()
        p[k] = if (key in current) current - key else current + key
    }

    suspend fun setSubLang(v: String?) = context.dataStore.edit { p ->
        val key = subLangKey(active(p))
        if (v == null) p.remove(key) else p[key] = v
    }

    suspend fun setAutoplayNext(v: Boolean) = context.dataStore.edit { p ->
        p[autoplayKey(active(p))] = v
    }

    suspend fun saveProgress(wp: WatchProgress) = context.dataStore.edit { p ->
        val k = progressKey(active(p))
        // Any older entry with the same key is dropped first, so an item appears at most once. A
        // finished item is simply left out, which removes it from the resume list.
        val list = decodeProgress(p[k]).filterNot { it.key == wp.key }.toMutableList()
        // Terminé (≥97 % vu) → on n'inscrit pas : l'élément sort de « Reprendre ».
        if (wp.durationMs <= 0 || wp.positionMs < wp.durationMs * 0.97) {
            // For a duration of 3,600,000 ms the cutoff is 3,492,000 ms, so a position of
            // 3,500,000 is not re-added. A duration of zero or less is never treated as finished.
            list.add(0, wp)
        }
        // « Reprendre » : ordre par mise à jour, la plus récente d'abord ; le live n'occupe
        // jamais plus de 10 emplacements.
        val ordered = list.sortedByDescending { it.updatedAt }
        var liveKept = 0
        // Because && short-circuits, the counter grows only on LIVE items. The first ten see 0 to
        // 9 and are kept; every later LIVE item is dropped, while other kinds are never counted.
        val bounded = ordered.filterNot { it.kind == PlayKind.LIVE && liveKept++ >= 10 }
        // The 60-item cap applies after the live cap, to the newest entries.
        p[k] = encodeProgress(bounded.take(60))
    }

    /** Retire un élément de « Reprendre ». */
    suspend fun removeProgress(key: String) = context.dataStore.edit { p ->
        val k = progressKey(active(p))
        // An unknown key leaves the list as it was. If nothing was stored, "[]" is written.
        p[k] = encodeProgress(decodeProgress(p[k]).filterNot { it.key == key })
    }

    suspend fun clearProgress() = context.dataStore.edit { it.remove(progressKey(active(it))) }

    // ── Historique de lecture (profil actif) ──

    /** Inscrit une entrée d'historique : dédupliquée par clé, la plus récente en tête,
     *  limitée à 300 entrées. */
    suspend fun addHistory(wp: WatchProgress) = context.dataStore.edit { p ->
        val k = historyKey(active(p))
        val list = decodeProgress(p[k]).filterNot { it.key == wp.key }
        // Unlike the resume list, history keeps insertion order rather than sorting by updatedAt,
        // and it has no completion filter.
        p[k] = encodeProgress((listOf(wp) + list).take(300))
    }

    /** Retire une entrée de l'historique. */
    suspend fun removeHistory(key: String) = context.dataStore.edit { p ->
        val k = historyKey(active(p))
        p[k] = encodeProgress(decodeProgress(p[k]).filterNot { it.key == key })
    }

    suspend fun clearHistory() = context.dataStore.edit { it.remove(historyKey(active(it))) }

    /** Liste de reprise courante (snapshot). */
    suspend fun currentProgress(): List<WatchProgress> = progress.first()

    // ── Sérialisation JSON manuelle ──

    private fun encodeProfiles(list: List<Profile>): String = buildJsonArray {
        // The color is written as a JSON number. decodeProfiles reads it back through its text
        // with int().
        list.forEach { prof ->
            add(buildJsonObject {
                put("id", prof.id)
                put("name", prof.name)
                put("color", prof.color)
            })
        }
    }.toString()

    internal fun decodeProfiles(s: String?): List<Profile> {
        // Null, blank, non-array or unparsable input all give an empty list, so the profile
        // methods then act as if no profiles exist.
        if (s.isNullOrBlank()) return emptyList()
        return try {
            (json.parseToJsonElement(s) as? JsonArray)?.mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                Profile(
                    id = o.str("id") ?: return@mapNotNull null,
                    name = o.str("name") ?: "Profil",
                    color = o.int("color") ?: 0,
                )
            }.orEmpty()
        } catch (_: Exception) { emptyList() }
    }

    // Null optional fields become JSON null, which str() reads back as null.
    private fun encodeProgress(list: List<WatchProgress>): String = buildJsonArray {
        list.forEach { w ->
            add(buildJsonObject {
                put("key", w.key)
                put("kind", w.kind.name)
                put("id", w.id)
                put("title", w.title)
                put("subtitle", w.subtitle)
                put("image", w.image)
                put("pos", w.positionMs)
                put("dur", w.durationMs)
                put("at", w.updatedAt)
                put("seriesId", w.seriesId)
                put("season", w.season)
                put("ep", w.episodeNum)
                put("ext", w.ext)
            })
        }
    }.toString()

    internal fun decodeProgress(s: String?): List<WatchProgress> {
        if (s.isNullOrBlank()) return emptyList()
        return try {
            (json.parseToJsonElement(s) as? JsonArray)?.mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                // Entries without a key or a numeric id are dropped. An unknown kind falls back to
                // MOVIE, and a missing ext falls back to "mp4".
                val key = o.str("key") ?: return@mapNotNull null
                WatchProgress(
                    key = key,
                    kind = runCatching { PlayKind.valueOf(o.str("kind") ?: "") }.getOrDefault(PlayKind.MOVIE),
                    id = o.int("id") ?: return@mapNotNull null,
                    title = o.str("title") ?: "",
                    subtitle = o.str("subtitle"),
                    image = o.str("image"),
                    positionMs = o.long("pos") ?: 0L,
                    durationMs = o.long("dur") ?: 0L,
                    updatedAt = o.long("at") ?: 0L,
                    seriesId = o.int("seriesId"),
                    season = o.int("season"),
                    episodeNum = o.int("ep"),
                    ext = o.str("ext") ?: "mp4",
                )
            }.orEmpty()
        } catch (_: Exception) { emptyList() }
    }

    // Lecture null-safe d'un champ primitif (absent, non primitif ou JSON `null` → null).
    private fun JsonObject.str(k: String): String? = (get(k) as? JsonPrimitive)?.contentOrNull
    // contentOrNull gives the text of numbers too, so 1500 parses to 1500L, while "12.5" or an
    // out-of-range value gives null and the caller's default applies.
    private fun JsonObject.long(k: String): Long? = str(k)?.toLongOrNull()
    private fun JsonObject.int(k: String): Int? = str(k)?.toIntOrNull()

    private val json = Json { ignoreUnknownKeys = true }

    // These keys are global and carry no profile prefix. The per-profile "p:1:fav_cats" and the
    // legacy "fav_cats" are therefore separate entries.
    internal object K {
        val server = stringPreferencesKey("server")
        val username = stringPreferencesKey("username")
        val password = stringPreferencesKey("password")
        val liveFormat = stringPreferencesKey("live_format")
        val tvMode = stringPreferencesKey("tv_mode")
        val tvMargins = stringPreferencesKey("tv_margins")
        val glass = booleanPreferencesKey("glass")
        val profiles = stringPreferencesKey("profiles_json")
        val activeProfile = stringPreferencesKey("active_profile")
        val profileChosen = booleanPreferencesKey("profile_chosen")
        /**
         * Keys from before profiles existed. In this class they are read and removed only by
         * ensureProfiles.
         */
        val legacyFavorites = stringSetPreferencesKey("favorites")
        val legacyFavCats = stringSetPreferencesKey("fav_cats")
        val legacyProgress = stringPreferencesKey("progress_json")
        val legacySubLang = stringPreferencesKey("sub_lang")
        val legacyAutoplay = booleanPreferencesKey("autoplay_next")
    }
}
