/*
 * Serves as a read-only delegated property on a fragment: the first read calls inflate with the
 * fragment's layoutInflater and caches the binding, and every later read returns that same cached
 * binding.
 */
package com.vallelix.viewmodel

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding, inflated when it is first read and kept while the fragment lives. */
class ViewBindingDelegate<T : Any>(private val inflate: (LayoutInflater) -> T) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = binding ?: inflate(thisRef.layoutInflater).also { binding = it }
}
