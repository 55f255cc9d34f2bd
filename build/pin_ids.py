#!/usr/bin/env python3
"""Build step: pins every resource that src/main/res defines to the id that the committed R.java gives it.

aapt assigns its own ids; R.java (part of the first commit) is the R that the code compiles against. This writes
target/pinned-res/values/public.xml (one <public> entry per resource that res/ holds) and ids.xml (each view id of
R.java declared, so that layouts' @+id/ views keep R.java's values). It fails the build when res/ defines a resource
that R.java does not name, since aapt would then give it an id outside R.java.
"""
import os, re, sys, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RJAVA = os.path.join(ROOT, "src/main/java/com/quamenix/saleapp/R.java")
RES = os.path.join(ROOT, "src/main/res")
OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target/pinned-res/values")

ids = {}
kind = None
for line in open(RJAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(-?\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "string-array": "array", "integer-array": "array",
              "array": "array", "drawable": "drawable"}
defined = set()
if os.path.isdir(RES):
    for folder in sorted(os.listdir(RES)):
        base = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if base == "values":
                for el in ET.parse(os.path.join(path, name)).getroot():
                    if el.tag == "item" and el.get("type"):
                        defined.add((el.get("type"), el.get("name")))
                    elif el.tag == "declare-styleable":
                        for attr in el.findall("attr"):
                            if ":" not in attr.get("name"):
                                defined.add(("attr", attr.get("name")))
                    elif el.tag in VALUE_TAGS:
                        defined.add((VALUE_TAGS[el.tag], el.get("name")))
            else:
                defined.add((base, name.split(".")[0]))

errors = []
entries = []
for kind, name in sorted(defined):
    value = ids.get(kind, {}).get(name.replace(".", "_"))
    if kind == "id":
        continue
    if value is None:
        errors.append(f"res/ defines {kind}/{name}, which R.java does not name")
        continue
    entries.append(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>')
for name, value in sorted(ids.get("id", {}).items()):
    entries.append(f'    <public type="id" name="{name}" id="0x{value:08x}"/>')
if errors:
    sys.exit("pin_ids: " + "\n".join(errors))

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n" + "\n".join(entries) + "\n</resources>\n")
with open(os.path.join(OUT, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n" + "\n".join(f'    <item type="id" name="{n}"/>' for n in sorted(ids.get("id", {})))
            + "\n</resources>\n")
