/*
 * An abstract type with no members, so each subclass supplies all of its own state and behaviour.
 */
package cz.welnorex.ads.domain.entity.config

abstract class IAdConfig
