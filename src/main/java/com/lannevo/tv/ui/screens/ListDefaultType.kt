/*
 * Content-type selector returning null for any list item passed in.
 */
package com.lannevo.tv.ui.screens

object ListDefaultType : (Any?) -> Any? { override fun invoke(item: Any?) = null }
