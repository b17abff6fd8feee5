#!/usr/bin/env python3
"""The all-sources check: compiles every source that is not left out, pending files included, and
prints each file's error count and the totals, for Kotlin and Java alike.

  python3 tools/all-sources.py                 per-file counts and totals
  python3 tools/all-sources.py app/rooms ...   also the messages for files under these paths
  python3 tools/all-sources.py --build ...     the same over the build's own files (pending left out)

Each run builds in its own folder under target/all-sources/, so several can run at once.
1. Maven stages all sources (stage.all=true), runs aapt and kotlinc (Kotlin errors).
2. javac compiles every Java file, with the Kotlin classes when kotlinc passed. When kotlinc failed,
   javac's errors that come from classes declared in Kotlin files are passed over.
"""
import os, re, shutil, subprocess, sys
from collections import Counter, defaultdict

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(top)
work = os.path.join(top, "target", "all-sources", str(os.getpid()))
os.makedirs(work, exist_ok=True)
staged = os.path.join(work, "staged-src")
show = [a.rstrip("/") for a in sys.argv[1:] if a != "--build"]
stage_all = "--build" not in sys.argv

env = dict(os.environ, MAVEN_OPTS=os.environ.get("MAVEN_OPTS", "-Xmx6g"))
mvn = subprocess.run(
    ["mvn", "-B", "-Dbuild.dir=" + work, "-Dstage.all=" + str(stage_all).lower(), "-Dmdep.outputFile=" + work + "/cp.txt",
     "-Dmdep.includeScope=compile", "generate-sources", "dependency:build-classpath",
     "org.jetbrains.kotlin:kotlin-maven-plugin:compile@compile"],
    capture_output=True, text=True, env=env)
out = mvn.stdout + mvn.stderr
if not os.path.exists(os.path.join(work, "cp.txt")):
    print(out[-5000:])
    sys.exit("the build failed before compiling (see above)")

def source_path(p):
    p = p.replace("file://", "")
    if p.startswith(staged + "/"):
        return p[len(staged) + 1:]
    return os.path.relpath(p, top)

errors = defaultdict(list)   # path -> messages
kt = re.compile(r"^\[ERROR\] (?:e: )?(file://)?(/\S+\.(?:kt|java)):(\d+):(\d+) (.*)$")
for line in out.splitlines():
    m = kt.match(line)
    if m:
        errors[source_path(m.group(2))].append(f"{m.group(3)}:{m.group(4)} {m.group(5)}")
kotlin_ok = "BUILD SUCCESS" in out
if not kotlin_ok and not errors:
    print(out[-5000:])
    sys.exit("kotlinc failed without file errors (see above)")

# classes declared in Kotlin files, by simple name, and their packages
kotlin_classes, kotlin_packages = set(), set()
decl = re.compile(r"^(?:(?:public|internal|private|abstract|open|final|sealed|data|enum|annotation|inner|value|fun)\s+)*"
                  r"(?:class|interface|object)\s+(\w+)", re.M)
for d, _, files in os.walk(staged):
    for f in files:
        if f.endswith(".kt"):
            text = open(os.path.join(d, f), encoding="utf-8", errors="replace").read()
            pkg = re.search(r"^package\s+([\w.]+)", text, re.M)
            names = decl.findall(text)
            kotlin_classes.update(names)
            if pkg and names:
                kotlin_packages.add(pkg.group(1))

java_files = []
for root in (staged, os.path.join(work, "generated-sources", "aapt")):
    for d, _, files in os.walk(root):
        java_files += [os.path.join(d, f) for f in files if f.endswith(".java")]
with open(os.path.join(work, "javac-files.txt"), "w") as fh:
    fh.write("\n".join(java_files))
cp = open(os.path.join(work, "cp.txt")).read().strip() + ":" + os.path.join(work, "classes")
javac = subprocess.run(
    ["javac", "-d", os.path.join(work, "javac-out"), "-cp", cp, "-proc:none", "-nowarn", "-encoding", "UTF-8",
     "-Xmaxerrs", "1000000", "--should-stop=ifError=FLOW", "-implicit:none", "@" + os.path.join(work, "javac-files.txt")],
    capture_output=True, text=True)
head = re.compile(r"^(/\S+\.java):(\d+): error: (.*)$")
blocks, cur = [], None
for line in javac.stderr.splitlines():
    m = head.match(line)
    if m:
        cur = [m.group(1), m.group(2), m.group(3), []]
        blocks.append(cur)
    elif cur is not None:
        cur[3].append(line)
passed_over = 0
for path, line, msg, rest in blocks:
    body = "\n".join(rest)
    if not kotlin_ok:
        sym = re.search(r"symbol:\s+(?:class|variable) (\w+)", body)
        pkg = re.match(r"package ([\w.]+) does not exist", msg)
        if (sym and sym.group(1) in kotlin_classes) or (pkg and pkg.group(1) in kotlin_packages):
            passed_over += 1
            continue
    detail = " ".join(l.strip() for l in rest if l.strip().startswith(("symbol", "location")))
    errors[source_path(path)].append(f"{line} {msg} {detail}".strip())

for path in sorted(errors):
    print(f"{len(errors[path]):5d}  {path}")
    if any(path == s or path.startswith(s + "/") for s in show):
        for e in errors[path]:
            print("         " + e)
kt_total = sum(len(v) for p, v in errors.items() if p.endswith(".kt"))
java_total = sum(len(v) for p, v in errors.items() if p.endswith(".java"))
print(f"files with errors: {len(errors)}   Kotlin errors: {kt_total}   Java errors: {java_total}   "
      f"total: {kt_total + java_total}" + ("" if kotlin_ok else f"   (kotlinc failed: {passed_over} Java errors about Kotlin classes passed over)"))
shutil.rmtree(work, ignore_errors=True)
