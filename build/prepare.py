#!/usr/bin/env python3
"""Android build steps that plain Maven lacks, run at generate-sources (see pom.xml).

1. Unpacks every AAR that the dependency plugin listed: its classes.jar and libs/*.jar go into
   target/classes (test-only AARs into target/test-classes), its res/ into target/aars/.
2. Rewrites the parts of the libraries' resources that Debian's aapt v1 rejects (BUILD-NOTES.md).
3. Links src/main/res and the libraries' res with aapt: R.java for the app, a small R class for
   each library package, and target/resources.ap_ with the test_config.properties that
   Robolectric's binary resource mode reads.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
from xml.dom import minidom

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.example.skabomusicapp"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"


def read_list(name):
    path = os.path.join(TARGET, name)
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith(".class"):
                jar.extract(entry, dest)


def unpack_aar(path, classes_dest):
    name = os.path.splitext(os.path.basename(path))[0]
    out = os.path.join(TARGET, "aars", name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(path) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unpack_jar(aar.read(entry), classes_dest)
            elif entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt"):
                aar.extract(entry, out)
    return out


def library_package(aar_dir):
    manifest = open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def rewrite(path, fn):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = fn(text)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def fix_values(text):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    # ColorStateListItem_android_lStar must stay under that name: an app attr of format float.
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    # Android attributes re-declared with a format inside a declare-styleable.
    text = re.sub(r'<attr format="[^"]*" (name="android:[A-Za-z]+")', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[A-Za-z]+")\s+format="[^"]*"', r"\1", text)
    # A dimen holding a percentage.
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def fix_any(text):
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = re.sub(r"@android:color/system_[a-z0-9_]+", "#FF808080", text)
    text = text.replace('"@id/', '"@+id/')
    return text


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "values*", "*.xml")):
            text = open(path, encoding="utf-8").read()
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[name] = value.strip()
    return macros


def inline_macros(text, macros):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for _ in range(5):
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        if new == text:
            break
        text = new
    return text


def extract_inline_drawables(path, drawable_dir):
    """Moves each <aapt:attr> inline resource into its own drawable file."""
    text = open(path, encoding="utf-8").read()
    if "<aapt:attr" not in text:
        return
    doc = minidom.parseString(text.encode("utf-8"))
    base = os.path.splitext(os.path.basename(path))[0]
    count = 0
    for node in list(doc.getElementsByTagName("aapt:attr")):
        child = [c for c in node.childNodes if c.nodeType == c.ELEMENT_NODE][0]
        count += 1
        name = "%s__inline_%d" % (base, count)
        child.setAttribute("xmlns:android", ANDROID_NS)
        if "xmlns:app" in text:
            child.setAttribute("xmlns:app", "http://schemas.android.com/apk/res-auto")
        os.makedirs(drawable_dir, exist_ok=True)
        with open(os.path.join(drawable_dir, name + ".xml"), "w", encoding="utf-8") as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n' + child.toxml())
        node.parentNode.setAttribute(node.getAttribute("name"), "@drawable/" + name)
        node.parentNode.removeChild(node)
    for element in doc.getElementsByTagName("*"):
        if element.hasAttribute("xmlns:aapt"):
            element.removeAttribute("xmlns:aapt")
    with open(path, "w", encoding="utf-8") as f:
        f.write(doc.toxml())


def fix_library_res(res_dirs):
    macros = collect_macros(res_dirs)
    for res in res_dirs:
        for folder in glob.glob(os.path.join(res, "*")):
            for path in glob.glob(os.path.join(folder, "*.xml")):
                is_values = os.path.basename(folder).startswith("values")
                rewrite(path, lambda t: inline_macros(fix_any(fix_values(t) if is_values else t), macros))
                if not is_values:
                    extract_inline_drawables(path, os.path.join(res, "drawable"))


def library_r(package, r_txt, app_types):
    types = sorted({line.split()[1] for line in open(r_txt) if line.strip()})
    body = "".join("    public static class %s extends %s.R.%s {}\n" % (t, APP_PACKAGE, t)
                   for t in types if t in app_types)
    return "package %s;\n\npublic final class R {\n%s}\n" % (package, body)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    main_aars = read_list("aars-main.txt")
    test_aars = [p for p in read_list("aars-test.txt") if p not in main_aars]

    libraries = [unpack_aar(p, classes) for p in main_aars]
    for p in test_aars:
        unpack_aar(p, test_classes)
    res_dirs = [os.path.join(d, "res") for d in libraries if os.path.isdir(os.path.join(d, "res"))]
    fix_library_res(res_dirs)

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    ap = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-J", gen, "-F", ap, "--output-text-symbols", TARGET,
           "-S", os.path.join(BASE, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", os.path.join(BASE, "src", "main", "assets")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(1)

    # Library code reads its own R class: each extends the app's R so the ids match the table.
    app_r = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    rewrite(app_r, lambda t: t.replace("public static final class", "public static class"))
    app_types = set(re.findall(r"public static class (\w+)", open(app_r).read()))
    for d in libraries:
        r_txt = os.path.join(d, "R.txt")
        package = library_package(d)
        if package == APP_PACKAGE or not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        out = os.path.join(gen, *package.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w") as f:
            f.write(library_r(package, r_txt, app_types))

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (manifest, ap, os.path.join(BASE, "src", "main", "assets"),
                                                 APP_PACKAGE))


if __name__ == "__main__":
    main()
