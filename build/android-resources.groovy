// Runs in Maven's initialize phase (gmavenplus). Maven resolves AARs but leaves them off every class path:
// this puts each AAR's classes.jar in its place, then makes R and the resource APK with Debian's aapt from the
// app's res/ and the AARs' res/, and writes the file that tells Robolectric where they are.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, "aar")
def jarHandler = new DefaultArtifactHandler("aar")
jarHandler.setExtension("jar")
jarHandler.setLanguage("java")
jarHandler.setAddedToClasspath(true)

def resDirs = []
def packages = new LinkedHashSet<String>()
project.artifacts.findAll { it.type == "aar" }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, ".done").exists()) {
        dir.mkdirs()
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.isDirectory()) return
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zip.getInputStream(e) }
        }
        zip.close()
        def classes = new File(dir, "classes.jar")
        if (!classes.exists()) {
            new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
        }
        // aapt v1 against the API-29 framework refuses two things of aapt2-era values files.
        def resFiles = new File(dir, "res")
        if (resFiles.isDirectory()) resFiles.eachFileRecurse { f ->
            if (!f.name.endsWith(".xml")) return
            def text = f.getText("UTF-8")
            def fixed = text.replaceAll(/<attr name="android:lStar"\s*\/>/, "")
                    .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
            if (fixed != text) f.setText(fixed, "UTF-8")
        }
        new File(dir, ".done").text = "ok"
    }
    a.file = new File(dir, "classes.jar")
    a.artifactHandler = jarHandler
    def res = new File(dir, "res")
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        def manifest = new File(dir, "AndroidManifest.xml")
        def m = (manifest.getText("UTF-8") =~ /package="([^"]+)"/)
        if (m.find()) packages << m.group(1)
    }
}

def base = project.basedir
def manifest = new File(base, "src/main/AndroidManifest.xml")
def genDir = new File(target, "generated-sources/r")
def resApk = new File(target, "resources.ap_")
if (manifest.exists()) {
    genDir.mkdirs()
    // jadx_decompile: pack the runner jar (jadx inside) and the stand-ins for the JRE archive and launcher
    def jadxAssets = new File(target, "generated-assets")
    def jadxWanted = ["io.github.skylot:jadx-core", "io.github.skylot:jadx-input-api", "io.github.skylot:jadx-dex-input",
                      "com.google.code.gson:gson", "org.slf4j:slf4j-api", "com.android.tools.smali:smali-baksmali",
                      "com.android.tools.smali:smali-dexlib2", "com.android.tools.smali:smali-util",
                      "com.google.guava:guava", "com.google.guava:failureaccess"]
    def jarByKey = project.artifacts.collectEntries { [("${it.groupId}:${it.artifactId}".toString()): it.file] }
    def jadxMissing = jadxWanted.findAll { !jarByKey.containsKey(it) }
    if (!jadxMissing.isEmpty()) throw new RuntimeException("jadx runtime jars not resolved: " + jadxMissing)
    def pack = [new File(System.getProperty("java.home"), "bin/java").path, "-cp", jarByKey["org.tukaani:xz"].path,
                new File(base, "src/jadx-runtime/PackJadxAssets.java").path, base.path, jadxAssets.path,
                new File(target, "jadx-runtime").path] + jadxWanted.collect { jarByKey[it].path }
    def packProc = new ProcessBuilder(pack).redirectErrorStream(true).start()
    def packOut = packProc.inputStream.text
    if (packProc.waitFor() != 0) throw new RuntimeException("PackJadxAssets failed:\n" + packOut)
    def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.path, "-A", jadxAssets.path]
    def appRes = new File(base, "src/main/res")
    if (appRes.isDirectory()) cmd += ["-S", appRes.path]
    resDirs.each { cmd += ["-S", it.path] }
    cmd += ["-I", project.properties["framework.res"], "-J", genDir.path, "-F", resApk.path]
    if (!packages.isEmpty()) cmd += ["--extra-packages", packages.join(":")]
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def output = proc.inputStream.text
    if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + output)
    // The attribute dropped above still has its index under the name that androidx.core reads.
    genDir.eachFileRecurse { f ->
        if (f.name != "R.java") return
        def text = f.getText("UTF-8")
        def m = (text =~ /public static final int ColorStateListItem_lStar\s*=\s*(\d+);/)
        if (m.find() && !text.contains("ColorStateListItem_android_lStar")) {
            f.setText(text.replace(m.group(0),
                    m.group(0) + "\n        public static final int ColorStateListItem_android_lStar = " + m.group(1) + ";"), "UTF-8")
        }
    }
    def cfg = new File(target, "test-classes/com/android/tools/test_config.properties")
    cfg.parentFile.mkdirs()
    cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${resApk.path}\n" +
            "android_custom_package=com.velvolor.app\n"
}
