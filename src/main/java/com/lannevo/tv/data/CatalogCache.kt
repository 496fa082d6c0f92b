/*
 * Saves a Catalog to a file and loads it back using a fixed binary layout: a version int, the
 * account string, then the three category lists and the live, movie and series lists, each
 * preceded by its count. write and read must go through the fields in the same order and with the
 * same types. read returns null for a missing file, a version mismatch or a different account, and
 * deletes the file if decoding throws. Nullable strings carry a presence flag, and nullable
 * doubles use NaN to mean absent.
 */
package com.lannevo.tv.data

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.text.take

/**
 * Disk cache for a parsed [Catalog], tied to one account.
 *
 * Manual DataStream encoding (not JSON). Versioned: any change to [VERSION]
 * or the layout below makes older files fail the version check and be treated as
 * a cache miss.
 */
object CatalogCache {

    private const val VERSION = 2

    fun write(file: File, c: Catalog, account: String) {
        // Writing to a sibling temp file first means a crash during the write leaves the previous
        // cache file intact, not a half-written one.
        val tmp = File(file.path + ".tmp")
        DataOutputStream(BufferedOutputStream(FileOutputStream(tmp), 64 * 1024)).use { o ->
            o.writeInt(VERSION)
            o.writeUTF(account)

            // Each list is written as its count followed by its elements. The field order inside
            // each element must match the constructor argument order used in read.
            o.writeInt(c.liveCategories.size)
            c.liveCategories.forEach { o.writeUTF(it.id); o.writeUTF(it.name) }
            o.writeInt(c.vodCategories.size)
            c.vodCategories.forEach { o.writeUTF(it.id); o.writeUTF(it.name) }
            o.writeInt(c.seriesCategories.size)
            c.seriesCategories.forEach { o.writeUTF(it.id); o.writeUTF(it.name) }

            o.writeInt(c.live.size)
            c.live.forEach {
                o.writeInt(it.id); o.writeUTF(it.name)
                o.writeNs(it.icon); o.writeNs(it.epgChannelId); o.writeNs(it.categoryId)
                o.writeInt(it.num)
            }

            o.writeInt(c.movies.size)
            c.movies.forEach {
                o.writeInt(it.id); o.writeUTF(it.name)
                o.writeNs(it.icon); o.writeNd(it.rating); o.writeUTF(it.ext)
                o.writeNs(it.categoryId); o.writeLong(it.added); o.writeNs(it.year)
            }

            o.writeInt(c.series.size)
            c.series.forEach {
                o.writeInt(it.id); o.writeUTF(it.name)
                o.writeNs(it.cover); o.writeNs(it.backdrop); o.writeNs(it.plot)
                o.writeNs(it.cast); o.writeNs(it.genre); o.writeNs(it.releaseDate)
                o.writeNd(it.rating); o.writeNs(it.categoryId); o.writeLong(it.lastModified)
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
    }

    fun read(file: File, account: String): Catalog? {
        if (!file.exists()) return null
        return try {
            DataInputStream(BufferedInputStream(FileInputStream(file), 64 * 1024)).use { i ->
                if (i.readInt() != VERSION) return null
                if (i.readUTF() != account) return null

                val liveCats = cats(i)
                val vodCats = cats(i)
                val serCats = cats(i)

                // A corrupt negative count makes the ArrayList constructor throw, here and in
                // cats. The catch below handles that like any other decode failure.
                val live = i.readInt().let { n ->
                    ArrayList<LiveChannel>(n).also { l ->
                        repeat(n) {
                            l.add(LiveChannel(i.readInt(), i.readUTF(), i.readNs(), i.readNs(), i.readNs(), i.readInt()))
                        }
                    }
                }
                val movies = i.readInt().let { n ->
                    ArrayList<Movie>(n).also { l ->
                        repeat(n) {
                            l.add(Movie(i.readInt(), i.readUTF(), i.readNs(), i.readNd(), i.readUTF(), i.readNs(), i.readLong(), i.readNs()))
                        }
                    }
                }
                val series = i.readInt().let { n ->
                    ArrayList<Series>(n).also { l ->
                        repeat(n) {
                            l.add(Series(i.readInt(), i.readUTF(), i.readNs(), i.readNs(), i.readNs(), i.readNs(), i.readNs(), i.readNs(), i.readNd(), i.readNs(), i.readLong()))
                        }
                    }
                }

                Catalog(liveCats, vodCats, serCats, live, movies, series)
            }
        } catch (_: Exception) {
            // Truncated / corrupt file — drop it.
            file.delete(); null
        }
    }

    /**
     * Reads a count n, then n id/name pairs, mirroring the three category loops in write.
     */
    private fun cats(i: DataInputStream): List<Category> {
        val n = i.readInt()
        return ArrayList<Category>(n).also { l ->
            repeat(n) { l.add(Category(i.readUTF(), i.readUTF())) }
        }
    }

    // Strings can be long (descriptions); cap defensively under writeUTF's 64 KB limit.
    private fun DataOutputStream.writeNs(v: String?) {
        // take(16000) bounds the encoded size: each char needs at most 3 bytes in modified UTF-8,
        // so 16000 chars need at most 48000 bytes, under the 65535 byte limit.
        if (v == null) writeBoolean(false) else { writeBoolean(true); writeUTF(v.take(16000)) }
    }
    private fun DataInputStream.readNs(): String? = if (readBoolean()) readUTF() else null

    // Doubles encode their own absence as NaN (no separate null flag needed).
    private fun DataOutputStream.writeNd(v: Double?) = writeDouble(v ?: Double.NaN)
    /**
     * A rating that was really NaN also comes back as null, since both cases are written the same
     * way.
     */
    private fun DataInputStream.readNd(): Double? = readDouble().let { if (it.isNaN()) null else it }
}
