#!/usr/bin/env python3
"""Recomputes the compile set's exclusion list in pom.xml (between EXCLUDES BEGIN and END).

Compiles every source with javac, takes out each file with an error and each file that names a
class of a file taken out, and repeats until the rest compiles. Run after `mvn generate-sources`
(it needs target/classes with the AARs' classes and target/generated-sources/r):
    python3 build/exclusions.py            # rewrite the list in pom.xml
    python3 build/exclusions.py --check    # only print how many files would be left out
"""
import os, re, subprocess, sys, tempfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = [os.path.join(BASE, "src/main/java"), os.path.join(BASE, "stubs")]
GEN = os.path.join(BASE, "target/generated-sources/r")
POM = os.path.join(BASE, "pom.xml")


def sources(root):
    for dp, _, fn in os.walk(root):
        for f in fn:
            if f.endswith(".java"):
                yield os.path.join(dp, f)


def classpath():
    out = os.path.join(BASE, "target/cp.txt")
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + out],
                   cwd=BASE, check=True)
    return open(out).read().strip() + os.pathsep + os.path.join(BASE, "target/classes")


def index(files):
    """package and top-level class name of each file, and the names it uses."""
    info = {}
    for f in files:
        text = open(f, encoding="utf-8", errors="replace").read()
        m = re.search(r"^\s*package\s+([\w.]+)\s*;", text, re.M)
        pkg = m.group(1) if m else ""
        imports = set(re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)\s*;", text, re.M))
        tokens = set(re.findall(r"[A-Za-z_]\w*", text))
        info[f] = (pkg, os.path.basename(f)[:-5], imports, tokens, text)
    return info


def users_of(bad, info):
    """files that name a class declared in one of the files of bad."""
    names = {}
    for f in bad:
        pkg, cls = info[f][:2]
        names.setdefault(cls, set()).add(pkg)
    hit = set()
    for f, (pkg, _, imports, tokens, text) in info.items():
        if f in bad:
            continue
        for cls in names.keys() & tokens:
            for p in names[cls]:
                if p == pkg or p + "." + cls in imports or p + ".*" in imports \
                        or (p + "." + cls) in text or any(i.startswith(p + "." + cls + ".") for i in imports):
                    hit.add(f)
                    break
    return hit


def main():
    cp = classpath()
    files = [f for r in ROOTS if os.path.isdir(r) for f in sources(r)]
    generated = list(sources(GEN))
    info = index(files)
    bad = set()
    out = tempfile.mkdtemp()
    while True:
        todo = [f for f in files if f not in bad]
        argfile = os.path.join(out, "files")
        with open(argfile, "w") as a:
            a.write("\n".join(todo + generated))
        r = subprocess.run(["javac", "-d", out, "-cp", cp, "-source", "17", "-target", "17",
                            "-encoding", "UTF-8", "-nowarn", "-Xmaxerrs", "1000000", "-proc:none",
                            "-XDshould-stop.ifError=FLOW", "@" + argfile],
                           capture_output=True, text=True)
        errs = set()
        for line in r.stderr.splitlines():
            m = re.match(r"^(/.*?\.java):\d+: error:", line)
            if m:
                errs.add(os.path.normpath(m.group(1)))
        if r.returncode == 0:
            break
        new = (errs & set(files)) - bad
        if not new:
            sys.stderr.write(r.stderr[-5000:])
            sys.exit("javac failed on files that can't be left out")
        bad |= new
        while True:
            more = users_of(bad, info) - bad
            if not more:
                break
            bad |= more
        print("left out so far: %d of %d" % (len(bad), len(files)), flush=True)
    rel = sorted(os.path.relpath(f, next(r for r in ROOTS if f.startswith(r + "/"))) for f in bad)
    print("compiles: %d files; left out: %d" % (len(files) - len(bad), len(bad)))
    if "--check" in sys.argv:
        return
    pom = open(POM, encoding="utf-8").read()
    head, rest = pom.split("<!-- EXCLUDES BEGIN -->", 1)
    _, tail = rest.split("<!-- EXCLUDES END -->", 1)
    body = "".join("\n            <exclude>%s</exclude>" % p for p in rel)
    open(POM, "w", encoding="utf-8").write(
        head + "<!-- EXCLUDES BEGIN -->" + body + "\n            <!-- EXCLUDES END -->" + tail)


if __name__ == "__main__":
    main()
