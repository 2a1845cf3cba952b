/*
 * Sets clearCacheSize's text to every value it receives, and holds on to the binding it was built
 * with.
 */
package app.settings

import androidx.lifecycle.Observer
import app.binding.FragmentSettingBinding

/**
 * Shows the measured cache size in the Clear cache row.
 */
class SettingObserver(private val binding: FragmentSettingBinding) : Observer<String> {
    override fun onChanged(value: String) {
        binding.clearCacheSize.text = value
    }
}
