#!/usr/bin/env python3
"""Run from a checkout's root (after `mvn -B -q generate-sources` once).
Finds which files under src/main/java compile together: compiles everything with kotlinc then javac,
drops each file that has an error, and repeats until nothing fails. Prints the errors of each round
into target/fixpoint/round-N.log. With --write, rewrites pom.xml's <excludes> list from the result
(whole folders as dir/**). With --only PATHS..., prints only the errors of files under those paths
from the first round (quick check of your own files)."""
import os, re, shutil, subprocess, sys, glob
root = os.getcwd()
assert os.path.exists(root + '/pom.xml'), 'run from the checkout root'
args = sys.argv[1:]
# --out NAME keeps this run's files in target/fixpoint-NAME, so that runs in one checkout don't meet
work = root + '/target/fixpoint' + ('-' + args[args.index('--out') + 1] if '--out' in args else '')
M2 = os.path.expanduser('~/.m2/repository')
kc = ':'.join([
 f'{M2}/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.0/kotlin-compiler-embeddable-2.2.0.jar',
 f'{M2}/org/jetbrains/kotlin/kotlin-stdlib/2.2.0/kotlin-stdlib-2.2.0.jar',
 f'{M2}/org/jetbrains/kotlin/kotlin-script-runtime/2.2.0/kotlin-script-runtime-2.2.0.jar',
 f'{M2}/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
 f'{M2}/org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.0/kotlin-daemon-embeddable-2.2.0.jar',
 f'{M2}/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
 f'{M2}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar',
 f'{M2}/org/jetbrains/annotations/13.0/annotations-13.0.jar'])
os.makedirs(work, exist_ok=True)
cpf = root + '/target/fixpoint-cp.txt'
if not os.path.exists(cpf):
    subprocess.run(['mvn', '-B', '-q', 'generate-sources', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpf], check=True)
cp = open(cpf).read().strip() + ':' + root + '/target/classes'
src = root + '/src/main/java'
stubs = root + '/stubs/java'
write = '--write' in args
only = None
if '--only' in args:
    only = args[args.index('--only') + 1:]
    only = only[:only.index('--out')] if '--out' in only else only
excluded = set()
def files():
    out = []
    for d in [src, stubs]:
        for dp, dn, fn in os.walk(d):
            for f in fn:
                p = os.path.join(dp, f)
                if f.endswith(('.kt', '.java')) and os.path.relpath(p, src) not in excluded:
                    out.append(p)
    return out
rgen = glob.glob(root + '/target/generated-sources/r/**/*.java', recursive=True)
it = 0
while True:
    it += 1
    fs = [f for f in files() if os.path.exists(f)]
    for d in ('k', 'j'):
        shutil.rmtree(work + '/' + d, ignore_errors=True); os.makedirs(work + '/' + d)
    open(work + '/srcs', 'w').write('\n'.join(fs + rgen))
    r = subprocess.run(['java', '-Xmx3g', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn', '-jvm-target', '17',
        '-no-stdlib', '-no-reflect', '-cp', cp, '-d', work + '/k', '@' + work + '/srcs'], capture_output=True, text=True)
    log = r.stderr
    bad = set()
    def scan(text):
        for line in text.splitlines():
            m = re.match(r'^(?:e: )?(?:file://)?([^:\s]+\.(?:kt|java)):\d+(?::\d+)?: error:', line)
            if m: bad.add(os.path.abspath(m.group(1)))
        for m in re.finditer(r'File being compiled: (\S+)', text): bad.add(m.group(1))
    scan(r.stderr)
    if r.returncode != 0 and not bad:
        print(r.stderr[:6000]); sys.exit(1)
    if not bad:
        jf = [f for f in fs if f.endswith('.java') and os.path.exists(f)] + rgen
        open(work + '/jsrcs', 'w').write('\n'.join(jf))
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '--release', '17', '-cp', cp + ':' + work + '/k',
            '-d', work + '/j', '@' + work + '/jsrcs'], capture_output=True, text=True)
        log += r.stderr
        scan(r.stderr)
        if r.returncode != 0 and not bad:
            print(r.stderr[:6000]); sys.exit(1)
    open(f'{work}/round-{it}.log', 'w').write(log)
    if only is not None:
        sel = [l for l in log.splitlines() if any(os.path.abspath(o) in os.path.abspath(l.split(':')[0]) or l.split(':')[0].startswith(o) or o in l.split(':')[0] for o in only)]
        print('\n'.join(sel)); sys.exit(0)
    outside = {b for b in bad if not b.startswith(src + '/')}
    print(f'round {it}: {len(fs)} files, {len(bad)} with errors', flush=True)
    if outside:
        print('errors outside src/main/java (fix these first):'); print('\n'.join(sorted(outside))); sys.exit(1)
    if not bad: break
    excluded |= {os.path.relpath(b, src) for b in bad}
n = len([f for f in fs if f.startswith(src + '/')])
print(f'compiling: {n} of src/main/java; left out: {len(excluded)}')
open(work + '/excluded.txt', 'w').write('\n'.join(sorted(excluded)))
if write:
    allf = []
    for dp, dn, fn in os.walk(src):
        for f in fn: allf.append(os.path.relpath(os.path.join(dp, f), src))
    pats = []
    def walk(d):
        fsd = [f for f in allf if f.startswith(d + '/')] if d else allf
        if d and fsd and all(f in excluded for f in fsd):
            pats.append(d + '/**'); return
        for e in sorted(os.listdir(os.path.join(src, d))):
            p = os.path.join(d, e) if d else e
            if os.path.isdir(os.path.join(src, p)): walk(p)
            elif p in excluded: pats.append(p)
    walk('')
    s = open(root + '/pom.xml').read()
    body = ''.join(f'                    <exclude>{p}</exclude>\n' for p in pats)
    s = re.sub(r"(<!-- Files that don't compile yet; this list only shrinks. -->\n\s*<excludes>\n)(.*?)(\s*</excludes>)",
               lambda m: m.group(1) + body + '                  </excludes>', s, flags=re.S)
    open(root + '/pom.xml', 'w').write(s)
    print(f'pom.xml: {len(pats)} exclude patterns')
