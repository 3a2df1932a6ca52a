#!/usr/bin/env python3
"""Runs in Maven's generate-sources: unpacks the AARs that maven-dependency-plugin copied to
target/aar, makes R.java and target/resources.ap_ with Debian's aapt from src/main/res and the
AARs' res, writes one R.java per AAR package with the app's ids, unpacks the AARs' classes into
target/classes and writes the test config that Robolectric reads."""
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
GEN = os.path.join(TARGET, "generated-sources/r")
CLASSES = os.path.join(TARGET, "classes")
APK = os.path.join(TARGET, "resources.ap_")


def unpack_aars():
    aars = []
    out = os.path.join(TARGET, "aar-unpacked")
    shutil.rmtree(out, ignore_errors=True)
    for name in sorted(os.listdir(os.path.join(TARGET, "aar"))):
        if not name.endswith(".aar"):
            continue
        folder = os.path.join(out, name[:-4])
        with zipfile.ZipFile(os.path.join(TARGET, "aar", name)) as z:
            z.extractall(folder)
        libs = os.path.join(folder, "libs")
        jars = [os.path.join(folder, "classes.jar")]
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")])
        aars.append(folder)
    return aars


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_r(folder, app_symbols):
    rtxt = os.path.join(folder, "R.txt")
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
        return
    with open(os.path.join(folder, "AndroidManifest.xml")) as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    groups = {}
    for (kind, name) in read_symbols(rtxt):
        if (kind, name) in app_symbols:
            groups.setdefault(kind, []).append((name, app_symbols[(kind, name)]))
    lines = ["package %s;" % package, "public final class R {"]
    for kind in sorted(groups):
        lines.append("  public static final class %s {" % kind)
        for name, (java_type, value) in sorted(groups[kind]):
            lines.append("    public static final %s %s = %s;" % (java_type, name, value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(GEN, package.replace(".", "/"))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    aars = unpack_aars()
    symbols_dir = os.path.join(TARGET, "r-symbols")
    os.makedirs(symbols_dir, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
               "-S", os.path.join(BASE, "src/main/res")]
    for folder in aars:
        if os.path.isdir(os.path.join(folder, "res")):
            command += ["-S", os.path.join(folder, "res")]
    command += ["-I", FRAMEWORK, "-J", GEN, "-F", APK, "--output-text-symbols", symbols_dir]
    subprocess.run(command, check=True)
    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    for folder in aars:
        library_r(folder, app_symbols)
    config = os.path.join(TARGET, "generated-test-resources/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.lanviza\n"
                % (APK, MANIFEST))


if __name__ == "__main__":
    main()
