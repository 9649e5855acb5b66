/*
 * View model for the home page, adding nothing to BaseViewModel.
 */
package cn.seltatra.audiosharp.ui.main

import cn.talrolor.appcore.mvvm.base.BaseViewModel

class HomeViewModel : BaseViewModel()
