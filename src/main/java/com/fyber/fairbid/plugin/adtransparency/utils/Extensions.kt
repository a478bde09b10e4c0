/*
 * Provides helpers for jar files and Javassist: building injectable source snippets, matching jars
 * to mediation networks, rewriting jar contents, listing classes and tagging methods. Both jar
 * rewriters move the jar to a temporary path and then stream its entries back into the original
 * path, skipping some of them; addClasses also appends new class files. markSnooped and
 * wasAlreadyVisited work as a pair, so a method that carries the marker annotation can be
 * recognised on a later pass.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork
import java.io.File
import java.io.FileInputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javassist.CtBehavior
import javassist.CtClass
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.annotation.Annotation

/**
 * The optional wrapper catches any Throwable the snippet raises and traces it only when the Logger
 * is enabled, rather than letting it propagate.
 */
fun String.toJavassist(surroundWithTryCatch: Boolean = true): String {
    val text = if (surroundWithTryCatch) {
        """try {
            |    $this
            |} catch (Throwable t) {
            |    if (com.fyber.fairbid.internal.Logger.isEnabled()) {
            |        com.fyber.fairbid.internal.Logger.trace("Error in injected code", t);
            |    }
            |}""".trimMargin()
    } else this
    // The replacement runs after wrapping, so it applies to the whole text; for example,
    // "@1.run()" becomes "$1.run()", which is Javassist's notation for the first parameter.
    return text
        .replace("@", "$")
}

/**
 * A file matches when its name contains name-version or group:name:version, or when the entry is
 * com.fyber:fairbid-sdk and the name matches something like fairbid-sdk-release.jar.
 */
fun File.shouldProcess(tpnInfoList: List<TpnInfoCollector.TpnInfo>): Boolean {
    // empty dependencies, no need to process
    if (tpnInfoList.isEmpty()) {
        return false
    }

    return tpnInfoList.any {
        name.contains("${it.name}-${it.version}") || name.contains("${it.group}:${it.name}:${it.version}") || (name.matches(".*${it.name}-release.*\\.jar".toRegex()) && it.name == "fairbid-sdk" && it.group == "com.fyber")
    }
}

/**
 * Returns the key of the first map entry, in iteration order, that has a TpnInfo matching by the
 * shouldProcess rules, or null if there is none.
 */
fun File.getMediationNetwork(infoCollector: TpnInfoCollector): MediationNetwork? {
    return infoCollector.tpnInfoMap
        .entries
        .find { entry ->
            entry.value.any {
                name.contains("${it.name}-${it.version}") || name.contains("${it.group}:${it.name}:${it.version}") || (name.matches(".*${it.name}-release.*\\.jar".toRegex()) && it.name == "fairbid-sdk" && it.group == "com.fyber")
            }
        }?.key
}


fun CtClass.toJarPath(): String = "${name.replace('.', '/')}.class"
fun CtClass.asClassFileName(): String = "${name.replace('/', '.')}.class"

fun File.removeFiles(files: Collection<String>): File {
    // createTempFile reserves a unique path, and deleting the file at once frees that path for the
    // rename below.
    val temporaryOutput = File.createTempFile(name, null).apply {
        mkdirs()
        delete()
    }
    // If the rename fails, the jar is copied instead, and outputStream below then truncates the
    // original, so entries are read only from the temporary copy.
    if (!this.renameTo(temporaryOutput)) {
        runCatching { this.copyTo(temporaryOutput) }
            .onFailure { throw RuntimeException("Could not rename the file $absolutePath to ${temporaryOutput.absolutePath}", it) }
    }
    val buffer = ByteArray(1024)
    val zin = ZipInputStream(temporaryOutput.inputStream())
    val out = ZipOutputStream(this.outputStream())
    var entry = zin.nextEntry
    while (entry != null) {
        if (!entry.isDirectory) {
            val name = entry.name
            // Entries are compared by their full jar path, such as com/a/B.class, and directory
            // entries are never written back.
            if (!files.contains(name)) {
                out.putNextEntry(ZipEntry(name))
                // Transfer bytes from the ZIP file to the output file
                var len: Int
                while (zin.read(buffer).also { len = it } > 0) {
                    out.write(buffer, 0, len)
                }
            }
        }

        entry = zin.nextEntry
    }
    // Close the streams
    zin.close()
    out.close()
    temporaryOutput.delete()
    return this
}

/**
 * Existing entries whose path equals a class's toJarPath are dropped before the classes are
 * written again, so a changed class replaces its old entry instead of duplicating its name.
 */
