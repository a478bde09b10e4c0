package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javassist.CtClass
import org.gradle.api.artifacts.DependencyResolveDetails

/**
 * Returns null when the input has no file; otherwise the key of the first map entry with a
 * matching dependency.
 */
fun JarInput.getMediationNetwork(infoCollector: TpnInfoCollector): MediationNetwork? {
    val file = this.file ?: return null

    return infoCollector.tpnInfoMap.entries
        .find { entry ->
            entry.value.any {
                // A dependency matches by "name-version" in the file name, by "group:name:version"
                // in the input name, or, for com.fyber:fairbid-sdk only, by a
                // "fairbid-sdk-release...jar" file name.
                file.name.contains("${it.name}-${it.version}") || name.contains("${it.group}:${it.name}:${it.version}") || (file.name.matches(".*${it.name}-release.*\\.jar".toRegex()) && it.name == "fairbid-sdk" && it.group == "com.fyber")
            }
        }?.key
}

fun JarInput.shouldProcess(tpnInfoList: List<TpnInfoCollector.TpnInfo>): Boolean {
    // An input without a file is never processed.
    return file?.shouldProcess(tpnInfoList) ?: false
}

/**
 * Compares only "group:name"; the requested version is ignored.
 */
fun DependencyResolveDetails.isFairBidMediation(): Boolean =
    TpnMappings.packageToTpn.any { it.first == "${requested.group}:${requested.name}" }

fun CtClass.toJarPath(): String = "${name.replace('.', '/')}.class"
fun CtClass.asClassFileName() = "${name.replace('/', '.')}.class"

fun File.removeFiles(files: Collection<String>): File {
    // The temp file is created only to reserve a unique path, then deleted so the rename below can
    // move the jar there.
    val temporaryOutput = File.createTempFile(name, null).apply {
        mkdirs()
        delete()
    }
    // If the rename fails, a copy keeps the original readable from the temp path; the jar itself
    // is then overwritten below.
    if (!this.renameTo(temporaryOutput)) {
        runCatching { this.copyTo(temporaryOutput) }
            .onFailure { throw RuntimeException("Could not rename the file $absolutePath to ${temporaryOutput.absolutePath}", it) }
    }
    val buffer = ByteArray(1024)
    val zin = ZipInputStream(temporaryOutput.inputStream())
    val out = ZipOutputStream(this.outputStream())
    var entry = zin.nextEntry
    while (entry != null) {
        // Directory entries are dropped, and new entries carry only the name, not the original
        // entry's metadata.
        if (!entry.isDirectory) {
            val name = entry.name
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

fun JarInput.getListOfClasses(): List<String> = this.file.getListOfClasses()
