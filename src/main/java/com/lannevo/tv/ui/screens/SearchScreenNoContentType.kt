package com.lannevo.tv.ui.screens

/** Type de contenu par défaut des éléments : aucun. */
val SearchScreenNoContentType: (Any) -> Any? = { null }
