/*
 * Concrete ad configuration that adds nothing to IAdConfig.
 */
package cz.welnorex.ads.domain.entity.config

class AdConfigDO : IAdConfig()
