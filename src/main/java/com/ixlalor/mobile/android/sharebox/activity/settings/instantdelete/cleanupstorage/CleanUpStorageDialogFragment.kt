/*
 * Shows a confirmation dialog for freeing storage space and acts as the view of a clean-up
 * presenter. The presenter is built in onCreate, attached in onResume and detached in onPause.
 * While attached, it drives the positive button through the show methods: first the cleanable
 * size, then a loading state while cleaning runs. It ends with a snackbar on the activity and the
 * dialog's dismissal.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.format.Formatter
import android.view.View
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import org.jetbrains.anko.setTextResource

/**
 * The clean up storage dialog fragment
 */
class CleanUpStorageDialogFragment : DialogFragment(), CleanUpStorageContract.View {

    /**
     * Created in onCreate, so it must not be used before then; onDestroyView calls its onDestroy.
     */
    private lateinit var presenter: CleanUpStorageContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val shareBoxApplication = requireContext().applicationContext as ShareBoxApplication
        val instantDeleteManager = shareBoxApplication.instantDeleteManager
        val provider = CleanUpStorageInteractorProviderImpl(instantDeleteManager)
        presenter = CleanUpStoragePresenterImpl(provider)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both buttons get a null listener here. The positive button's real click handler is set
        // later on the button itself, which bypasses the dialog's automatic dismiss, so the dialog
        // stays open while cleaning runs.
        return AlertDialog.Builder(requireContext(), 0)
                .setTitle(R.string.free_up_space_confirm_title)
                .setMessage(getString(R.string.free_up_space_confirm_subtitle, getString(R.string.APP_NAME)))
                .setPositiveButton(R.string.free_up_space, null)
                .setNegativeButton(R.string.LATER, null)
                .create()
    }

    override fun onResume() {
        super.onResume()
        // Attaching here, after the dialog was shown in onStart, lets getButton in the show
        // methods find a button that already exists.
        presenter.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onViewDetached()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    override fun showProgressView() {
        val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        button.setTextResource(R.string.LOADING)
        button.isEnabled = false
        // Ignore clicks while the clean up is running
        button.setOnClickListener { }
    }

    override fun showCleanableStorage(storage: Long) {
        val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // The raw byte count is turned into a localized size string and placed in the button
        // label.
        button.text = getString(R.string.free_up_space_confirm_positive, Formatter.formatFileSize(requireContext(), storage))
        button.isEnabled = true
        button.setOnClickListener { presenter.onCleanStorageClicked() }
    }

    override fun hideProgressView() {
    }

    override fun showSuccessCleanUp() {
        val view = requireActivity().findViewById<View>(android.R.id.content)
        // The snackbar goes on the activity's content view because the dialog is dismissed right
        // after and takes its own views with it.
        Snackbar.make(view, R.string.free_up_space_success, Snackbar.LENGTH_SHORT)
                .show()
        dismiss()
    }

    override fun showEmptyCleanableStorage() {
        val view = requireActivity().findViewById<View>(android.R.id.content)
        Snackbar.make(view, R.string.free_up_space_empty, Snackbar.LENGTH_SHORT)
                .show()
        dismiss()
    }
}
