/*
 * Base fragment for screens with a view binding. onCreateView finds the binding class from the
 * subclass's type argument and calls that class's static inflate method. onViewCreated then runs
 * initialVariable, initialViewComponent and eventListener in that order, so view setup finishes
 * before listeners are attached.
 */
package com.android.apps.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/** Inflates VB, the binding named by the type argument, then runs the three steps in order. */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    /**
     * The binding is assigned in onCreateView, and reading it earlier throws.
     */
    lateinit var binding: VB
    open val fragmentTitle: String = ""

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast holds only for a class that directly extends BaseFragment with a concrete
        // binding type as its argument.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        // The receiver passed to invoke is null because inflate is static on the binding class.
        // The arguments match inflate(inflater, parent, attachToParent).
        binding = type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialVariable()
        initialViewComponent()
        eventListener()
    }

    open fun initialVariable() {}
    open fun initialViewComponent() {}
    open fun eventListener() {}
}
