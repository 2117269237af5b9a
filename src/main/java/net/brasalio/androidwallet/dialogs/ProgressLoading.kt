/*
 * Shows an indeterminate platform ProgressDialog whose title and message come from the fragment's
 * arguments. Create it through newInstance: onCreateDialog reads both through requireArguments,
 * which throws when no arguments were set, and keeping them in the Bundle lets a recreated
 * fragment build the same dialog. show adds it under the class's simple name, the tag by which
 * PaySendWyreActivityTest finds it.
 */
package net.brasalio.androidwallet.dialogs

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A progress dialog with a title and a message.
 */
class ProgressLoading : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ProgressDialog(requireContext()).apply {
            setTitle(requireArguments().getString(ARG_TITLE))
            setMessage(requireArguments().getString(ARG_MESSAGE))
            isIndeterminate = true
        }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, ProgressLoading::class.java.simpleName)
    }

    companion object {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"

        fun newInstance(cancelable: Boolean, title: String, message: String) = ProgressLoading().apply {
            isCancelable = cancelable
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
            }
        }
    }
}
