package com.lannevo.tv.data

import kotlinx.coroutines.flow.FlowCollector

/** Emits whether an active profile id is present. */
class HasActiveProfileCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) = downstream.emit(value != null)
}
