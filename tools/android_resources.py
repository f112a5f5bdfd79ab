#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources.

Usage: android_resources.py <build dir> <framework-res.apk>

1. Unpacks each AAR (copied to <build dir>/aars) and puts its classes.jar and libs/*.jar into
   <build dir>/classes, so Kotlin and javac compile against them and tests run with them.
2. Stages each AAR's res/ with the rewrites that Debian's aapt (v1, API 29) needs.
3. Merges the libraries' manifest entries into the app's manifest (<build dir>/AndroidManifest.xml,
   also read by Robolectric).
4. Runs aapt: the resource APK <build dir>/resources.ap_ and the libraries' R classes in
   <build dir>/generated-sources/r. The app's own R is the checked-in R.java, pinned through
   res/values/public.xml, so aapt's R for the app package is dropped.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_PACKAGE = "de.melnonex.nexuscp.cloud"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
A = "{%s}" % ANDROID_NS
# Library resources in aapt's overlay order: the first match wins, dependents first.
OVERLAY = ("work-runtime-ktx work-runtime swiperefreshlayout security-crypto room-ktx room-runtime "
           "sqlite-framework sqlite lifecycle-service fragment-ktx lifecycle-livedata-core-ktx activity-ktx "
           "savedstate-ktx lifecycle-viewmodel-ktx lifecycle-runtime-ktx material viewpager2 transition "
           "recyclerview customview-poolingcontainer dynamicanimation legacy-support-core-utils print "
           "localbroadcastmanager documentfile coordinatorlayout constraintlayout cardview appcompat fragment "
           "viewpager loader lifecycle-livedata emoji2-views-helper emoji2 lifecycle-process drawerlayout "
           "customview cursoradapter appcompat-resources vectordrawable-animated interpolator vectordrawable "
           "activity lifecycle-viewmodel-savedstate savedstate lifecycle-livedata-core core-ktx "
           "lifecycle-viewmodel core versionedparcelable lifecycle-runtime profileinstaller startup-runtime "
           "tracing core-runtime annotation-experimental").split()


def artifact(aar):
    return re.sub(r"-\d[\w.\-]*$", "", os.path.basename(aar)[:-4])


def unpack(build, aars):
    classes = os.path.join(build, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = {}
    for aar in aars:
        dest = os.path.join(build, "aar", artifact(aar))
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    # META-INF/*.kotlin_module stays: Kotlin needs it for top-level functions.
                    for n in z.namelist():
                        if not n.endswith("/") and not n.startswith("META-INF/versions/"):
                            z.extract(n, classes)
        libs[artifact(aar)] = dest
    return libs


def expand_macros(res_dir):
    """material's <macro name="m3_x">@color/y</macro> entries, expanded where used and removed."""
    macros = {}
    files = glob.glob(os.path.join(res_dir, "*", "*.xml"))
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for f in files:
        text = open(f, encoding="utf-8").read()
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        for _ in range(3):  # macros may name macros
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        open(f, "w", encoding="utf-8").write(text)


def stage_res(src, dest, name):
    for folder in sorted(os.listdir(src)):
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) > 29:
            continue  # newer than the framework aapt links against (system colours, lStar)
        shutil.copytree(os.path.join(src, folder), os.path.join(dest, folder))
    expand_macros(dest)
    for folder in os.listdir(dest):
        path = os.path.join(dest, folder)
        for f in glob.glob(os.path.join(path, "*.xml")):
            text = open(f, encoding="utf-8").read()
            orig = text
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>',
                              r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
                if name == "constraintlayout":
                    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            if text != orig:
                open(f, "w", encoding="utf-8").write(text)


def merge_manifest(build, libs):
    ET.register_namespace("android", ANDROID_NS)
    ET.register_namespace("tools", "http://schemas.android.com/tools")
    tree = ET.parse(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    app = root.find("application")
    have = {(e.tag, e.get(A + "name")) for e in list(root) + list(app)}
    for name in OVERLAY:
        if name not in libs:
            continue
        text = open(os.path.join(libs[name], "AndroidManifest.xml"), encoding="utf-8").read()
        lib = ET.fromstring(text.replace("${applicationId}", APP_PACKAGE))
        for e in lib:
            if e.tag in ("uses-permission", "permission") and (e.tag, e.get(A + "name")) not in have:
                root.insert(list(root).index(app), e)
                have.add((e.tag, e.get(A + "name")))
        lib_app = lib.find("application")
        for e in (lib_app if lib_app is not None else []):
            key = (e.tag, e.get(A + "name"))
            if key in have:
                # Same component from several libraries (androidx.startup's provider): merge meta-data.
                target = next(x for x in app if (x.tag, x.get(A + "name")) == key)
                names = {m.get(A + "name") for m in target}
                for m in e:
                    if m.get(A + "name") not in names:
                        target.append(m)
            else:
                app.append(e)
                have.add(key)
    out = os.path.join(build, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out


def main():
    build, framework = sys.argv[1], sys.argv[2]
    aars = sorted(glob.glob(os.path.join(build, "aars", "*.aar")))
    libs = unpack(build, aars)
    staged = os.path.join(build, "aar-res")
    shutil.rmtree(staged, ignore_errors=True)
    res_dirs, packages = [], []
    for name in OVERLAY:
        if name not in libs:
            continue
        lib = libs[name]
        if os.path.isdir(os.path.join(lib, "res")):
            dest = os.path.join(staged, name)
            stage_res(os.path.join(lib, "res"), dest, name)
            res_dirs.append(dest)
        rtxt = os.path.join(lib, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package")
            packages.append(pkg)
    manifest = merge_manifest(build, libs)
    gen = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-J", gen, "--extra-packages", ":".join(packages), "-F", os.path.join(build, "resources.ap_")]
    subprocess.run(cmd, check=True)
    # The app's R is the checked-in R.java with its fixed ids.
    shutil.rmtree(os.path.join(gen, *APP_PACKAGE.split(".")))


if __name__ == "__main__":
    main()
