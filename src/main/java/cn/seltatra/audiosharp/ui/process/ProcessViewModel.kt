/*
 * View model for the processing page, adding nothing to BaseViewModel.
 */
package cn.seltatra.audiosharp.ui.process

import cn.talrolor.appcore.mvvm.base.BaseViewModel

class ProcessViewModel : BaseViewModel()
