package cz.welnorex.ads

import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.usecase.InitResult
import cz.welnorex.ads.domain.usecase.InitializeDataUseCase

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitializeHelper : AdsKoinComponent {

    // Looked up once from the SDK's Koin scope on first use
    private val initializeDataUseCase: InitializeDataUseCase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(InitializeDataUseCase::class, null, null)
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun initApp(welnorexId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = initializeDataUseCase.execute(welnorexId)
            // Only a Result.Success updates WelnorexAds; any other outcome leaves passback and
            // baseUrl unchanged.
            if (result is Result.Success<*>) {
                WelnorexAds.apply {
                    // A success whose data is not an InitResult throws ClassCastException here.
                    passback = (result.data as InitResult).passback
                    baseUrl = (result.data as InitResult).url
                }
            }
        }
    }
}
