#!/usr/bin/env python3
"""Resolve the Android (AAR) dependency closure the way Gradle does (highest version wins,
POM <dependencyManagement> used as constraints, KMP root modules redirected) and write it as a
flat lock POM (deps/pom.xml, parent of pom.xml): one dependency per artifact, right type,
all transitives excluded.  Needed because Google's POMs often name AAR-only artifacts
without <type>aar</type>, so Maven would look for jars that do not exist.
Usage: python3 tools/lock-deps.py   (re-run after editing deps/roots.txt)"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
M2 = os.path.expanduser(os.environ.get('M2_REPO', '~/.m2/repository'))
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
SKIP = {'kotlin-stdlib-common', 'kotlin-test-common', 'kotlin-test-annotations-common'}
root_dir = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))

def vkey(v):
    parts = re.split(r'[.\-]', v)
    return [(1, int(p), '') if p.isdigit() else (0, 0, p) for p in parts] + [(0.5, 0, '')]

def clean(v):
    m = re.match(r'[\[(]([^,\])]*)', v or '')
    return m.group(1) if m else v

def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs: return
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        open(f'{d}/pom.xml', 'w').write(f'<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
                                       f'<version>1</version><dependencies>{deps}</dependencies></project>')
        r = subprocess.run(['mvn', '-B', '-q', '-Dstyle.color=never', '-f', f'{d}/pom.xml', 'dependency:resolve'], stdout=subprocess.PIPE, text=True)
        if r.returncode: print('\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l)[:3000], file=sys.stderr)

def read(g, a, v):
    r = ET.parse(pom_path(g, a, v)).getroot()
    t = lambda e, n: (e.findtext('m:' + n, namespaces=NS) or '').strip()
    deps = [(t(d, 'groupId'), t(d, 'artifactId'), clean(t(d, 'version')), t(d, 'scope') or 'compile', t(d, 'optional'))
            for d in r.findall('m:dependencies/m:dependency', NS)]
    cons = [(t(d, 'groupId'), t(d, 'artifactId'), clean(t(d, 'version'))) for d in r.findall('m:dependencyManagement/m:dependencies/m:dependency', NS)]
    return t(r, 'packaging') or 'jar', r.find('m:parent', NS) is not None, deps, cons

def resolve(roots):
    sel = {}                                   # (g,a) -> version (highest requested)
    for g, a, v in roots: sel[(g, a)] = v
    while True:
        before = dict(sel)
        info, cons, seen, frontier = {}, {}, set(), [(g, a) for g, a, _ in roots]
        while frontier:
            fetch([(g, a, sel[(g, a)]) for g, a in frontier])
            nxt = []
            for ga in frontier:
                if ga in seen: continue
                seen.add(ga)
                if not os.path.exists(pom_path(*ga, sel[ga])): fetch([(*ga, sel[ga])])
                if not os.path.exists(pom_path(*ga, sel[ga])): sys.exit(f'missing POM {ga} {sel[ga]}')
                pk, parent, deps, cs = info[ga] = read(*ga, sel[ga])
                for c in cs: cons[c[:2]] = max(cons.get(c[:2], c[2]), c[2], key=vkey)
                if parent: continue            # ordinary Maven artifact: Maven resolves its own tree
                for g, a, v, scope, opt in deps:
                    if scope not in ('compile', 'runtime') or opt == 'true' or a in SKIP or not v: continue
                    if (g, a) not in sel or vkey(v) > vkey(sel[(g, a)]): sel[(g, a)] = v
                    if (g, a) not in seen: nxt.append((g, a))
            frontier = list(dict.fromkeys(nxt))
        for ga, v in cons.items():             # constraints only raise versions of present modules
            if ga in seen and vkey(v) > vkey(sel[ga]): sel[ga] = v
        if sel == before: return {ga: (sel[ga],) + info[ga][:2] for ga in seen}

def main():
    main_roots, test_roots, cur = [], [], None
    for line in open(f'{root_dir}/deps/roots.txt'):
        line = line.split('#')[0].strip()
        if line in ('[main]', '[test]'): cur = main_roots if line == '[main]' else test_roots
        elif line: cur.append(tuple(line.split(':')))
    m = resolve(main_roots); t = resolve(main_roots + test_roots)
    out = []
    for (g, a), (v, pk, parent) in sorted(t.items()):
        _, _, deps, _ = read(g, a, v)
        if any(d[0] == g and d[1] in (a + '-android', a + '-jvm') for d in deps): continue   # KMP root: no artifact
        typ = 'aar' if pk == 'aar' else 'jar'
        scope = '' if (g, a) in m else '<scope>test</scope>'
        if (g, a) in m and m[(g, a)][0] != v: v = m[(g, a)][0]     # keep main versions for main code
        excl = '' if parent else '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{typ}</type>{scope}{excl}</dependency>')
    open(f'{root_dir}/deps/pom.xml', 'w').write(f'''<?xml version="1.0" encoding="UTF-8"?>
<!-- GENERATED by tools/lock-deps.py from deps/roots.txt: do not edit by hand -->
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>flight.mode</groupId>
  <artifactId>flightmode-deps</artifactId>
  <version>1</version>
  <packaging>pom</packaging>
  <dependencies>
{chr(10).join(out)}
  </dependencies>
</project>
''')
    print(f'{len(out)} dependencies written to deps/pom.xml')

main()
