/*
 * Turns the nullable active-id flow into a Boolean flow by collecting it through
 * HasActiveProfileCollector, which receives each id.
 */
package com.lannevo.tv.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasActiveProfileFlow(private val activeId: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        activeId.collect(HasActiveProfileCollector(collector))
    }
}
