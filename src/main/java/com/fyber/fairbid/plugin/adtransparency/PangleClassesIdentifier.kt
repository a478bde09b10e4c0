/*
 * Scans a list of class names from a jar, loads each one in the SDK package from a Javassist
 * ClassPool, and classifies it by the shape of its declared fields and methods rather than by its
 * name. matchClassPattern runs the structural checks in a fixed order and returns the first
 * pattern that fits. identifyClassesInJar stores the class in the slot for that pattern. After
 * each in-package class, the public data-class fields are rebuilt from whatever slots are filled
 * so far. All slots live in this singleton object and are never cleared between calls.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.CtMethod
import javassist.NotFoundException

object PangleClassesIdentifier {

    /**
     * Public results, reassigned after every in-package class is classified; the interstitial and
     * rewarded ones stay null until their CtClass slot is filled.
     */
    var adCampaignPangleDataClass: AdCampaignPangleDataClass? = null
    var interstitialAdPangleDataClass: InterstitialAdPangleDataClass? = null
    var adInfoPangleDataClass: AdInfoPangleDataClass? = null
    var rewardedAdPangleDataClass: RewardedAdPangleDataClass? = null

    /**
     * Latest CtClass found for each pattern; a later class matching the same pattern replaces the
     * earlier one.
     */
    private var adCampaignPangleClass: CtClass? = null
    private var adInfoPangleClass: CtClass? = null
    private var adSlotPangleClass: CtClass? = null
    /**
     * Not matched by any pattern: derived as the superclass of adCampaignPangleClass on each pass
     * through the loop.
     */
    private var adConfigManagerPangleClass: CtClass? = null
    private var rewardedAd: CtClass? = null
    private var interstitialAd: CtClass? = null
    private var pagRewardedAd: CtClass? = null
    private var pagInterstitialAd: CtClass? = null

    fun identifyClassesInJar(
        pool: ClassPool,
        allClassesInJar: List<String>,
        logger: (String, LogLevel) -> Unit
    ) {
        for (classEntry in allClassesInJar) {
            try {
                // Entries are compared as dotted names, so a path-style entry written with slashes
                // is skipped here.
                if (!classEntry.contains("com.bytedance.sdk.openadsdk")) {
                    continue
                }
                // Drops the suffix to get the name the pool expects, e.g. a.b.C.class becomes
                // a.b.C; pool.get throws NotFoundException if the pool cannot resolve it, handled
                // below.
                val clazz = pool.get(classEntry.removeSuffix(".class"))
                val result = matchClassPattern(
                    clazz = clazz,
                    logger = logger
                )
                // NONE falls to else and changes no slot, but the rebuild steps below still run
                // for that entry.
                when (result) {
                    PangleClassPattern.AD_CAMPAIGN_PANGLE_CLASS -> adCampaignPangleClass = clazz
                    PangleClassPattern.AD_INFO_PANGLE_CLASS -> adInfoPangleClass = clazz
                    PangleClassPattern.AD_SLOT_CLASS -> adSlotPangleClass = clazz
                    PangleClassPattern.PAG_REWARDED_AD -> pagRewardedAd = clazz
                    PangleClassPattern.PAG_INTERSTITIAL_AD -> pagInterstitialAd = clazz
                    PangleClassPattern.REWARDED_AD -> rewardedAd = clazz
                    PangleClassPattern.INTERSTITIAL_AD -> interstitialAd = clazz
                    else -> Unit
                }

                // Stays null while no campaign class is known; reading superclass can itself throw
                // NotFoundException.
                adConfigManagerPangleClass = adCampaignPangleClass?.superclass

                // Built from the current slots on every pass, so earlier passes may hand it null
                // slots; the value left at the end is the one built after the last in-package
                // entry.
                adCampaignPangleDataClass = AdCampaignPangleDataClass.createInstance(
                    adCampaignClass = adCampaignPangleClass,
                    adSlotClass = adSlotPangleClass,
                    adInfoClass = adInfoPangleClass,
                    interstitialAdClass = interstitialAd,
                    rewardedAdClass = rewardedAd,
                    logger = logger
                )

                adInfoPangleDataClass = AdInfoPangleDataClass.createInstance(
                    adInfoClass = adInfoPangleClass,
                    adConfigManagerClass = adConfigManagerPangleClass,
                    logger = logger
                )

                // Left null until an interstitial class has been matched; after that it is rebuilt
                // around the same slot on each later pass.
                interstitialAdPangleDataClass = interstitialAd?.let {
                    InterstitialAdPangleDataClass(interstitialAdClass = it)
                }

                rewardedAdPangleDataClass = rewardedAd?.let {
                    RewardedAdPangleDataClass(rewardedAdClass = it)
                }
            } catch (exception: NotFoundException) {
                logger.invoke("Class not found: ${classEntry}\n", LogLevel.ERROR)
            } catch (exception: Exception) {
                logger.invoke(
                    "Error processing class '${classEntry}': ${exception.message}\n",
                    LogLevel.ERROR
                )
            }
        }
    }

    /**
     * The first check that passes decides the pattern, and NONE is returned when none does.
     * Interstitial is tested before rewarded because the two share the show, win and loss shapes
     * and differ only in the callback type name.
     */
    private fun matchClassPattern(
        clazz: CtClass,
        logger: (String, LogLevel) -> Unit
    ): PangleClassPattern {
        val fields = clazz.declaredFields
        val methods = clazz.declaredMethods

        if (patternMatchForInterstitialAdClass(methods)) {
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForInterstitialAdClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.INTERSTITIAL_AD
        }

        if (patternMatchForRewardedAdClass(methods)) {
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForRewardedAdClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.REWARDED_AD

        }

        // The PAG checks take the class and read declaredMethods again instead of reusing methods.
        if(patternMatchForPagInterstitialAdClass(clazz)){
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForPagInterstitialAdClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.PAG_INTERSTITIAL_AD
        }

        if(patternMatchForPagRewardedAdClass(clazz)){
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForPagRewardedAdClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.PAG_REWARDED_AD
        }

        if (patternMatchForAdInfoClass(fields, methods)) {
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForAdInfoClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.AD_INFO_PANGLE_CLASS
        }

        if (patternMatchForAdCampaignClass(fields, methods)) {
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForAdCampaignClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.AD_CAMPAIGN_PANGLE_CLASS
        }

        if (patternMatchForAdSlotClass(methods)) {
            logger.invoke(
                "PangleClassesIdentifier - matchClassPattern - patternMatchForAdSlotClass: ${clazz.name}",
                LogLevel.INFO
            )
            return PangleClassPattern.AD_SLOT_CLASS
        }

        return PangleClassPattern.NONE
    }


    /**
     * All three must hold. The getter and setter conditions fit most bean-like classes; the JSON
     * condition narrows it to a toJsonObj or fromJson method that returns a type whose simple name
     * contains JSONObject, or takes exactly one parameter whose full name contains it.
     */
    private fun patternMatchForAdSlotClass(methods: Array<CtMethod>): Boolean {
        val getterOrIsPattern = methods.any {
            it.returnType != CtClass.voidType &&
                    (it.name.startsWith("get") || it.name.startsWith("is")) &&
                    it.parameterTypes.isEmpty()
        }

        val setterPattern = methods.any {
            it.name.startsWith("set") &&
                    it.parameterTypes.size == 1
        }

        val jsonPattern = methods.any {
            (it.name == "toJsonObj" || it.name == "fromJson") &&
                    (it.returnType.simpleName.contains("JSONObject") ||
                            (it.parameterTypes.size == 1 && it.parameterTypes[0].name.contains("JSONObject")))
        }

        return getterOrIsPattern && setterPattern && jsonPattern
    }

    /**
     * Needs a three-argument loadAd whose second parameter's simple name contains
     * PAGRewardedRequest and a one-argument setAdInteractionListener with a
     * PAGRewardedAdInteractionListener-named type. The size checks come first, so the index reads
     * stay in range.
     */
    private fun patternMatchForPagRewardedAdClass(
        clazz: CtClass,
    ): Boolean {
        val methods: Array<CtMethod> = clazz.declaredMethods

        val loadAdPattern = methods.any {
            it.name == "loadAd" &&
                    it.parameterTypes.size == 3 &&
                    it.parameterTypes[1].simpleName.contains("PAGRewardedRequest")
        }

        val setAdInteractionListenerPattern = methods.any {
            it.name == "setAdInteractionListener" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0].simpleName.contains("PAGRewardedAdInteractionListener")
        }

        return loadAdPattern && setAdInteractionListenerPattern
    }

    /**
     * Same structure as the rewarded check, with the interstitial request and listener type names.
     */
    private fun patternMatchForPagInterstitialAdClass(
        clazz: CtClass,
    ): Boolean {
        val methods: Array<CtMethod> = clazz.declaredMethods

        val loadAdPattern = methods.any {
            it.name == "loadAd" &&
                    it.parameterTypes.size == 3 &&
                    it.parameterTypes[1].simpleName.contains("PAGInterstitialRequest")
        }

        val setAdInteractionListenerPattern = methods.any {
            it.name == "setAdInteractionListener" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0].simpleName.contains("PAGInterstitialAdInteractionListener")
        }

        return loadAdPattern && setAdInteractionListenerPattern
    }


    /**
     * Requires show with one parameter, win with one, loss with three, and a one-argument
     * setAdInteractionCallback whose parameter's full name contains
     * PAGRewardedAdInteractionCallback; only this last condition separates it from the
     * interstitial check.
     */
    private fun patternMatchForRewardedAdClass(methods: Array<CtMethod>): Boolean {
        val showPattern = methods.any {
            it.name == "show" && it.parameterTypes.size == 1
        }

        val winPattern = methods.any {
            it.name == "win" && it.parameterTypes.size == 1
        }

        val lossPattern = methods.any {
            it.name == "loss" && it.parameterTypes.size == 3
        }

        val setAdInteractionCallbackPattern = methods.any {
            it.name == "setAdInteractionCallback" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0].name.contains("PAGRewardedAdInteractionCallback")
        }

        return showPattern && winPattern && lossPattern && setAdInteractionCallbackPattern
    }

    /**
     * Mirror of the rewarded check with the interstitial callback type name; it runs first in
     * matchClassPattern.
     */
    private fun patternMatchForInterstitialAdClass(methods: Array<CtMethod>): Boolean {
        val showPattern = methods.any {
            it.name == "show" && it.parameterTypes.size == 1
        }

        val winPattern = methods.any {
            it.name == "win" && it.parameterTypes.size == 1
        }

        val lossPattern = methods.any {
            it.name == "loss" && it.parameterTypes.size == 3
        }

        val setAdInteractionCallbackPattern = methods.any {
            it.name == "setAdInteractionCallback" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0].name.contains("PAGInterstitialAdInteractionCallback")
        }

        return showPattern && winPattern && lossPattern && setAdInteractionCallbackPattern
    }

    /**
     * Either strategy suffices: a field count of 10 to 13 plus the positional return-type check,
     * or the aggregate return-type counts alone, which lets a class with a different field count
     * still match.
     */
    private fun patternMatchForAdInfoClass(
        fields: Array<CtField>,
        methods: Array<CtMethod>
    ): Boolean {
        // different strategies for identifying
        return (adInfoClassFieldsCheck(fields) && adInfoClassMethodsCheck(methods)) ||
                adInfoClassMethodsCountCheck(methods)
    }

    /**
     * Both must pass; the cheap field-size test runs first and short-circuits the method counting.
     */
    private fun patternMatchForAdCampaignClass(
        fields: Array<CtField>,
        methods: Array<CtMethod>
    ): Boolean {
        return adCampaignClassFieldsCheck(fields) && adCampaignClassMethodsCheck(methods)
    }

    /**
     * Depends on declaration order: methods 1 through 6 must return void, int, void, void, a List
     * type and void, and index 0 is not checked. Matching is by substring, so int[] also passes
     * index 2. With fewer than seven declared methods the index access throws.
     */
    private fun adInfoClassMethodsCheck(methods: Array<CtMethod>) =
        methods[1].returnType.simpleName.contains("void") &&
                methods[2].returnType.simpleName.contains("int") &&
                methods[3].returnType.simpleName.contains("void") &&
                methods[4].returnType.simpleName.contains("void") &&
                methods[5].returnType.simpleName.contains("List") &&
                methods[6].returnType.simpleName.contains("void")

    /**
     * Each count is a case-sensitive substring test on the return type, so Boolean or Void
     * wrappers are not counted. Example: 25 methods with 3 String, 11 void, 2 SDK-package, 3
     * boolean and 2 JSONObject returns pass; 13 void methods would fail.
     */
    private fun adInfoClassMethodsCountCheck(
        methods: Array<CtMethod>,
    ): Boolean = (methods.size in 20..39) &&
            (
            (methods.count { it.returnType.simpleName.contains("String") }) > 1 &&
                    ((methods.count { it.returnType.simpleName.contains("void") }) in 10..12) &&
                    (methods.count { it.returnType.name.startsWith("com.bytedance.sdk.openadsdk") }) > 1 &&
                    ((methods.count { it.returnType.simpleName.contains("boolean") }) in 2..4) &&
                    (methods.count { it.returnType.simpleName.contains("JSONObject") }) > 1
            )

    /**
     * All bounds must hold together. Example: 240 methods with 27 String, 6 JSONObject, 100 void,
     * 2 double and 35 boolean returns pass; exactly 230 methods fails because more than 230 are
     * needed.
     */
    private fun adCampaignClassMethodsCheck(methods: Array<CtMethod>): Boolean {
        return (
                (methods.size > 230) &&
                        ((methods.count { it.returnType.simpleName.contains("String") }) in 25..30) &&
                        ((methods.count { it.returnType.simpleName.contains("JSONObject") }) in 4..8) &&
                        ((methods.count { it.returnType.simpleName.contains("void") }) in 90..120) &&
                        (methods.count { it.returnType.simpleName.contains("double") }) > 1 &&
                        ((methods.count { it.returnType.simpleName.contains("boolean") }) in 30..43)
                )
    }

    /**
     * Inclusive range: 95 and 121 fields both pass, 94 does not.
     */
    private fun adCampaignClassFieldsCheck(fields: Array<CtField>): Boolean =
        fields.size in 95..121

    /**
     * Inclusive 10 to 13 declared fields; used only together with the positional method check.
     */
    private fun adInfoClassFieldsCheck(fields: Array<CtField>): Boolean =
        fields.size in 10..13
}
