package cz.welnorex.ads

import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.usecase.InitResult
import cz.welnorex.ads.domain.usecase.InitializeDataUseCase

import jd.h_2
import jd.k1_2
import jd.x0_2

class InitializeHelper : AdsKoinComponent {

    // Looked up once from the SDK's Koin scope on first use
    private val initializeDataUseCase: InitializeDataUseCase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().c().i().g(InitializeDataUseCase::class, null, null)
    }

    fun initApp(welnorexId: String) {
        h_2.b(k1_2.a, x0_2.b()) {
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
