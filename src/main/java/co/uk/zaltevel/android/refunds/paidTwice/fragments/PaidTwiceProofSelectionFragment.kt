/*
 * Lets the user attach proof files to a paid-twice refund and then move on to the submit screen.
 * It keeps its state in the activity-scoped PaidTwiceRefundViewModel: the picker's results go to
 * addFiles, the files LiveData redraws the list, and uploadState carries validation events and
 * delete requests that handleUploadState turns into toasts or a deletion. Deleting is a round
 * trip: a confirmation dialog sets a DeleteFile state, and the observer then calls
 * viewModel.deleteFile. The picker must be registered in onCreate. onCreateView builds the adapter
 * before it starts observing, and onDestroyView clears uploadState so the last event is not shown
 * again.
 */
package co.uk.zaltevel.android.refunds.paidTwice.fragments

import adapters.ProofFilesAdapter
import android.content.ContentResolver
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import co.uk.zaltevel.android.R
import databinding.PaidTwiceProofSelectionBinding
import dialogs.AppDialog
import models.ProofFile
import status.AutoPayStatus
import viewmodels.PaidTwiceRefundViewModel

/**
 * Fragment used to select proof files for a paid twice refund.
 */
class PaidTwiceProofSelectionFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; all access goes through binding, which
     * throws outside that window.
     */
    private var _binding: PaidTwiceProofSelectionBinding? = null
    /**
     * Shared with the other paid-twice fragments of the same activity, so the chosen files and
     * sessions survive navigation between screens.
     */
    private val viewModel: PaidTwiceRefundViewModel by activityViewModels()

    /**
     * Taken in onCreateView and cleared in onDestroyView; it is the resolver handed to addFiles
     * when the picker returns.
     */
    private var contentResolver: ContentResolver? = null
    private lateinit var filesAdapter: ProofFilesAdapter
    /**
     * Created in onCreate, because registerForActivityResult has to be called before the fragment
     * is started.
     */
    private var filePicker: ActivityResultLauncher<String>? = null

    @Keep
    companion object {

        /**
         * Accepted MIME types, kept in the companion so every instance shares one list.
         */
        val supportedImages = arrayListOf("image/png", "image/jpeg", "image/heic", "image/heif")

        val supportedDocuments = arrayListOf("application/pdf")
    }

    /**
     * Receives every files value; null counts as empty, so after onClearClick sets null the
     * section is hidden and the adapter gets an empty list.
     */
    private fun updateFileList(files: List<ProofFile>?) {

        // Show the files section only when there are files
        binding.yourFiles.visibility = if (!files.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Update the adapter
        filesAdapter.updateItems(files ?: arrayListOf())
    }

    /**
     * Handles the latest uploadState; the null set in onDestroyView matches no branch, so nothing
     * is shown. The fragment itself sets only TooManyFiles, RequiredFile and DeleteFile.
     */
    private fun handleUploadState(state: AutoPayStatus?) {
        when (state) {
            is AutoPayStatus.InvalidFile -> {
                Toast.makeText(
                    context,
                    getString(R.string.refund_centre_proofs_invalid_file),
                    Toast.LENGTH_LONG
                ).show()
            }

            is AutoPayStatus.FileTooLarge -> {
                // Maximum file size in MB
                Toast.makeText(
                    context,
                    getString(
                        R.string.refund_centre_proofs_max_file_size,
                        5
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            is AutoPayStatus.TooManyFiles -> {
                // Maximum number of files
                Toast.makeText(
                    context,
                    getString(
                        R.string.refund_centre_proofs_max_allowed_files,
                        3
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            is AutoPayStatus.RequiredFile -> {
                Toast.makeText(
                    context,
                    getString(R.string.refund_centre_proofs_required_file),
                    Toast.LENGTH_LONG
                ).show()
            }

            is AutoPayStatus.DeleteFile -> {
                // The only place a file is actually removed; it runs after deleteFile has
                // published this state from the confirmation dialog.
                viewModel.deleteFile(state.file)
            }
        }
    }

    /**
     * Throws if it is used before onCreateView or after onDestroyView.
     */
    private val binding
        get() = _binding!!

    private fun setupFilesList() {

        // Starts with the files already in the view model, so a recreated view shows the current
        // selection at once; each delete tap asks for confirmation before anything is removed.
        filesAdapter = ProofFilesAdapter(viewModel.files.value).apply {
            onDeleteClick.subscribe {
                showDeleteConfirmation(it)
            }
        }

        binding.filesRecycler.adapter = filesAdapter
        // The recycler needs a layout manager before it draws anything.
        binding.filesRecycler.layoutManager = LinearLayoutManager(context)

    }

    /**
     * Only the positive button leads to a deletion; Cancel attaches no listener here.
     */
    private fun showDeleteConfirmation(proofFile: ProofFile) {
        AppDialog.Builder(context)
            .setTitle(R.string.refund_centre_proofs_delete_file_title)
            .setMessage(R.string.refund_centre_proofs_delete_file_message)
            .setPositiveButton(R.string.delete) { dialog, buttonId ->
                deleteFile(proofFile, dialog, buttonId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Does not delete directly; it routes the request through uploadState so that
     * handleUploadState performs it.
     */
    private fun deleteFile(proofFile: ProofFile, dialog: DialogInterface, buttonId: Int) {
        viewModel.uploadState.value = AutoPayStatus.DeleteFile(proofFile)
    }

    private fun setupClickListeners() {

        binding.addFileButton.setOnClickListener(::onAddFileClick)
        binding.submitButton.setOnClickListener(::onSubmitClick)
        binding.clearButton.setOnClickListener(::onClearClick)
    }

    private fun onAddFileClick(view: View) {
        // Does the user have the maximum amount of files?
        if ((viewModel.files.value?.size ?: 0) >= 3) {
            viewModel.uploadState.value = AutoPayStatus.TooManyFiles()
            return
        }

        // Open document picker
        filePicker?.launch("*/*")
    }

    /**
     * Both a null and an empty list publish RequiredFile instead of navigating.
     */
    private fun onSubmitClick(view: View) {
        // Does the user have at least one file?
        if (viewModel.files.value.isNullOrEmpty()) {
            // Trigger a required file event
            viewModel.uploadState.value = AutoPayStatus.RequiredFile()
            return
        }

        // Navigate to submit screen
        findNavController().navigate(R.id.proofs_to_submit)
    }

    /**
     * Empties the selection, which the files observer shows as a hidden list, and then takes the
     * same proofs_to_submit route with no files.
     */
    private fun onClearClick(view: View) {
        // Remove any selected files
        viewModel.files.value = null

        // Navigate to the next screen
        findNavController().navigate(R.id.proofs_to_submit)
    }

    /**
     * Both observers are tied to the view lifecycle, so they detach in onDestroyView. On observe,
     * LiveData delivers its current value straight away, which redraws the list and would replay
     * the last uploadState.
     */
    private fun observeViewModel() {
        viewModel.files.observe(viewLifecycleOwner, ::updateFileList)
        viewModel.uploadState.observe(viewLifecycleOwner, ::handleUploadState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assign file picker result callback
        filePicker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { files ->
            viewModel.addFiles(contentResolver, files)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Initialize view binding
        _binding = PaidTwiceProofSelectionBinding.inflate(inflater, container, false)

        // Get content resolver from context
        contentResolver = activity?.applicationContext?.contentResolver

        // Must come before observeViewModel: the files observer may fire at once and uses the
        // lateinit filesAdapter.
        setupFilesList()
        setupClickListeners()
        observeViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        contentResolver = null
        // Prevents a stale toast or delete request from firing again when a new view starts
        // observing.
        viewModel.uploadState.value = null

        super.onDestroyView()
    }

}
