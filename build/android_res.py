#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for, run by maven-antrun in generate-sources.

1. Unzips each AAR that maven-dependency-plugin copied to target/aars, and its classes.jar and
   libs/*.jar into target/classes, so the libraries' classes are on the compile and test class path.
2. Compiles the libraries' resources and src/main/res with Debian's aapt2 and links them against
   Debian's framework-res.apk (API 29) into target/app-res.apk, writing R.java for the app and for
   every library package to target/generated-sources/r. Names the libraries take from a newer
   framework are given by a small "android" package, each pinned to its id in android-all.
3. Copies the manifest to target/AndroidManifest.xml for Robolectric.

Usage: android_res.py <android-all.jar>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Framework resources newer than API 29 that core and material name.
NEWER_FRAMEWORK = {
    "attr": ["lStar"],
    "color": ["system_%s_%d" % (palette, n) for palette in ("accent1", "accent2", "accent3", "neutral1", "neutral2")
              for n in (0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000)],
}
# androidx/cardview/R.java is kept by hand in src/main/java.
HAND_WRITTEN_R = {"androidx.cardview"}

TARGET = "target"
WORK = os.path.join(TARGET, "aapt")


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_libraries():
    """Returns (package, res dir or None, has R.txt) for each AAR."""
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out = os.path.join(WORK, "aar", os.path.basename(aar)[:-4])
        os.makedirs(out)
        run("unzip", "-q", "-o", aar, "-d", out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                run("unzip", "-q", "-o", jar, "-d", os.path.join(TARGET, "classes"))
        with open(os.path.join(out, "AndroidManifest.xml")) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        r_txt = os.path.join(out, "R.txt")
        res = os.path.join(out, "res")
        libraries.append((package, res if os.path.isdir(res) else None,
                          os.path.exists(r_txt) and os.path.getsize(r_txt) > 0))
    return libraries


def inline_macros(res):
    """This aapt2 knows no <macro>: put each macro's text where @macro/name stands."""
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        found = re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)
        if found:
            macros.update(found)
            with open(path, "w", encoding="utf-8") as f:
                f.write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text))
    if not macros:
        return

    def value(name):
        text = macros[name]
        return re.sub(r"@macro/(\w+)", lambda m: value(m.group(1)), text)

    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if "@macro/" in text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(re.sub(r"@macro/(\w+)", lambda m: value(m.group(1)), text))


def framework_ids(android_all):
    """Reads the ids of NEWER_FRAMEWORK from android-all's android.R."""
    ids = {}
    for type_name, names in NEWER_FRAMEWORK.items():
        out = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$" + type_name],
                             check=True, capture_output=True, text=True).stdout
        for name in names:
            ids[(type_name, name)] = int(re.search(r"int %s = (-?\d+);" % name, out).group(1))
    return ids


def newer_framework_stub(android_all):
    stub = os.path.join(WORK, "android-stub")
    os.makedirs(os.path.join(stub, "res", "values"))
    with open(os.path.join(stub, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    lines = []
    for (type_name, name), res_id in sorted(framework_ids(android_all).items()):
        lines.append('<attr name="%s"/>' % name if type_name == "attr" else '<color name="%s">#000000</color>' % name)
        lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (type_name, name, res_id))
    with open(os.path.join(stub, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
    run("aapt2", "compile", "--dir", os.path.join(stub, "res"), "-o", os.path.join(stub, "res.zip"))
    run("aapt2", "link", "-x", "-I", FRAMEWORK, "--manifest", os.path.join(stub, "AndroidManifest.xml"),
        "-o", os.path.join(stub, "android.apk"), os.path.join(stub, "res.zip"))
    return os.path.join(stub, "android.apk")


def main():
    android_all = sys.argv[1]
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(os.path.join(WORK, "flat"))
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    java_out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(java_out, ignore_errors=True)
    os.makedirs(java_out)

    libraries = unpack_libraries()
    overlays = []
    for i, (package, res, _) in enumerate(libraries):
        if res and os.listdir(res):
            inline_macros(res)
            flat = os.path.join(WORK, "flat", "%02d-%s.zip" % (i, package))
            run("aapt2", "compile", "--dir", res, "-o", flat)
            overlays += ["-R", flat]
    app_flat = os.path.join(WORK, "flat", "app.zip")
    run("aapt2", "compile", "--dir", "src/main/res", "-o", app_flat)
    extra = sorted({p for p, _, has_r in libraries if has_r} - HAND_WRITTEN_R)
    run("aapt2", "link", "-I", FRAMEWORK, "-I", newer_framework_stub(android_all),
        "--manifest", "src/main/AndroidManifest.xml", "--auto-add-overlay",
        "--extra-packages", ":".join(extra), "--java", java_out,
        "-o", os.path.join(TARGET, "app-res.apk"), *overlays, "-R", app_flat)
    shutil.copy("src/main/AndroidManifest.xml", os.path.join(TARGET, "AndroidManifest.xml"))


if __name__ == "__main__":
    main()
