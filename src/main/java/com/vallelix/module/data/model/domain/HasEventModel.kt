/*
 * Declares the answers a user can give to an event invitation.
 */
package com.vallelix.module.data.model.domain

/** A message that is an event, and so takes answers to its invitation. */
interface HasEventModel {
    enum class EventResponse { ATTEND, MAYBE, DECLINE, UNSPECIFIED }
}
