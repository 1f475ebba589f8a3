#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Copies src/main/java minus the files left out of the build into target/java-src, unpacks the AARs that
maven-dependency-plugin copied (classes onto the class path, res/ for aapt), adapts AAR resources that
Debian's aapt v1 can't read, links the app's resources with aapt into an .apk plus R.java/R.txt, writes an
R class for each AAR from its R.txt with the app's ids, and writes Robolectric's test_config.properties.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

base, target, left_out = sys.argv[1], sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else ''
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.elrerex.app.privacygallery'


def copy_sources():
    src, dst = os.path.join(base, 'src/main/java'), os.path.join(target, 'java-src')
    skip = {p.strip() for p in left_out.split() if p.strip()}
    wanted = set()
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in skip or not f.endswith(('.java', '.kt')):
                continue
            wanted.add(rel)
            out = os.path.join(dst, rel)
            if not os.path.exists(out) or os.path.getmtime(out) != os.path.getmtime(os.path.join(src, rel)):
                os.makedirs(os.path.dirname(out), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), out)
    for root, _, files in os.walk(dst):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), dst)
            if rel not in wanted:
                os.remove(os.path.join(root, f))


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', out))


def fix_macros(text, macros):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def fix_values(text, fw_attrs):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        block = m.group(0)
        block = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:\w+")', r'<attr \1', block)
        block = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', block)
        return re.sub(r'\s*<attr name="android:(\w+)"[^>]*/>',
                      lambda a: a.group(0) if a.group(1) in fw_attrs else '', block)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def fix_layout(text):
    declared, out = set(), []
    for tok in re.split(r'(@\+?id/[\w.]+)', text):
        m = re.match(r'@(\+?)id/([\w.]+)', tok)
        if m:
            if m.group(1) or m.group(2) in declared:
                declared.add(m.group(2))
            else:
                declared.add(m.group(2))
                tok = '@+id/' + m.group(2)
        out.append(tok)
    return ''.join(out)


def unpack_aars():
    aars = sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))
    stamp_file = os.path.join(target, 'aar', '.stamp')
    stamp = hashlib.sha1(('kotlin_module\n' + '\n'.join(aars)).encode()).hexdigest()
    res_dirs, r_txts = [], []
    fresh = not (os.path.exists(stamp_file) and open(stamp_file).read() == stamp)
    fw_attrs = framework_attrs() if fresh else set()
    classes = os.path.join(target, 'classes')
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'aar', name)
        if fresh:
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            res = os.path.join(out, 'res')
            if os.path.isdir(res):
                for d in os.listdir(res):
                    if re.search(r'-v(\d+)', d) and int(re.search(r'-v(\d+)', d).group(1)) >= 30:
                        shutil.rmtree(os.path.join(res, d))
                files = glob.glob(os.path.join(res, '*', '*.xml'))
                macros = {}
                for f in files:
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
                for f in files:
                    text = open(f, encoding='utf-8').read()
                    kind = os.path.basename(os.path.dirname(f))
                    new = fix_macros(text, macros)
                    new = fix_values(new, fw_attrs) if kind.startswith('values') else fix_layout(new)
                    if new != text:
                        open(f, 'w', encoding='utf-8').write(new)
        # every build: javac removes class files it takes for stale outputs of its own
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        dest = os.path.join(classes, n)
                        if (not n.startswith('META-INF/') or n.endswith('.kotlin_module')) and not os.path.exists(dest):
                            z.extract(n, classes)
        # old support-library AARs (for material-dialogs' classes): classes and R only; their resources are the
        # androidx ones under the same names
        if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')) \
                and not re.match(r'(support-|recyclerview-v7)', name):
            res_dirs.append(os.path.join(out, 'res'))
        if os.path.exists(os.path.join(out, 'R.txt')):
            r_txts.append(out)
    os.makedirs(os.path.dirname(stamp_file), exist_ok=True)
    open(stamp_file, 'w').write(stamp)
    return res_dirs, r_txts


def link(res_dirs):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-F', os.path.join(target, 'app.apk'), '-J', gen, '--output-text-symbols', target]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    # aapt writes R.java at the top of gen; Kotlin finds Java classes by their package folders
    d = os.path.join(gen, *PACKAGE.split('.'))
    if os.path.exists(os.path.join(gen, 'R.java')):
        os.makedirs(d, exist_ok=True)
        shutil.move(os.path.join(gen, 'R.java'), os.path.join(d, 'R.java'))
    return gen


def aar_r_classes(r_txts, gen):
    values = {}
    for line in open(os.path.join(target, 'R.txt')):
        parts = line.split(' ', 3)
        values[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    for out in r_txts:
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
        if pkg == PACKAGE:
            continue
        classes = {}
        for line in open(os.path.join(out, 'R.txt')):
            parts = line.split(' ', 3)
            if len(parts) < 4:
                continue
            key = (parts[1], parts[2])
            if key not in values and parts[1] == 'styleable' and '_android_' in parts[2]:
                # an android: attr that framework-res lacks (android:lStar) was dropped from the
                # styleable: its index points at the library's own attr of that name instead
                key = (parts[1], parts[2].replace('_android_', '_', 1))
            if key not in values:
                continue
            kind, value = values[key]
            decl = 'int[]' if kind == 'int[]' else 'int'
            classes.setdefault(parts[1], []).append(f'    public static final {decl} {parts[2]} = {value};')
        if not classes:
            continue
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n')
            for kind, lines in classes.items():
                f.write(f'  public static final class {kind} {{\n' + '\n'.join(lines) + '\n  }\n')
            f.write('}\n')


def test_config():
    d = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f"android_resource_apk={os.path.join(target, 'app.apk')}\n")
        f.write(f"android_merged_manifest={os.path.join(base, 'src/main/AndroidManifest.xml')}\n")
        f.write(f"android_custom_package={PACKAGE}\n")


copy_sources()
res_dirs, r_txts = unpack_aars()
aar_r_classes(r_txts, link(res_dirs))
test_config()
