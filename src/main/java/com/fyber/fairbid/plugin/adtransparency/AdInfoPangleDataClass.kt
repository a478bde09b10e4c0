/*
 * Inspects a Javassist class to find two of its methods by return type and packages their names
 * with the class. createInstance scans the class's declared methods twice: once for a List or
 * ArrayList getter whose generic signature mentions the config manager class's simple name, and
 * once for the first public method returning a JSONObject. An instance is built only when both
 * searches succeed. Otherwise the result is null. Failures to resolve types surface as
 * NotFoundException.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.CtClass
import javassist.CtMethod
import javassist.Modifier
import javassist.NotFoundException
import java.util.ArrayList

/**
 * The two fieldTo properties hold method names found on ctClassAdInfo, not field names.
 */
data class AdInfoPangleDataClass(
    val ctClassAdInfo: CtClass,
    val adInfoClassName: String,
    val fieldToAccessAdList: String,
    val fieldToAccessAdInfoJsonObject: String
) {
    companion object {
        @Throws(NotFoundException::class)
        fun createInstance(
            ctClassAdInfo: CtClass?,
            ctClassAdConfigManager: CtClass?,
            logger: (String, LogLevel) -> Unit
        ): AdInfoPangleDataClass? {

            // A null ctClassAdInfo gives null methods, which both searches treat as no match.
            val methods = ctClassAdInfo?.declaredMethods
            val fieldAdList = findMethodReturningListOfType(
                methods = methods,
                ctClassAdConfigManager?.simpleName,
                logger = logger
            )
            val fieldAdInfoJsonObject = findJSONObjectFromAdInfo(
                methods = methods,
                logger = logger
            )

            val adInfoClassName = ctClassAdInfo?.name

            // One failed search is enough to return null, for example a class with the JSONObject
            // getter but no matching list getter.
            return if (ctClassAdInfo != null &&
                adInfoClassName != null &&
                fieldAdList != null &&
                fieldAdInfoJsonObject != null
            ) AdInfoPangleDataClass(
                ctClassAdInfo = ctClassAdInfo,
                adInfoClassName = adInfoClassName,
                fieldToAccessAdList = fieldAdList,
                fieldToAccessAdInfoJsonObject = fieldAdInfoJsonObject
            ) else null
        }

        @Throws(NotFoundException::class)
        private fun findJSONObjectFromAdInfo(
            methods: Array<CtMethod>?,
            logger: (String, LogLevel) -> Unit
        ): String? {
            methods?.forEach { method ->
                if (Modifier.isPublic(method.modifiers)) {
                    // Resolving the return type goes through the class pool and can throw
                    // NotFoundException to the caller.
                    val returnType = method.returnType.simpleName
                    // This is a substring test on the simple name, and the first public match in
                    // declaration order wins.
                    if (returnType.contains("JSONObject")) {
                        val fieldName = method.name
                        logger(
                            "PangleClassesIdentifier - findJSONObjectFromAdInfo - Method '$fieldName' of type JSONObject found in class",
                            LogLevel.INFO
                        )
                        return fieldName
                    }
                }
            }
            return null
        }

        @Throws(NotFoundException::class)
        private fun findMethodReturningListOfType(
            methods: Array<CtMethod>?,
            targetClassName: String?,
            logger: (String, LogLevel) -> Unit
        ): String? {
            // A null target name, meaning no config manager class, skips the scan entirely.
            if (targetClassName != null) {
                methods?.forEach { field ->
                    val fieldType = field.returnType

                    // Only exact List or ArrayList return types qualify, so a method returning
                    // Collection is ignored.
                    if (fieldType.name == List::class.java.name || fieldType.name == ArrayList::class.java.name) {
                        // The element type is only visible in the generic signature
                        val gSignature = field.genericSignature

                        // Methods without a generic signature are skipped. For example,
                        // "()Ljava/util/List<Lcom/x/ConfigManager;>;" contains "ConfigManager".
                        if (gSignature != null && gSignature.contains(targetClassName)) {
                            logger("findMethodReturningListOfType - ${field.name}", LogLevel.INFO)
                            return field.name
                        }
                    }
                }
            }

            logger(
                "PangleClassesIdentifier - findMethodReturningListOfType - return null",
                LogLevel.INFO
            )
            return null
        }
    }
}
