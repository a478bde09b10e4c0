/*
 * Finds the first class under com.applovin.impl whose first two declared fields are boolean-typed
 * and which declares more than 49 methods, and returns its name. Each candidate is loaded through
 * the given Javassist ClassPool and checked by the private matcher; a class that fails to load or
 * check is logged and skipped.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException

object AppLovinClassesIdentifier {

    fun identifyAdEventNotifierClassInJar(
        pool: ClassPool,
        allClassesInJar: List<String>,
        logger: (String, LogLevel) -> Unit
    ): String {
        // Loop through all classes looking for a pattern match
        for (className in allClassesInJar) {
            try {
                if (className.contains("com.applovin.impl") || className.contains("com.applovin.impl.sdk.utils")) {
                    // Jar entries end in ".class", which ClassPool.get does not take, so
                    // "com.applovin.impl.A.class" becomes "com.applovin.impl.A".
                    val processedClassName = className.removeSuffix(".class")
                    val clazz = pool.get(processedClassName)
                    val isPatternMatch = patternMatchForAdEventNotifierClass(clazz, logger)
                    if (isPatternMatch) {
                        // The first match in list order wins, and the remaining classes are not
                        // checked.
                        return clazz.name
                    }
                }
            } catch (e: NotFoundException) {
                logger("Class not found: $className", LogLevel.WARN)
            } catch (e: Exception) {
                logger("Error processing class '$className': ${e.message}", LogLevel.ERROR)
            }
        }
        // Callers must compare against this text, because no null is returned.
        return "Not Found"
    }

    @Throws(NotFoundException::class)
    private fun patternMatchForAdEventNotifierClass(
        clazz: CtClass,
        logger: (String, LogLevel) -> Unit
    ): Boolean {
        // At least two fields are needed so that indexes 0 and 1 exist.
        if (clazz.declaredFields.size > 1) {
            val fieldNameOne = clazz.declaredFields[0].type.simpleName
            if (fieldNameOne.contains("boolean")) {
                val fieldNameTwo = clazz.declaredFields[1].type.simpleName
                if (fieldNameTwo.contains("boolean")) {
                    val methodCount = clazz.declaredMethods.size
                    // The class needs 50 or more declared methods.
                    if (methodCount > 49) return true
                }
            }
        }
        return false
    }
}
