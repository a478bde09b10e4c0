/*
 * Adds a public getCampaignEx method to MBRewardVideoActivity that returns the first declared
 * field of type CampaignEx, and reports that class as the only one transformed. When the class is
 * not in the jar, or has no such field, it logs a warning and returns an empty list.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException

class MintegralInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.MINTEGRAL

    override val classesToTransform: Set<String>
        get() = setOf(mbRewardedVideoActivity)
    override val hasMultipleMavenEntries: Boolean
        get() = true

    @Throws(CannotCompileException::class, NotFoundException::class)
    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val classesToTransform = mutableListOf<CtClass>()
        // A match only shows that the jar has the class; it is then loaded by its fixed name. The
        // block always yields a non-null value, so the trailing elvis logs only when no entry
        // matches.
        allClassesInJar.find { it.contains(mbRewardedVideoActivity) }?.let {
            val ctClass = pool.get(mbRewardedVideoActivity)
            // Only the first CampaignEx field is used; its name is put into the getter's body.
            val field = ctClass.declaredFields.find {
                it.type.name == "com.mbridge.msdk.foundation.entity.CampaignEx"
            }
            if (field != null) {
                val methodCode = """
                public com.mbridge.msdk.foundation.entity.CampaignEx getCampaignEx() { return this.${field.name}; }
                """.trimIndent()
                injectNewMethod(ctClass, methodCode)
                classesToTransform.add(ctClass)
            } else {
                logger(
                    "$TAG - No field of type com.mbridge.msdk.foundation.entity.CampaignEx " +
                        "found in $mbRewardedVideoActivity",
                    LogLevel.WARN
                )
            }

        } ?: logger(
            "$TAG - Cannot inject - '$mbRewardedVideoActivity' class is not in the processed jar",
            LogLevel.WARN
        )
        // Holds either nothing or the single activity class.
        return classesToTransform
    }

    companion object {
        private const val mbRewardedVideoActivity = "com.mbridge.msdk.reward.player.MBRewardVideoActivity"
    }

}
