/*
 * Inflates a layout supplied by the subclass. Once the view exists, it runs three subclass hooks
 * in a fixed order: view setup, data loading, then listeners. Only after that does it pass control
 * to the framework's onViewCreated.
 */
package cn.talrolor.appcore.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutId = getLayoutId()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    abstract fun initViews(view: View)

    abstract fun initData()

    abstract fun setListeners()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        initData()
        setListeners()
        super.onViewCreated(view, savedInstanceState)
    }
}
