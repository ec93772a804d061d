/*
 * An activity base that inflates its view binding in onCreate and then calls the three setup hooks
 * in order, so the hooks can use binding. A subclass turns on press-again-to-exit by overriding
 * getEnablePressAgainToExit.
 */
package com.android.apps.views.activities

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.android.apps.R
import com.android.apps.extensions.toast

abstract class BaseActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) : AppCompatActivity() {
    lateinit var binding: VB
    private var exitUntil = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        initializeVariable()
        initializeViewComponent()
        eventListener()
    }

    abstract fun initializeVariable()
    abstract fun initializeViewComponent()
    abstract fun eventListener()

    open fun getEnablePressAgainToExit() = false

    /** At the root, with the option on, only a second Back within two seconds exits. */
    override fun onBackPressed() {
        // Applies only when no fragment is on the back stack, so Back still pops fragments first.
        if (supportFragmentManager.backStackEntryCount == 0 && getEnablePressAgainToExit()) {
            val now = SystemClock.elapsedRealtime()
            // Example: a first Back at 10000 ms sets exitUntil to 12000 and shows the toast. A
            // second Back at 11500 exits, while one at 12500 shows the toast again.
            if (now >= exitUntil) {
                exitUntil = now + 2000
                toast(R.string.text_press_back_again_to_exit)
                return
            }
        }
        super.onBackPressed()
    }
}
