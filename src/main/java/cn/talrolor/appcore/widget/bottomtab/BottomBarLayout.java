/*
 * Shows a row of tabs inside an inflated inner container, one view per TabEntity, each an equal
 * share of the screen width. Each tab view's id is its list position, so onClick passes that id
 * both to the listener and to selectTab. selectTab first resets every tab through refreshTabs,
 * then styles the chosen one. The tab at selectedIndex gets special treatment: when selected, its
 * title is hidden and it shows a full-height icon from changeTabEntity. Set the text colors before
 * setTabList, because tabs take normalTextColor when they are built.
 */
package cn.talrolor.appcore.widget.bottomtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.appcore.R;
import cn.talrolor.appcore.util.ScreenUtil;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout  extends LinearLayout implements View.OnClickListener {
    private TabEntity changeTabEntity;
    private OnItemClickListener onItemClickListener;
    private int selectTextColor;
    private LinearLayout tabContainer;
    private List<TabEntity> tabList = new ArrayList<>();
    private int normalTextColor;
    /**
     * With -1, no position matches, so no tab gets the special layout.
     */
    public int selectedIndex = -1;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void refreshTabs() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tabView = tabContainer.getChildAt(i);
            ImageView iv = tabView.findViewById(R.id.iv_icon);
            TextView tv = tabView.findViewById(R.id.tv_title);
            // This undoes selectTab's special layout for that tab: the title shows again and the
            // icon height goes back to wrap content.
            if (i == selectedIndex) {
                tv.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth() / tabList.size();
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                iv.setLayoutParams(layoutParams);
            }
            // Every tab, the special one included, returns to the normal color and icon.
            tv.setTextColor(normalTextColor);
            iv.setImageResource(tabList.get(i).normalIconRes);
        }
    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        tabContainer = (LinearLayout) View.inflate(context, R.layout.container_layout, null);
        addView(tabContainer);
    }

    public void selectTab(int index, View view) {
        refreshTabs();
        TextView textView = view.findViewById(R.id.tv_title);
        ImageView iconImageView = view.findViewById(R.id.iv_icon);
        // The special tab hides its title, and its icon fills the tab's width share and full
        // height.
        if (index == selectedIndex) {
            textView.setVisibility(View.GONE);
            LayoutParams lp = (LayoutParams) iconImageView.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth() / tabList.size();
            lp.height = LayoutParams.MATCH_PARENT;
            iconImageView.setLayoutParams(lp);
            // With no changeTabEntity, that tab keeps the normal icon refreshTabs just set.
            if (changeTabEntity==null) {
                return;
            }
            iconImageView.setImageResource(changeTabEntity.selectedIconRes);
        } else {
            textView.setTextColor(selectTextColor);
            // index must be a valid tabList position; ids assigned in setTabList guarantee this
            // for clicks.
            iconImageView.setImageResource(tabList.get(index).selectedIconRes);
        }
    }

    public TabEntity getChangeTabEntity() {
        return changeTabEntity;
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks change nothing, not even the highlighted tab.
        if (onItemClickListener == null)
            return;
        int id = v.getId();
        onItemClickListener.onItemClick(id);
        // The listener is told before the tab is restyled.
        selectTab(id, v);
    }

    public void setChangeTabEntity(TabEntity changeTabEntity) {
        this.changeTabEntity = changeTabEntity;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public void setTabList(List<TabEntity> tabs) {
        // A null or empty list leaves the current tabs as they are, and it also keeps the width
        // division below from dividing by zero.
        if (tabs == null || tabs.size() == 0)
            return;
        tabList = tabs;
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            View view = View.inflate(getContext(), R.layout.item_tab_layout, null);
            // For example, a 1080-pixel screen with 4 tabs gives each tab 270 pixels.
            view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() / tabs.size(), LayoutParams.MATCH_PARENT));
            if (i == 0) {
                view.setPadding(0, 0, ScreenUtil.dp2px(15.0F), 0);
            }
            // With a single tab both conditions hold, and this padding replaces the right padding
            // set above.
            if (i == tabs.size()-1) {
                view.setPadding(ScreenUtil.dp2px(15.0F), 0, 0, 0);
            }
            // onClick relies on this id being the tab's position.
            view.setId(i);
            TextView textview = view.findViewById(R.id.tv_title);
            ImageView imageview = view.findViewById(R.id.iv_icon);
            view.setOnClickListener(this);
            TabEntity tab = tabList.get(i);
            textview.setText(tab.title);
            textview.setTextColor(normalTextColor);
            imageview.setImageResource(tab.normalIconRes);
            tabContainer.addView(view);

            if (i == 0) {
                // The first tab is selected while the list is still being built, so refreshTabs
                // sees only that one tab.
                selectTab(0, view);
            }
        }
    }

    /**
     * Receives the clicked tab's position in the list.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
