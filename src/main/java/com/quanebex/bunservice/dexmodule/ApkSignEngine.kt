/*
 * Signs an APK with apksig using one RSA key that is created on first use and kept in a PKCS12
 * store under the app's files directory. execute resolves the input and output files and gets the
 * key and certificate from obtainSigner. It then configures ApkSigner with the requested schemes
 * and minimum SDK and signs. Signing in place goes through a temporary sibling file, and every
 * exception, including key loading, becomes an error result.
 */
package com.quanebex.bunservice.dexmodule

import com.android.apksig.ApkSigner
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.Certificate
import java.util.Date
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * 工具：对 APK 做 v1+v2+v3 签名
 *
 * 从应用内置密钥库加载/自动生成签名密钥，对传入 APK 做完整签名。
 * 配合 apk_rebuild 工具使用：改包后需重新签名才能安装。
 */
class ApkSignEngine : ToolEngine {
    override val heavy = true

    /**
     * The JSON Schema marks nothing as required, because path and filePath are alternatives that
     * execute checks at run time.
     */
    override val tool = McpTool(
        "apk_sign",
        "【APK 签名】用内置自动生成的密钥给 APK 做 v1/v2/v3 签名。配合 apk_rebuild 使用，回编后签名即可安装。",
        buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") { put("type", "string"); put("description", "待签名的 APK 文件路径") }
                putJsonObject("filePath") { put("type", "string"); put("description", "path 的别名") }
                putJsonObject("output") {
                    put("type", "string")
                    put("description", "输出签名后 APK 路径（可选，默认覆盖原文件）")
                }
                putJsonObject("minSdkVersion") { put("type", "integer"); put("description", "最小 SDK 版本（可选，默认 24）") }
                putJsonObject("v1Enabled") { put("type", "boolean"); put("description", "是否启用 v1 签名（默认 true）") }
                putJsonObject("v2Enabled") { put("type", "boolean"); put("description", "是否启用 v2 签名（默认 true）") }
                putJsonObject("v3Enabled") { put("type", "boolean"); put("description", "是否启用 v3 签名（默认 true）") }
            }
        }
    )

    /** 内置密钥别名 */
    private val KEY_ALIAS = "bunservice"
    private val KEY_PASS = "bunservice123"

    /**
     * After the first call this returns the stored key every time, so every APK this tool signs
     * carries the same certificate. If the store lacks the alias or holds another entry type, the
     * casts throw and execute reports the error.
     */
    private fun obtainSigner(): Pair<java.security.PrivateKey, java.security.cert.X509Certificate> {
        val keyDir = File(BunApp.getInstance().filesDir, "keystore").apply { mkdirs() }
        val ks = KeyStore.getInstance("PKCS12")
        val keyFile = File(keyDir, "bunservice-sign.jks")

        if (keyFile.exists()) {
            keyFile.inputStream().use { ks.load(it, KEY_PASS.toCharArray()) }
            val key = ks.getKey(KEY_ALIAS, KEY_PASS.toCharArray()) as java.security.PrivateKey
            val cert = ks.getCertificate(KEY_ALIAS) as java.security.cert.X509Certificate
            return key to cert
        }

        // 自动生成密钥对和自签名证书
        val kpg = KeyPairGenerator.getInstance("RSA")
        kpg.initialize(2048)
        val keyPair = kpg.generateKeyPair()

        val now = System.currentTimeMillis()
        // Validity starts one day (86400000 ms) in the past, so a clock running slightly behind
        // still accepts it. It ends about 30 years ahead: 86400000 × 365 × 30 ms, computed in
        // Long.
        val notBefore = Date(now - 86400000L)
        val notAfter = Date(now + 86400000L * 365 * 30)
        val subject = org.bouncycastle.asn1.x500.X500Name("CN=BunService, O=BunService, C=CN")
        // The certificate is self-signed because the subject is also the issuer, and the creation
        // time in milliseconds serves as the serial number.
        val certBuilder = org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(
            subject, BigInteger.valueOf(now), notBefore, notAfter, subject, keyPair.public
        )
        val signer = org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)
        val cert = org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(certBuilder.build(signer))

        // Loading with null initialises an empty in-memory store, which setKeyEntry requires.
        ks.load(null, null)
        ks.setKeyEntry(KEY_ALIAS, keyPair.private, KEY_PASS.toCharArray(), arrayOf<Certificate>(cert))
        // The file is written only after generation succeeds, so a failure before this point
        // leaves no store, and the next call generates a new key.
        keyFile.outputStream().use { ks.store(it, KEY_PASS.toCharArray()) }

        return keyPair.private to cert
    }

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        arguments ?: return errorResult("Missing arguments")
        // A blank path falls through to filePath. If both are absent, the empty string triggers
        // the missing-parameter error below.
        val srcPath = arguments["path"]?.jsonPrimitive?.content
            ?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content
            ?: ""
        if (srcPath.isBlank()) return errorResult("Missing required parameter: path")
        val src = File(srcPath)
        if (!src.isFile) return errorResult("File not found: $srcPath")

        return try {
            val out = arguments["output"]?.jsonPrimitive?.content?.let { File(it) } ?: src
            // The signer cannot write to the file it reads, so an in-place result goes through a temporary file.
            val target = if (out.canonicalFile == src.canonicalFile) {
                File(src.absoluteFile.parentFile, src.name + ".signing.tmp")
            } else out
            val (privateKey, cert) = obtainSigner()

            // The signer name becomes the base name of the v1 signature entries in META-INF, for
            // example CERT.SF.
            val signerConfig = ApkSigner.SignerConfig.Builder(
                "CERT", privateKey, listOf(cert)
            ).build()

            // Flags are parsed with toBoolean, so only a case-insensitive "true" enables a given
            // scheme, and "1" or "yes" disables it. A non-numeric minSdkVersion falls back to 24.
            val builder = ApkSigner.Builder(listOf(signerConfig))
                .setInputApk(src)
                .setOutputApk(target)
                .setV1SigningEnabled(arguments["v1Enabled"]?.jsonPrimitive?.content?.toBoolean() ?: true)
                .setV2SigningEnabled(arguments["v2Enabled"]?.jsonPrimitive?.content?.toBoolean() ?: true)
                .setV3SigningEnabled(arguments["v3Enabled"]?.jsonPrimitive?.content?.toBoolean() ?: true)
                .setMinSdkVersion(arguments["minSdkVersion"]?.jsonPrimitive?.content?.toIntOrNull() ?: 24)

            builder.build().sign()
            // target differs from out only in the in-place case. If renameTo fails, the bytes are
            // copied over out with overwrite on and the temporary file is deleted.
            if (target != out && !target.renameTo(out)) {
                target.copyTo(out, true)
                target.delete()
            }

            McpToolResult(listOf(McpContent("text",
                "签名完成！\n输入: ${src.absolutePath}\n输出: ${out.absolutePath}"
            )))
        } catch (e: Exception) {
            errorResult("apk_sign error: ${e.message}")
        }
    }

    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
