/*
 * A content-type function that returns null for every item, whatever it is.
 */
package com.lannevo.tv.player

object ChannelDrawerNoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