fun File.addClasses(files: Collection<CtClass>): File {
    val temporaryOutput = File.createTempFile(name, null).apply {
        mkdirs()
        delete()
    }
    if (!this.renameTo(temporaryOutput)) {
        runCatching { this.copyTo(temporaryOutput) }
            .onFailure { throw RuntimeException("Could not rename the file $absolutePath to ${temporaryOutput.absolutePath}", it) }
    }
    val buffer = ByteArray(1024)
    val zin = ZipInputStream(temporaryOutput.inputStream())
    val out = ZipOutputStream(this.outputStream())
    var entry = zin.nextEntry
    val classesPaths = files.map(CtClass::toJarPath)
    while (entry != null) {
        if (!entry.isDirectory) {
            val name = entry.name
            if (!classesPaths.contains(name)) {
                out.putNextEntry(ZipEntry(name))
                // Transfer bytes from the ZIP file to the output file
                var len: Int
                while (zin.read(buffer).also { len = it } > 0) {
                    out.write(buffer, 0, len)
                }
            }
        }
        entry = zin.nextEntry
    }

    // Here delete runs before mkdirs, so the path becomes a directory that writeFile fills with
    // package subfolders.
    val destination = File.createTempFile(name, null).apply {
        delete()
        mkdirs()
    }
    files.forEach { it.writeFile(destination.absolutePath) }

    val filesToAdd = mutableListOf<File>()
    listFilesForFolder(destination, filesToAdd)
    filesToAdd.asSequence()
        .filterNot(File::isDirectory)
        .forEach {
            val fi = FileInputStream(it)
            // For example, /tmp/x1/com/a/B.class under /tmp/x1 becomes com/a/B.class, with forward
            // slashes.
            val newPath = it.absolutePath.substring(destination.absolutePath.length + 1).replace(File.separatorChar, '/')
            out.putNextEntry(ZipEntry(newPath))
            // Transfer bytes from the file to the ZIP file
            var len: Int
            while (fi.read(buffer).also { len = it } > 0) {
                out.write(buffer, 0, len)
            }
            // Complete the entry
            fi.close()
        }
    // Complete the ZIP file
    zin.close()
    out.close()
    destination.delete()
    temporaryOutput.delete()
    return this
}

/**
 * Only the separators change, so com/a/B.class is listed as com.a.B.class, the same form that
 * asClassFileName produces.
 */
fun File.getListOfClasses(): List<String> {
    val classes = mutableListOf<String>()
    val zin = ZipInputStream(this.inputStream())
    var entry = zin.nextEntry
    while (entry != null) {
        if (!entry.isDirectory && entry.name.endsWith(".class")) {
            classes.add(entry.name.replace('/', '.'))
        }

        entry = zin.nextEntry
    }

    zin.close()
    return classes
}

/**
 * Walks the tree depth-first, appends regular files to the caller's list and returns that same
 * list; listFiles gives null for a non-directory, so nothing is added then.
 */
fun listFilesForFolder(folder: File, files: MutableList<File>): List<File> {
    folder.listFiles()?.forEach { file ->
        when {
            file.isDirectory -> listFilesForFolder(file, files = files)
            file.isFile -> files.add(file)
        }
    }
    return files
}

private const val SNOOPED_ANNOTATION = "com.fyber.fairbid.adtransparency.SnoopysBeenHere"

fun CtBehavior.wasAlreadyVisited() = hasAnnotation(SNOOPED_ANNOTATION)

/**
 * Adds the marker to the method's runtime-visible annotations attribute, creating that attribute
 * when it is absent.
 */
fun CtBehavior.markSnooped() {
    val constantPool = methodInfo.constPool
    val annotation = Annotation(SNOOPED_ANNOTATION, constantPool)
    val annotationsAttribute =
        methodInfo.getAttribute(AnnotationsAttribute.visibleTag) as? AnnotationsAttribute
    if (annotationsAttribute != null) {
        annotationsAttribute.addAnnotation(annotation)
    } else {
        val newAnnotationsAttribute = AnnotationsAttribute(
            constantPool,
            AnnotationsAttribute.visibleTag
        ).apply {
            addAnnotation(annotation)
        }
        methodInfo.addAttribute(newAnnotationsAttribute)
    }
}

/**
 * flush makes sure the whole trace, causes included, reaches the StringWriter before it is read.
 */
fun Throwable.stackTraceToString(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    pw.flush()
    return sw.toString()
}
