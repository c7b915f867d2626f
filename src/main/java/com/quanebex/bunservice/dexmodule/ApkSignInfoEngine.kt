/*
 * Reports an APK's signing state as plain text. apksig verifies the file, then the scheme flags
 * and each signer certificate's subject, issuer, serial, validity and MD5, SHA-1 and SHA-256
 * fingerprints are appended to one StringBuilder. Input handling matches apk_sign: path, then
 * filePath, then an existence check, and any exception becomes an error result.
 */
package com.quanebex.bunservice.dexmodule

import com.android.apksig.ApkVerifier
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import java.security.MessageDigest
import java.security.cert.X509Certificate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * 工具：查看 APK 签名证书与签名方案
 *
 * 解析 APK 的签名信息（v1/v2/v3/v4）、签名者证书（主体/颁发者/有效期/序列号）、
 * MD5/SHA1/SHA256 证书指纹。用于校验签名真伪、拿原包指纹比对是否被二次打包。
 */
class ApkSignInfoEngine : ToolEngine {
    override val heavy = false

    override val tool = McpTool(
        "apk_sign_info",
        "【APK 签名证书查看】读 APK 的签名方案（v1/v2/v3/v4）、签名者证书（主体 CN/O、颁发者、序列号、有效期）、" +
        "证书指纹（MD5/SHA1/SHA256）。用于校验签名真伪、拿原包指纹比对是否被二次打包。",
        buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") { put("type", "string"); put("description", "APK 文件绝对路径") }
                putJsonObject("filePath") { put("type", "string"); put("description", "path 的别名") }
            }
        }
    )

    /**
     * Hashes the DER-encoded certificate and prints each byte as two uppercase hex digits joined
     * by colons. %02X formats a Byte as unsigned, so the bytes 0x0A and -1 give "0A:FF".
     */
    private fun fingerprint(cert: X509Certificate, algo: String): String {
        val md = MessageDigest.getInstance(algo)
        val digest = md.digest(cert.encoded)
        return digest.joinToString(":") { "%02X".format(it) }
    }

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        arguments ?: return errorResult("Missing arguments")
        // A blank path falls back to filePath. If both are missing, the empty string is rejected
        // on the next check.
        val path = arguments["path"]?.jsonPrimitive?.content
            ?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content
            ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")
        val apk = File(path)
        if (!apk.isFile) return errorResult("File not found: $path")

        return try {
            // verify reports a bad or absent signature through the result flags, while a malformed
            // file or a read error throws and reaches the catch below.
            val result = ApkVerifier.Builder(apk).build().verify()
            val sb = StringBuilder()
            sb.appendLine("=== APK 签名信息 ===")
            sb.appendLine("文件: ${apk.name}")
            sb.appendLine("验证通过: ${result.isVerified}")
            sb.appendLine()
            sb.appendLine("签名方案:")
            sb.appendLine("  v1 (JAR): ${result.isVerifiedUsingV1Scheme}")
            sb.appendLine("  v2 (APK): ${result.isVerifiedUsingV2Scheme}")
            sb.appendLine("  v3 (APK): ${result.isVerifiedUsingV3Scheme}")
            sb.appendLine("  v4 (APK): ${result.isVerifiedUsingV4Scheme}")
            sb.appendLine()

            // The list can be empty when no signer was verified, and the branch below prints a
            // note for that case instead of printing nothing.
            val certs = result.signerCertificates
            if (certs.isEmpty()) {
                sb.appendLine("（无签名证书）")
            } else {
                // Signers are numbered from 1, and each certificate is hashed once for each
                // algorithm name that MessageDigest accepts.
                certs.forEachIndexed { idx, cert ->
                    sb.appendLine("签名者 ${idx + 1}:")
                    sb.appendLine("  主体: ${cert.subjectX500Principal}")
                    sb.appendLine("  颁发者: ${cert.issuerX500Principal}")
                    sb.appendLine("  序列号: ${cert.serialNumber}")
                    // The dates print through Date.toString in the default time zone, and the
                    // serial prints in decimal.
                    sb.appendLine("  有效期: ${cert.notBefore} ~ ${cert.notAfter}")
                    sb.appendLine("  MD5: ${fingerprint(cert, "MD5")}")
                    sb.appendLine("  SHA1: ${fingerprint(cert, "SHA-1")}")
                    sb.appendLine("  SHA256: ${fingerprint(cert, "SHA-256")}")
                }
            }

            McpToolResult(listOf(McpContent("text", sb.toString())))
        } catch (e: Exception) {
            errorResult("apk_sign_info error: ${e.message}")
        }
    }

    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
