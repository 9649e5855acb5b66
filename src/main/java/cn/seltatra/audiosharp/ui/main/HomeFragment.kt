/*
 * Shows the home screen as a two-column grid of icon cards built from resource arrays. Tapping a
 * card opens a video or audio screen once the host activity reports storage permission granted.
 * initData does all the setup: it sizes the cards, wires the grid and its spacing, fills the
 * adapter and installs the click handler.
 */
package cn.seltatra.audiosharp.ui.main

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.mvvm.base.BaseFragment
import cn.talrolor.appcore.util.ScreenUtil
import cn.talrolor.appcore.widget.decoration.SpaceDecoration
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.ui.files.AudioActivity
import cn.seltatra.audiosharp.ui.files.VideoActivity
import org.jetbrains.anko.startActivity
import kotlin.properties.Delegates

class HomeFragment : BaseFragment() {
    /**
     * Reading adapter before initData assigns it throws IllegalStateException.
     */
    var adapter: HomeAdapter by Delegates.notNull()
    /**
     * Looked up on every access through requireView, so it throws if used while the fragment has
     * no view.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

    override fun getLayoutId() = R.layout.fragment_home

    override fun initViews(view: View) {
    }

    override fun initData() {

        // Half of the screen width minus 20dp. With a 1080px screen and dp2px(20f) giving 60, each
        // card is 510px.
        val itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dp2px(20f)) / 2
        adapter = HomeAdapter(mutableListOf(), itemWidth)

        val manager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = manager


        recyclerView.addItemDecoration(
            SpaceDecoration
                .create()
                .apply {
                    setIncludeEdge(false)
                    setSpace(ScreenUtil.dp2px(5f))
                    setOrientation(RecyclerView.HORIZONTAL)
                }
                .build())
        recyclerView.adapter = adapter



        val array = resources.obtainTypedArray(R.array.mine_imgs)
        val titles = resources.getStringArray(R.array.mine_texts)
        // The title array sets the item count; getResourceId falls back to app_icon where the
        // image array has no resource at that index.
        titles.forEachIndexed { index, s ->
            adapter.addData(IconBtn().apply {
                name = s
                icon = array.getResourceId(index, R.mipmap.app_icon)
            })
        }
        // Recycled only after the loop, because a typed array cannot be read once recycled.
        array.recycle()


        adapter.setItemClickListener { position ->
            // the chosen screen opens only once storage permission is granted
            (activity as MainActivity).checkStoragePermission { granted ->
                if (granted) {
                    // Positions outside 0 to 4 open nothing. AudioActivity receives index and
                    // showSel extras whose values differ per card.
                    when (position) {
                        0 -> activity?.startActivity<VideoActivity>()
                        1 -> activity?.startActivity<AudioActivity>("index" to 1, "showSel" to 0)
                        2 -> activity?.startActivity<AudioActivity>("index" to 2, "showSel" to 0)
                        3 -> activity?.startActivity<AudioActivity>("index" to 3, "showSel" to 1)
                        4 -> activity?.startActivity<AudioActivity>("index" to 4, "showSel" to 1)
                    }
                }
            }

        }
    }

    override fun setListeners() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
