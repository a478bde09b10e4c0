/*
 * Applies the jar-matching rules to Gradle transform inputs, mostly by delegating to the File
 * extension functions.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import org.gradle.api.artifacts.DependencyResolveDetails

fun JarInput.getMediationNetwork(infoCollector: TpnInfoCollector): MediationNetwork? {
    val file = this.file ?: return null

    return infoCollector.tpnInfoMap.entries
        .find { entry ->
            entry.value.any {
                // Unlike the File version, the group:name:version test runs on the JarInput's own
                // name, not the file name, so an input named com.x:net:1.2 matches even if its
                // file is not named net-1.2.
                file.name.contains("${it.name}-${it.version}") || name.contains("${it.group}:${it.name}:${it.version}") || (file.name.matches(".*${it.name}-release.*\\.jar".toRegex()) && it.name == "fairbid-sdk" && it.group == "com.fyber")
            }
        }?.key
}

fun JarInput.shouldProcess(tpnInfoList: List<TpnInfoCollector.TpnInfo>): Boolean {
    // A JarInput without a file is never processed.
    return file?.shouldProcess(tpnInfoList) ?: false
}

fun DependencyResolveDetails.isFairBidMediation(): Boolean =
    TpnMappings.packageToTpn.any { it.first == "${requested.group}:${requested.name}" }

fun JarInput.getListOfClasses(): List<String> = this.file.getListOfClasses()
