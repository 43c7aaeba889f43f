/*
 * Base for suspend use cases returning Result; params default to null.
 */
package cz.welnorex.ads.domain.usecase

import cz.welnorex.ads.domain.entity.Result

abstract class IUseCase<in PARAMS, out T> {

    abstract suspend fun execute(params: PARAMS? = null): Result<T>
}
