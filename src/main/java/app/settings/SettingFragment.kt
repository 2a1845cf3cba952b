/*
 * A settings screen where onViewCreated registers four rows on onClick, shows the app version, and
 * observes the view model's cacheSize through SettingObserver. onClick routes by view id. The help
 * and about rows open activities. The update row first checks for a network, then applies a
 * three-second throttle shared through DownloadManager.lastUpdateTime, may rewrite the stored
 * download status, and starts UpdateSelfService. The cache row deletes the caches on the IO
 * dispatcher and resets the size label on success. onDestroy stores 0 under clean_cache_time.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import com.tallalix.updateself.app.UpdateSelfService
import com.qujie.video.small.R
import com.eltavo.video.small.about.AboutActivity
import com.eltavo.video.small.settings.HelpActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import app.activity.ViewBindingDelegate
import app.binding.FragmentSettingBinding
import app.prefs.SpHelper
import util.ServiceLauncher
import app.update.DownloadUtils
import app.update.UpdateLog
import app.update2.DownloadManager
import app.update2.UpdateMonitor
import app.util.ListUtils

/**
 *  This is implementation of [Fragment] where the user could manage the settings
 */
class SettingFragment : Fragment(R.layout.fragment_setting_layout), View.OnClickListener {

    /**
     * Scoped to this fragment; its cacheSize is observed in onViewCreated.
     */
    private val viewModel by viewModels<SettingViewModel>()

    private val binding by ViewBindingDelegate(FragmentSettingBinding::class.java)

    override fun onClick(v: View) {
        // Any id other than the four rows registered in onViewCreated throws IllegalStateException
        // through error().
        when (v.id) {
            R.id.help_layout -> startActivity(Intent(requireActivity(), HelpActivity::class.java))
            R.id.about_layout -> startActivity(Intent(requireActivity(), AboutActivity::class.java))
            R.id.check_update_layout -> {
                val context = requireContext()

                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // A missing active network counts as unavailable.
                var hasNetwork = connectivityManager.activeNetworkInfo?.isAvailable ?: false
                if (!hasNetwork) {
                    // Falls back to the Wi-Fi network, again false when it is absent.
                    hasNetwork = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isAvailable ?: false
                }

                // With no available network, the check ends here after a short toast.
                if (!hasNetwork) {
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.network_error_tip),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val updateManager = UpdateMonitor.getInstance(context)
                // A null monitor skips the check without any message.
                if (updateManager != null) {
                    val nowTime = System.currentTimeMillis()
                    // Clicks within 3000 ms of the last accepted one are ignored, in either
                    // direction because of abs. For example, with the last click at 10000 a click
                    // at 12500 gives 2500 and does nothing, while one at 13001 proceeds.
                    if (Math.abs(nowTime - DownloadManager.lastUpdateTime) > 3000) {
                        // Stamped before the status check, so a click that returns early below
                        // still starts a new 3000 ms window.
                        DownloadManager.lastUpdateTime = nowTime
                        val up = DownloadUtils.getDownloadInfo(context)
                        // A download in state 2 is moved to state 3 unless the self-update task still runs
                        if (up != null && up.status == 2) {
                            if (updateManager.getTask().isObserverRegistered("updateSelf")) {
                                UpdateLog.logWarning(
                                    "DownManager",
                                    "Util.getDownloadInfo(context).state=${up.status}"
                                )
                                // This return also skips starting UpdateSelfService.
                                return
                            }
                            // up is changed in place by apply and then saved.
                            DownloadUtils.saveDownloadInfo(context, up.apply { status = 3 })
                        }

                        val updateSelfIntent = Intent(context, UpdateSelfService::class.java)
                        updateSelfIntent.putExtra("startFlag", UpdateSelfService.MSG_START_QUERY_MANUAL)
                        ServiceLauncher.startService(context, updateSelfIntent)
                        UpdateLog.logVerbose("DownManager", "updateServiceQueryNew MSG_QUERY_UPDATE")
                    }
                }
            }
            R.id.clear_cache_layout -> {
                // Tied to the view lifecycle, so the coroutine is cancelled when the view is
                // destroyed and binding is not touched afterwards.
                viewLifecycleOwner.lifecycle.coroutineScope.launch {
                    val context = requireContext()
                    // flowOn moves cacheDelete's deletions onto Dispatchers.IO, while collect runs
                    // on the lifecycle scope's main dispatcher.
                    flow {
                        cacheDelete(context)
                    }.flowOn(Dispatchers.IO)
                        .collect {
                            // On false the label stays as it is and no toast is shown.
                            if (it) {
                                binding.clearCacheSize.text = resources.getString(R.string.setting_cache_text)
                                Toast.makeText(
                                    requireContext(), resources.getString(R.string.setting_cache_ok), Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
            }
            else -> error("Type of property ${v.id} is not supported")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // commit = true writes the change synchronously instead of applying it in the background.
        SpHelper.getPreferences(requireContext()).edit(commit = true) {
            SpHelper.put(this, "clean_cache_time", 0L)
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        // OR keeps the existing flags and adds the light status bar flag on each resume, which
        // gives dark status bar icons.
        activity.window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ListUtils.setTitleStyle(binding.titleText)

        binding.helpLayout.setOnClickListener(this)
        binding.aboutLayout.setOnClickListener(this)

        binding.clearCacheLayout.setOnClickListener(this)
        binding.checkUpdateLayout.setOnClickListener(this)
        val context: Context = requireActivity()
        var versionName = ""
        try {
            // Prefixed with V, so version 1.2.0 shows as V1.2.0.
            versionName = "V" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            // The version text stays empty when the package can't be read
        }
        binding.titleVersion.text = versionName

        // SettingObserver gets the binding and receives cacheSize updates only while the view
        // lifecycle is at least started.
        viewModel.cacheSize.observe(viewLifecycleOwner, SettingObserver(binding))
    }
}
