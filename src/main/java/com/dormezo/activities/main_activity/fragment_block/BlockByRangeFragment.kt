/*
 * Holds a single text field for a number range and reports every edit to a listener, sending null
 * when the field is empty. The watcher is built in onCreate, attached in onStart and detached in
 * onStop, so edits are reported only while the fragment is started. The binding exists from
 * onCreateView until onDestroy, which also drops the listener and watcher.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.listing.util.SimpleTextWatcher as RangeTextWatcher

import t6.BlockByRangeBinding

class BlockByRangeFragment : Fragment(){
    private var _binding: BlockByRangeBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroy.
     */
    private val binding get() = _binding!!

    private var editTextWatcher: RangeTextWatcher? = null
    /**
     * Set only through setListener or newInstance, not through fragment arguments.
     */
    private var listener: BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.OnBlockItemSelectedListener? = null

    fun setListener(listener: BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.OnBlockItemSelectedListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editTextWatcher = object : RangeTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Empty text becomes null, so the listener sees a cleared field as no range
                // instead of as "".
                listener?.let { listener ->
                    listener.onRangeSelected(if (s.isEmpty()) null else s.toString())
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BlockByRangeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        listener = null
        editTextWatcher = null
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop so each start adds the watcher once and repeated
        // starts don't stack copies.
        binding.rangeEditText.addTextChangedListener(editTextWatcher)
    }

    override fun onStop() {
        super.onStop()
        binding.rangeEditText.removeTextChangedListener(editTextWatcher)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        fun newInstance(listener: BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.OnBlockItemSelectedListener?): Fragment {
            val fragment = BlockByRangeFragment()
            fragment.setListener(listener)
            return fragment
        }
    }
}
