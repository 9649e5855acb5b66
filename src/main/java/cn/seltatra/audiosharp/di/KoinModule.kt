/*
 * Declares the Koin dependency graph: each screen's view model gets its own factory, the
 * repository is one shared instance, and both modules are gathered into the public modules list.
 */
package cn.seltatra.audiosharp.di

import cn.seltatra.audiosharp.model.remote.repository.CtRespository
import cn.seltatra.audiosharp.ui.files.AudioViewModel
import cn.seltatra.audiosharp.ui.files.FolderViewModel
import cn.seltatra.audiosharp.ui.files.VideoViewModel
import cn.seltatra.audiosharp.ui.main.HomeViewModel
import cn.seltatra.audiosharp.ui.main.ListViewModel
import cn.seltatra.audiosharp.ui.main.MainViewModel
import cn.seltatra.audiosharp.ui.main.MineViewModel
import cn.seltatra.audiosharp.ui.process.ProcessViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val viewModelModule = module {
    viewModel { AudioViewModel() }
    viewModel { FolderViewModel() }
    viewModel { VideoViewModel() }
    viewModel { HomeViewModel() }
    viewModel { ListViewModel() }
    // get() resolves the constructor argument by type from the loaded modules, so removing its
    // definition makes this view model fail when it is first created.
    viewModel { MainViewModel(get()) }
    viewModel { MineViewModel() }
    viewModel { ProcessViewModel() }
}

private val repositoryModule = module {
    single { CtRespository() }
}

val modules: List<Module> = listOf(
    viewModelModule,
    repositoryModule
)
