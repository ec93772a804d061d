#!/usr/bin/env python3
"""Writes a ViewBinding class for each layout, as the Android build generates them, into the app's R source root."""
import glob, os, re, xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}id"
PLAIN = {"View": "android.view", "ViewGroup": "android.view", "WebView": "android.webkit"}
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
out = "target/generated-sources/r-app/com/android/apps/databinding"
os.makedirs(out, exist_ok=True)


def camel(name, first=False):
    s = re.sub(r"_(\w)", lambda m: m.group(1).upper(), name)
    return s[0].upper() + s[1:] if first else s


def kind(tag):
    return tag if "." in tag else f"{PLAIN.get(tag, 'android.widget')}.{tag}"


for path in sorted(glob.glob("src/main/res/layout/*.xml")):
    layout = os.path.basename(path)[:-4]
    root = ET.parse(path).getroot()
    ids = [(e.get(ANDROID).split("/")[1], kind(e.tag)) for e in root.iter() if e.get(ANDROID)]
    name = camel(layout, True) + "Binding"
    fields = "".join(f"  public final {t} {camel(i)};\n" for i, t in ids)
    binds = "".join(f"    {camel(i)} = r.findViewById(R.id.{i});\n" for i, _ in ids)
    open(f"{out}/{name}.java", "w").write(f"""package com.android.apps.databinding;

import android.view.*;
import com.android.apps.R;

public final class {name} implements androidx.viewbinding.ViewBinding {{
  private final {kind(root.tag)} rootView;
{fields}
  private {name}(View r) {{
    rootView = ({kind(root.tag)}) r;
{binds}  }}

  @Override public {kind(root.tag)} getRoot() {{ return rootView; }}

  public static {name} inflate(LayoutInflater i) {{ return inflate(i, null, false); }}

  public static {name} inflate(LayoutInflater i, ViewGroup parent, boolean attach) {{
    View r = i.inflate(R.layout.{layout}, parent, false);
    if (attach) parent.addView(r);
    return bind(r);
  }}

  public static {name} bind(View r) {{ return new {name}(r); }}
}}
""")
