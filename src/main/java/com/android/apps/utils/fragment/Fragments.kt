/*
 * FragmentManager shortcuts that tag each fragment, and its back stack entry, with the fragment's
 * class name so it can be found by that name.
 */
package com.android.apps.utils.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.apps.R

/** Adds [fragment] over [containerId], tagged with its class name. */
fun FragmentManager.push(fragment: Fragment, inAnim: Int = 0, outAnim: Int = 0, containerId: Int = R.id.main, addToBackStack: Boolean = true) =
    beginTransaction().setCustomAnimations(inAnim, outAnim, inAnim, outAnim)
        .add(containerId, fragment, fragment.javaClass.name)
        .apply { if (addToBackStack) addToBackStack(fragment.javaClass.name) }.commit()

/**
 * Unlike push, this removes whatever the container held, and it sets no animations.
 */
fun FragmentManager.replace(fragment: Fragment, containerId: Int = R.id.main, addToBackStack: Boolean = true) =
    beginTransaction().replace(containerId, fragment, fragment.javaClass.name)
        .apply { if (addToBackStack) addToBackStack(fragment.javaClass.name) }.commit()

/**
 * Not added to the back stack, so Back does not restore the fragment.
 */
fun FragmentManager.remove(fragment: Fragment) = beginTransaction().remove(fragment).commit()
