/*
 * A dialog that lists options read from its arguments. onCreateView inflates the layout and keeps
 * the RecyclerView. onActivityCreated runs later, splits the options string and attaches an
 * OptionTextAdapter. A tap reports the index and then the text, and closes the dialog.
 */
package cn.talrolor.appcore.widget.alertdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.R

class OptionsDialog : DialogFragment() {
    private var recyclerView: RecyclerView? = null
    var itemClickListener: ((Int) -> Unit) = {}
    var itemStrClickListener: ((String) -> Unit) = {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments the list is never filled. For example, "a#b" gives two rows and ""
        // gives one blank row. A missing or non-String "options" value makes the cast throw.
        if (arguments != null) {
            // Options are passed as a single '#'-separated string
            val items = (arguments?.get("options") as String).split("#")
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapter = OptionTextAdapter(context!!, items)
            recyclerView?.adapter = adapter
            // Both listeners are read at tap time, so callers can assign them after the dialog is
            // created.
            adapter.itemClickListener = {
                itemClickListener.invoke(it)
                itemStrClickListener.invoke(items[it])

                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.list_option_dialog, container)
        recyclerView = view.findViewById(R.id.list_view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
