package com.lannevo.tv.ui.screens

/** Callback vide passé aux lignes de chaînes. */
val SearchScreenNoOp: () -> Unit = {}
