/*
 * Lets the user turn automatic camera upload on or off and limit it to Wi-Fi, storing both choices
 * in the application preferences. Each checkbox is filled from its stored value when the view is
 * created, and its listener writes changes back. Turning upload on first needs storage write
 * permission; if that permission is missing, a request goes out and the permission result
 * continues the switch. Turning upload off also resets the Wi-Fi option, clears the recorded
 * upload files, disables instant delete and stops the upload and delete jobs.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment
import com.ixlalor.mobile.android.sharebox.service.ApplicationPreference
import com.ixlalor.mobile.android.sharebox.service.android.InstantDeleteJobService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadJobService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsCbxView
import com.ixlalor.mobile.android.sharebox.ui.utils.handlePermissionRequestResult
import com.ixlalor.mobile.android.sharebox.ui.utils.hasPermission
import com.ixlalor.mobile.android.sharebox.ui.utils.isConnectedToWifi

/**
 * A simple [Fragment] subclass.
 */
class SettingsInstantUploadFragment : MainActivityFragment() {

    companion object {
        /**
         * Identifies the storage permission request so onRequestPermissionsResult can pick out its
         * own result.
         */
        private const val REQUEST_CODE_PERMISSION_STORAGE = 123
    }

    /** Application preferences */
    private lateinit var appPreference: ApplicationPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appPreference = shareBoxApplication.applicationPreference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_instant_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeSwitchInstantUpload()
        initializeSwitchInstantUploadWifi()
        this.view!!.findViewById<SettingsCbxView>(R.id.checkBoxInstantUpload).setExplain(getString(R.string.INSTANT_UPLOAD_EXPLAIN, getString(R.string.APP_NAME)))

        val checkBoxOnWiFi = this.view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi)
        // The Wi-Fi option is shown only while instant upload is stored as on.
        checkBoxOnWiFi.setVisible(appPreference.instantUpload().get())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            // The helper receives onInstantUploadSwitchClick(true) as the action to run for this
            // permission, together with the refusal message and the settings-button text.
            handlePermissionRequestResult(grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_refused, R.string.go_to_app_settings
            ) { this.onInstantUploadSwitchClick(true) }

            // When the first result is a denial, the switch the user turned on is set back to off,
            // since no preference was saved for it; an empty result array leaves the switch
            // unchanged.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                view!!.findViewById<SettingsCbxView>(R.id.checkBoxInstantUpload)
                        .setChecked(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the listeners here keeps later changes on these views from writing preferences
        // or rescheduling jobs.
        view!!.findViewById<SettingsCbxView>(R.id.checkBoxInstantUpload)
                .setOnCheckedChangeListener(null)

        view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi)
                .setOnCheckedChangeListener(null)
    }

    /**
     * Initializes the check box that is on the instant upload feature.
     */
    private fun initializeSwitchInstantUpload() {
        val view = this.view!!.findViewById<SettingsCbxView>(R.id.checkBoxInstantUpload)
        // Disabling state restore keeps saved view state from overwriting the switch, so it shows
        // the stored preference set on the next line.
        view.setSaveFromParentEnabled(false)
        view.setChecked(appPreference.instantUpload().get())
        view.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val context = view.context
                // Only turning upload on needs the storage permission. Without it, the request is
                // sent and the listener returns without saving, so nothing changes until the
                // permission result arrives. A null context skips the check and saves directly.
                if (context != null && !context.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_PERMISSION_STORAGE)
                    return@setOnCheckedChangeListener
                }
            }
            onInstantUploadSwitchClick(isChecked)
        }
    }

    /**
     * Initializes the check box that restricts instant upload to Wi-Fi.
     */
    private fun initializeSwitchInstantUploadWifi() {
        view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi).setSaveFromParentEnabled(false)
        val wifiView = view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi)
        wifiView.setChecked(appPreference.instantUploadWifi().get())
        view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi)
                .setOnCheckedChangeListener { _, isChecked ->
                    appPreference.instantUploadWifi().put(isChecked)

                    // Re schedule upload checker
                    if (isChecked) {
                        // Switching to Wi-Fi-only while not on Wi-Fi cancels running uploads at
                        // once. The job is then rescheduled in both cases so it runs under the new
                        // setting.
                        val context = requireContext()
                        if (!context.isConnectedToWifi()) {
                            InstantUploadService.cancelAll(context)
                        }
                    }
                    InstantUploadJobService.scheduleAndStart(requireContext())

                    shareBoxApplication.trackingService
                            .trackEvent("SettingsAction",
                                    "SettingsSetupCameraUploadWifiOnly",
                                    if (isChecked) "ON" else "OFF")
                }
    }

    /**
     * Receive the click on the instant upload switch and apply the setting change.
     *
     * @param isChecked        if the switch is on/off.
     */
    fun onInstantUploadSwitchClick(isChecked: Boolean) {
        // The switch is set here as well because this method is also reached from the permission
        // result, not only from a tap.
        view!!.findViewById<SettingsCbxView>(R.id.checkBoxInstantUpload).setChecked(isChecked)
        appPreference.instantUpload().put(isChecked)

        if (isChecked) {
            view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi).setVisible(true)

            // Can be delayed
            if (appPreference.instantUploadWifi().get() && !requireContext().isConnectedToWifi()) {
                // With Wi-Fi-only on and no Wi-Fi connection, the message says upload waits for
                // Wi-Fi; otherwise it says full upload starts.
                view?.let {
                    Snackbar.make(it, R.string.INSTANT_UPLOAD_DELAYED_UNTIL_WIFI, Snackbar.LENGTH_LONG).show()
                }
            } else {
                view?.let {
                    Snackbar.make(it, R.string.INSTANT_UPLOAD_UPLOADING_FULL, Snackbar.LENGTH_SHORT).show()
                }
            }

            InstantUploadJobService.scheduleAndStart(requireContext())
        } else {
            view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi).setVisible(false)

            // Reset wifi related settings
            view!!.findViewById<SettingsCbxView>(R.id.checkBoxOnWiFi).setChecked(true)
            // Wi-Fi-only is reset to on, in both the checkbox and the preference, so the next
            // enable starts from that state.
            appPreference.instantUploadWifi().put(true)

            // Reset instant upload.
            databaseService.clearInstantUploadFiles()

            // Disable instant delete
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = preferences.edit()
            // Instant delete is switched off through its key in the default shared preferences
            // rather than through appPreference, and its job is cancelled next.
            editor.putBoolean(getString(R.string.key_instant_delete_enabled), false)
            editor.apply()

            InstantDeleteJobService.cancel(requireContext())

            // Both the running upload service and its scheduled job are stopped, so no upload
            // continues once the switch is off.
            InstantUploadService.stop(requireContext())
            InstantUploadJobService.cancel(requireContext())
        }

        shareBoxApplication.trackingService
                .trackEvent("SettingsAction", "SettingsSetupCameraUpload", if (isChecked) "ON" else "OFF")
    }
}
