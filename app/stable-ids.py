"""stable-ids.py R.java            -> aapt2 --stable-ids lines for every id of the hand-written R
   stable-ids.py R.java AAPT_R.java -> fails if aapt2's R gives a resource the code uses another id"""
import re, sys


def ids(path):
    out, kind = {}, None
    for line in open(path):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            out[(kind, m.group(1))] = int(m.group(2), 16)
    return out


mine = ids(sys.argv[1])
if len(sys.argv) == 2:
    for (kind, name), value in sorted(mine.items(), key=lambda kv: kv[1]):
        name = name.replace('_', '.') if kind == 'style' else name
        print(f'com.smart.aurzen:{kind}/{name} = 0x{value:08x}')
    sys.exit(0)
theirs = ids(sys.argv[2])
bad = [f'{k}: R.java 0x{v:08x}, aapt2 0x{theirs[k]:08x}' for k, v in mine.items() if k in theirs and theirs[k] != v]
print('\n'.join(bad) or f'aapt2: {sum(k in theirs for k in mine)} of {len(mine)} R.java ids defined, all pinned')
sys.exit(1 if bad else 0)
