/*
 * Inflates a static confirmation layout with no listeners or data. The binding exists only between
 * onCreateView and onDestroyView, and the non-null accessor throws outside that window.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.FragmentAutoPayActivatedBinding

class AutoPayActivatedFragment : Fragment() {

    private var _binding: FragmentAutoPayActivatedBinding? = null

    private val binding: FragmentAutoPayActivatedBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAutoPayActivatedBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy, because the fragment can outlive its view while
        // on the back stack.
        _binding = null
    }

}
