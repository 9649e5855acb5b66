/*
 * Plain holder for a tab's title and its normal and selected icon resources.
 */
package cn.talrolor.appcore.widget.bottomtab;

public class TabEntity {
    public String title;
    public int normalIconRes;
    public int selectedIconRes;
}
