/*
 * Wraps MainBottomTabBinding.bind as a function from a tab view to its binding.
 */
package com.eltavo.video.small.main

import android.view.View
import app.binding.MainBottomTabBinding

object BottomTabBinder : (View) -> MainBottomTabBinding {
    override fun invoke(view: View): MainBottomTabBinding = MainBottomTabBinding.bind(view)
}
