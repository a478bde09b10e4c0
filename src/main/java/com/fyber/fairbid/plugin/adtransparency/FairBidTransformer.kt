/*
 * Injects generated methods into classes from the build's jar inputs, as an Android Gradle Plugin
 * transform. transform gathers every jar and class directory from the regular and referenced
 * inputs and loads them into one Javassist class pool, on top of the Android boot classpath.
 * Directory inputs are copied to the output unchanged. Each jar input goes to
 * InjectionCommonProcess.processInput with callbacks that filter, locate, inject and write. After
 * all inputs are handled, a controlling class is written to a "generated" output directory and
 * checkInjectionFinalStatus is called last.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.TransformManager
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess
import java.io.File
import java.io.IOException
import javassist.ClassPool
import javassist.CtMethod
import org.gradle.api.Project

@Suppress("UnstableApiUsage")
class FairBidTransformer(
    private val project: Project,
    private val android: BaseExtension,
    private val tpnInfoCollector: TpnInfoCollector,
    private val currentFairBidVersion: String,
    private val agpVersion: String
) : Transform() {

    /**
     * Maps each LogLevel onto the Gradle project logger and drops any other level silently. The
     * trailing Unit gives the lambda the type (String, LogLevel) -> Unit, and
     * InjectionCommonProcess receives it in that form.
     */
    private val logger = { message: String, level: LogLevel ->
        when (level) {
            LogLevel.DEBUG -> project.logger.debug(message)
            LogLevel.INFO -> project.logger.info(message)
            LogLevel.LIFECYCLE -> project.logger.lifecycle(message)
            LogLevel.WARN -> project.logger.warn(message)
            LogLevel.ERROR -> project.logger.error(message)
            LogLevel.QUIET -> project.logger.quiet(message)
            else -> {}
        }
        Unit
    }

    override fun getInputTypes(): Set<QualifiedContent.ContentType> {
        return TransformManager.CONTENT_JARS
    }

    /**
     * With the full project scope, every project, subproject and external library input is
     * consumed, so each one must be written to the output provider or it drops out of the build.
     */
    override fun getScopes(): Set<QualifiedContent.ScopeType> {
        return TransformManager.SCOPE_FULL_PROJECT
    }

    /**
     * Every run reprocesses all inputs, which is why the output provider is wiped with deleteAll
     * before anything is written.
     */
    override fun isIncremental(): Boolean {
        return false
    }

    /**
     * Referenced scopes are only read, to resolve classes in the pool, and are never copied to the
     * output.
     */
    override fun getReferencedScopes(): MutableSet<QualifiedContent.Scope> {
        return mutableSetOf(
            QualifiedContent.Scope.PROJECT,
            QualifiedContent.Scope.SUB_PROJECTS
        )
    }

    override fun transform(transformInvocation: TransformInvocation) {
        val allClassPathFile = mutableListOf<File>()
        val allClassPathDirectories = mutableListOf<File>()

        // Referenced inputs join the classpath lists so Javassist can resolve types they declare,
        // even though they are not transformed.
        transformInvocation.referencedInputs.forEach { transformInput ->
            allClassPathFile.addAll(transformInput.jarInputs.map { currentFile -> currentFile.file })
            allClassPathDirectories.addAll(transformInput.directoryInputs.map { directoryInput -> directoryInput.file } )
        }

        transformInvocation.inputs.forEach { transformInput ->
            allClassPathFile.addAll(transformInput.jarInputs.map { currentFile -> currentFile.file })
            allClassPathDirectories.addAll(transformInput.directoryInputs.map { directoryInput -> directoryInput.file } )
        }

        transformInvocation.outputProvider.deleteAll()

        // Javassist class pool built from the boot classpath and all inputs
        val classPool: ClassPool = ClassPool(true)
        project.logger.info("FairBidTransformer - Setting up class pool")

        android.bootClasspath.forEach { androidClassPath ->
            project.logger.info("FairBidTransformer - Inserting in classpath ${androidClassPath.absolutePath}")
            classPool.insertClassPath(androidClassPath.absolutePath)
        }
        allClassPathFile.forEach { androidClassPath ->
            project.logger.info("FairBidTransformer - Inserting in classpath ${androidClassPath.absolutePath}")
            classPool.insertClassPath(androidClassPath.absolutePath)
        }
        allClassPathDirectories.forEach { androidClassPath ->
            project.logger.info("FairBidTransformer - Inserting in classpath ${androidClassPath.absolutePath}")
            classPool.insertClassPath(androidClassPath.absolutePath)
        }

        val gradleVersion = project.gradle.gradleVersion
        // findProperty returns null when the property is absent, so toString produces the text
        // "null" in that case.
        val failIfInjectionProblemWithNetwork = project.findProperty("failIfInjectionProblemWithNetwork").toString()
        // This flag is enabled only when the property equals the string "true"; an absent property
        // leaves it false.
        val failIfInjectionProblem = project.findProperty("failIfInjectionProblem") == "true"

        val injectionCommonProcess = InjectionCommonProcess(
            tpnInfoCollector,
            "FairBidTransformer",
            currentFairBidVersion,
            agpVersion,
            gradleVersion,
            failIfInjectionProblemWithNetwork,
            failIfInjectionProblem,
            logger
        )

        // parallelStream runs directory and jar inputs concurrently, so the classPool and
        // injectionCommonProcess are shared across threads. Each forEach returns only after all
        // its elements finish.
        transformInvocation.inputs.forEach { transformInput ->
            transformInput.directoryInputs.parallelStream().forEach { directoryInput ->
                project.logger.info("FairBidTransformer - Processing directory $directoryInput")

                val dest = transformInvocation.outputProvider.getContentLocation(
                    directoryInput.name, directoryInput.contentTypes, directoryInput.scopes, Format.DIRECTORY
                )

                try {
                    // An IOException here is rethrown unchecked, which fails the transform instead
                    // of leaving a partial output.
                    directoryInput.file.copyRecursively(dest, overwrite = true)
                } catch (err: IOException) {
                    throw RuntimeException(err)
                }
            }

            transformInput.jarInputs.parallelStream().forEach { jarInput ->
                val destJar = transformInvocation.outputProvider.getContentLocation(
                    jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR
                )

                // A directory location is resolved for the same jar only so it can be deleted
                // before the jar copy, so no stale directory output remains for this input.
                val destDir = transformInvocation.outputProvider.getContentLocation(
                    jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.DIRECTORY
                )

                injectionCommonProcess.processInput(
                    jarInput,
                    classPool,
                    { input, tpnInfoCollector ->
                        shouldProcess(
                            input,
                            tpnInfoCollector
                        )
                    },
                    { input -> input.file },
                    { ctClass,
                        infoCollectorList -> infoCollectorList.filter { it.accept(ctClass.name) }
                        .forEach {
                            // Each template string is compiled by CtMethod.make against ctClass,
                            // for every collector whose accept matches the class name. A template
                            // that does not compile throws CannotCompileException.
                            it.templateJavaCodes.forEach { code ->
                                ctClass.addMethod(CtMethod.make(code, ctClass))
                            }
                        }
                    },
                    { input ->
                        destDir.deleteRecursively()

                        // The write callback copies the input jar to its JAR-format location and
                        // returns that path to processInput.
                        input.file.copyTo(destJar, overwrite = true)

                        destJar.absolutePath
                    }
                )
            }
        }

        // Runs after both parallel loops have completed. The controlling class goes to an output
        // directory named "generated", with CLASSES content and PROJECT scope, so it is packaged
        // with the other classes.
        injectionCommonProcess.generateControllingClass(classPool, { controllingCtClass, _ -> controllingCtClass.writeFile(transformInvocation.outputProvider.getContentLocation(
            "generated", setOf(QualifiedContent.DefaultContentType.CLASSES),
            mutableSetOf(QualifiedContent.Scope.PROJECT), Format.DIRECTORY
        ).absolutePath)})

        injectionCommonProcess.checkInjectionFinalStatus()
    }

    /**
     * Names this transform in the Android Gradle build, which uses the name when labelling the
     * transform task.
     */
    override fun getName(): String {
        return "FairBidTransformer"
    }
}
