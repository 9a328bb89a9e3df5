/*
 * Checks a runtime permission as a cold Flow, so each collection checks again and a permission
 * granted after a failure passes on the next collect. Callers take first(), so a missing
 * permission reaches them as the thrown exception.
 */
package com.vallelix.usecase

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

/** Whether the app holds a permission: the screen asks the user for one that it does not. */
class CheckPermissionsUseCaseCo @Inject constructor(private val context: Context) {
    /** Emits once when the app holds [permission]; fails with a SecurityException when it does not. */
    fun execute(permission: String): Flow<Unit> = flow {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) throw SecurityException(permission)
        emit(Unit)
    }
}
