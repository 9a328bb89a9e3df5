/*
 * Holds the user's groups in the active network, written whole by each fetch.
 */
package com.vallelix.service

import com.vallelix.module.data.model.domain.GroupModel
import javax.inject.Inject
import javax.inject.Singleton

/** The groups of the active network that the signed-in user belongs to, kept when the network is stored. */
@Singleton
class MembershipsService @Inject constructor() {
    /**
     * Volatile so that a list written on one thread is seen at once by readers on other threads.
     */
    @Volatile
    var memberships: List<GroupModel> = emptyList()

    /** Business units and departments are the groups of an enterprise's organization. */
    fun isMemberOfEnterpriseGroup(): Boolean = memberships.any { it.kind == "business_unit" || it.kind == "department" }
}
