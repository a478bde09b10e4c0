/*
 * Scans the classes under com.ironsource.sdk.controller and inserts Javassist source so their
 * calls also reach IronSourceInterceptor. A class that directly implements DownloadListener is
 * handled as a web controller. Its nested WebViewClient subclasses get an onPageFinished hook, its
 * other nested classes get onShowInterstitialSuccess hooks, and its constructors register a
 * JavaScript interface on its WebView field. Every other scanned class gets a messageHandler hook.
 * The number of classes gathered is compared with ClASSES_TO_TRANSFORM_SIZE to set
 * fullyTransformed, which isNetworkFullyTransformed reads.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.markSnooped
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import com.fyber.fairbid.plugin.adtransparency.utils.wasAlreadyVisited
import java.util.concurrent.atomic.AtomicBoolean
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException

class IronSourceInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.IRONSOURCE

    /**
     * Kept empty because transform picks its classes by scanning allClassesInJar for a package
     * prefix, not from this set.
     */
    override val classesToTransform: Set<String>
        get() = setOf()

    override val isNetworkFullyTransformed: Boolean
        get() = fullyTransformed.get()
    /**
     * Stays false until transform has run and gathered exactly ClASSES_TO_TRANSFORM_SIZE classes.
     */
    private val fullyTransformed = AtomicBoolean(false)

    /**
     * Injects the logic to allow us to intercept loaded HTML content or interactions.
     */
    @Throws(CannotCompileException::class, NotFoundException::class)
    private fun transformWebControllerRelatedClasses(
        tentativeWebController: CtClass,
        pool: ClassPool
    ): Set<CtClass> {
        val webViewClient = pool.getCtClass("android.webkit.WebViewClient")

        // Hooks are queued as closures so that no nested class is changed unless the check further
        // down passes.
        val operationsList =
            mutableListOf<() -> CtClass?>()
        val webViewClientClassesToTransform = mutableSetOf<CtClass>()

        val webviewClass = pool.getCtClass("android.webkit.WebView")
        // Takes the first declared field whose type is WebView or a subclass of it; this is null
        // when there is none.
        val webviewField = tentativeWebController.declaredFields.find { field ->
            field.type.subclassOf(webviewClass)
        }

        tentativeWebController.nestedClasses.forEach { ctClass ->

            if (ctClass.subclassOf(webViewClient)) {
                //sync page loaded
                val onPageFinished = ctClass.declaredMethods.find {
                    it.name == "onPageFinished"
                }
                if (onPageFinished != null) {
                    operationsList.add {
                        transformOp {
                            if (!onPageFinished.wasAlreadyVisited()) {
                                onPageFinished.insertBefore(
                                    """
                                {
                                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.onPageFinished("${ctClass.name}", "${onPageFinished.getName()}", @1, @2);
                                }
                                """.trimIndent().toJavassist()
                                )
                                onPageFinished.markSnooped()
                            } else {
                                logger("$TAG - the ${onPageFinished.name} was already injected", LogLevel.INFO)
                            }
                            // The class is returned even when the method was already visited, so
                            // it still counts toward the total.
                            ctClass
                        }
                    }
                }
            } else {
                // Unlike onPageFinished, every overload with this name is hooked.
                val onShowInterstitialSuccess = ctClass.declaredMethods.filter {
                    it.name == "onShowInterstitialSuccess"
                }
                onShowInterstitialSuccess.forEach { m ->
                    operationsList.add {
                        transformOp {
                            if (!m.wasAlreadyVisited()) {
                                val controllerField =
                                    ctClass.fields.find { it.type == tentativeWebController }
                                m.insertBefore(
                                    """
                                {
                                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptInterface("${ctClass.name}", "${m.name}", @1, ${controllerField?.name}.${webviewField?.name});
                                }
                                """.trimIndent().toJavassist()
                                )
                                m.markSnooped()
                            } else {
                                logger("$TAG - the ${m.name} was already injected", LogLevel.INFO)
                            }
                            ctClass
                        }
                    }
                }
            }
        }

        // Edits are made only with two or more queued hooks and a WebView field, so the
        // webviewField name used in the queued code is never null when it runs. For example, one
        // onPageFinished hook plus one onShowInterstitialSuccess hook gives 2, and the edits run.
        // A lone hook gives 1, so nothing is changed and an empty set is returned.
        if (operationsList.size >= 2 && webviewField != null) {
            tentativeWebController.declaredConstructors.forEach { ctConstructor ->
                if (!ctConstructor.wasAlreadyVisited()) {
                    // Inserted after the constructor body, so the WebView field has been assigned
                    // by the time addJavascriptInterface is called on it.
                    ctConstructor.insertAfter(
                        """
                    {
                        this.${webviewField.name}.addJavascriptInterface(new com.fyber.fairbid.adtransparency.interceptors.Interceptor.LoadListener(), "FairBidBridge");
                    }
                    """.trimIndent().toJavassist()
                    )
                    ctConstructor.markSnooped()
                }
            }
            // The result is a set, so a nested class returned by several hooks is counted once.
            webViewClientClassesToTransform.add(tentativeWebController)
            operationsList.forEach { op ->
                val result = op()
                if (result != null) {
                    webViewClientClassesToTransform.add(result)
                }
            }
        }
        return webViewClientClassesToTransform
    }

    /**
     * Injects the javascript messages logic to allow us to intercept content with signals
     */
    @Throws(CannotCompileException::class)
    private fun transformMessageHandler(ctClass: CtClass): CtClass? {
        // Every overload named messageHandler is hooked.
        val methods = ctClass.declaredMethods.filter {
            it.name == "messageHandler"
        }
        var success = false
        methods.forEach { m ->
            if (!m.wasAlreadyVisited()) {
                m.insertBefore(
                    """
                {
                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptMessage("${ctClass.name}", "${m.name}", @1, @2);
                }
                """.trimIndent().toJavassist()
                )
                m.markSnooped()
            }
            // Set even for methods that were already visited, so a class edited in an earlier run
            // is still reported.
            success = true
        }
        // Null when the class declares no messageHandler, so the caller adds nothing for it.
        return if (success) ctClass else null
    }

    /**
     * Starts a processing (transformation) operation to the class per se.
     */
    private fun transformOp(op: () -> CtClass): CtClass {
        return op()
    }

    @Throws(CannotCompileException::class, NotFoundException::class)
    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        /**
         * If injection was already performed, it will be ignored
         * (as it always checks for previous injections).
         */
        val classesToTransform = mutableSetOf<CtClass>()
        val downloadListener = pool.getCtClass("android.webkit.DownloadListener")

        // Entries are turned into names for pool.get by cutting at ".class", e.g.
        // "com.ironsource.sdk.controller.X.class" becomes "com.ironsource.sdk.controller.X".
        allClassesInJar.asSequence()
            .filter { it.startsWith("com.ironsource.sdk.controller") }
            .map { it.substringBefore(".class") }
            .forEach { qualifiedClass ->
                val ctClz = pool.get(qualifiedClass)
                // Nested classes already returned by a controller are skipped here, so they are
                // not hooked again as message handlers.
                if (!classesToTransform.contains(ctClz)) {
                    // CtClass.interfaces lists only the interfaces the class declares directly, so
                    // an inherited DownloadListener does not match.
                    if (ctClz.interfaces.contains(downloadListener)) {
                        transformWebControllerRelatedClasses(ctClz, pool).let {
                            classesToTransform.addAll(it)
                        }
                    } else {
                        transformMessageHandler(ctClz)?.let { classesToTransform.add(it) }
                    }
                }
            }
        // Anything other than exactly 4 gathered classes, fewer or more, leaves the network marked
        // as not fully transformed.
        fullyTransformed.set(classesToTransform.size == ClASSES_TO_TRANSFORM_SIZE)
        if (!isNetworkFullyTransformed) {
            logger("$TAG - Not all classes were transformed", LogLevel.WARN)
        }
        return classesToTransform.toList()
    }
}

private const val ClASSES_TO_TRANSFORM_SIZE = 4
