/*
 * A dialog with one text field and an OK button. onCreateView removes the title, sets the window
 * animation and inflates the layout. When arguments exist, it fills the field from "name".
 * Pressing OK passes the current text to itemStrClickListener and then dismisses.
 */
package cn.talrolor.appcore.widget.alertdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.talrolor.appcore.R

class ShowEditDialog : DialogFragment() {
    private var okTextView: TextView? = null
    private var editText: EditText? = null

    private fun onOkClicked() {
        // If editText is null, the safe call yields null, and toString turns that into the text
        // "null".
        itemStrClickListener.invoke(editText?.text.toString())
        dismiss()
    }

    var itemStrClickListener: ((String) -> Unit) = {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setWindowAnimations(R.style.animate_dialog)
        val view = inflater.inflate(R.layout.fragment_edit_dialog, container)
        okTextView = view.findViewById(R.id.okText)
        editText = view.findViewById<EditText>(R.id.edit)
        arguments?.let {
            // getString gives null for a missing key, and setText with null leaves the field
            // empty.
            editText?.setText(it.getString("name"))
        }
        okTextView?.setOnClickListener {
            onOkClicked()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
