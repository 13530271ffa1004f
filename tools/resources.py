#!/usr/bin/env python3
"""Keeps the committed R.java the app's R.

  resources.py gen RES_DIR...   writes src/main/res/values/public.xml (each resource the res dirs define,
                                pinned to the id R.java gives it) and ids.xml (the ids they use)
  resources.py check GEN_R      fails when aapt's generated R and R.java disagree on a name's value
"""
import glob, os, re, sys

R_JAVA = "src/main/java/com/renrario/market/R.java"
VALUES = "src/main/res/values"
FIELD = re.compile(r"public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);")
ARRAY = re.compile(r"public static final int\[\] (\w+) = \{([^}]*)\};")


def r_classes(path):
    out = {}
    text = open(path, encoding="utf-8").read()
    for m in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        body = m.group(2)
        fields = {n: int(v, 0) for n, v in FIELD.findall(body)}
        for n, v in ARRAY.findall(body):
            fields[n] = [int(x, 0) for x in re.findall(r"0x[0-9a-fA-F]+|\d+", v)]
        out[m.group(1)] = fields
    return out


def defined(res_dirs):
    found = set()
    for res in res_dirs:
        for d in glob.glob(os.path.join(res, "*")):
            kind = os.path.basename(d).split("-")[0]
            for f in glob.glob(os.path.join(d, "*")):
                name = os.path.basename(f).split(".")[0]
                if f.endswith(".xml"):
                    text = open(f, encoding="utf-8").read()
                    found.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))
                if kind != "values":
                    found.add((kind, name))
                    continue
                for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
                    m = re.search(r'\bname="([^"]+)"', attrs)
                    if not m:
                        continue
                    t = re.search(r'\btype="(\w+)"', attrs)
                    if tag in ("enum", "flag"):
                        tag = "id"
                    elif tag.endswith("-array"):
                        tag = "array"
                    elif tag == "item" and t:
                        tag = t.group(1)
                    elif tag == "attr" and "format=" not in attrs and ":" in m.group(1):
                        continue
                    if tag in ("string", "color", "dimen", "style", "array", "attr", "id", "integer", "bool", "plurals"):
                        found.add((tag, m.group(1)))
    return found


def gen(res_dirs):
    r = r_classes(R_JAVA)
    pins, ids = [], []
    for kind, name in sorted(defined(res_dirs)):
        value = r.get(kind, {}).get(name.replace(".", "_"))
        if isinstance(value, int):
            pins.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
            if kind == "id":
                ids.append('    <item type="id" name="%s" />' % name)
    for fname, rows in (("public.xml", pins), ("ids.xml", ids)):
        with open(os.path.join(VALUES, fname), "w", encoding="utf-8") as fh:
            fh.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/resources.py gen. -->\n'
                     "<resources>\n" + "\n".join(rows) + "\n</resources>\n")
    print("pinned %d resources, %d ids" % (len(pins), len(ids)))


def check(gen_r):
    ours, theirs = r_classes(R_JAVA), r_classes(gen_r)
    bad = ["R.%s.%s: R.java %r, aapt %r" % (c, n, v, theirs[c][n])
           for c, fields in ours.items() for n, v in fields.items()
           if n in theirs.get(c, {}) and theirs[c][n] != v]
    for line in bad:
        print(line)
    if bad:
        sys.exit("%d resource ids disagree with R.java: run tools/resources.py gen src/main/res target/ptr/res" % len(bad))


if __name__ == "__main__":
    os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
    {"gen": gen, "check": lambda a: check(a[0])}[sys.argv[1]](sys.argv[2:])
