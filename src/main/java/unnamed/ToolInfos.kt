package unnamed

import org.apache.commons.compress.archivers.tar.TarArchiveEntry

/** BusyboxInstaller's name for the bundled-tool value type, which the first commit holds in Java. */
typealias ToolInfo = ToolInfo2

/**
 * Builds a ToolInfo with the installer's argument names: Kotlin takes no named arguments for a
 * Java constructor, and the installer's binaryName is the Java class's filename.
 */
fun toolInfo(
    name: String,
    displayName: String,
    icon: String,
    binaryName: String,
    description: String,
    assetPath: String,
    extractSubdir: String?,
    binaryWithinSubdir: String?
): ToolInfo = ToolInfo2(name, displayName, icon, binaryName, description, assetPath, extractSubdir, binaryWithinSubdir)

/** The launcher's file name in the tools dir. */
val ToolInfo2.binaryName: String get() = filename

/** The tar link flag as a number, e.g. 50 ('2') for a symbolic link. */
val TarArchiveEntry.type: Int get() = linkFlag.toInt()
