#!/usr/bin/python3
"""Writes the assets effects/<name>.dat (read by GameData.loadEmitters) from effects.txt.

A file is its emitter records one after another, each a u16 length and the bytes that
Emitter(byte[]) reads (little endian; speeds, scales and rates as 16.16 fixed point).
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, 'effects.txt')
OUT = os.path.normpath(os.path.join(HERE, '..', 'main', 'assets', 'effects'))

AREAS = {'point': 0, 'circle': 1, 'rect': 2}


def pair(v):
    a = [float(x) for x in v.split(',')]
    return a if len(a) == 2 else a * 2


def fx(v):
    return int(round(v * 65536))


def record(f):
    rgb = [int(x) for x in f['rgb'].split(',')]
    rgb2 = [int(x) for x in f.get('rgb2', f['rgb']).split(',')]
    out = struct.pack('<i5hih', 0, int(f['n']), int(f['rate']), int(f['life']), int(f['delay']),
                      int(f['shift']), int(f['emission']), int(f['frame']))
    out += struct.pack('<8B', int(f['blend']), rgb[0], rgb2[0], rgb[1], rgb2[1], rgb[2], rgb2[2],
                       int(f['alpha']))
    out += struct.pack('<2h', int(f['dx']), int(f['dy']))
    vals = pair(f['vel']) + pair(f['acc']) + pair(f['angle']) + pair(f['spin']) + pair(f['scale'])
    vals += [float(f['shrink'])] + pair(f['fade'])
    out += struct.pack('<13i', *[fx(v) for v in vals])
    radius, size, direction = pair(f['radius']), pair(f['size']), pair(f['dir'])
    out += struct.pack('<B7h', AREAS[f['area']], int(radius[0]), int(radius[1]), int(size[0]),
                       int(size[1]), int(direction[0]), int(direction[1]), int(f['step']))
    out += struct.pack('<4B', int(f['reset']), int(f['follow']), int(f['outwards']), int(f['formdir']))
    assert len(out) == 103
    return struct.pack('<H', len(out)) + out


def main():
    files, defaults, name = {}, {}, None
    with open(SRC, encoding='utf-8') as src:
        for line in src:
            line = line.split('#', 1)[0].strip()
            if not line:
                continue
            if line.startswith('['):
                name = line.strip('[]')
                if name != 'defaults':
                    files[name] = []
                continue
            fields = dict(kv.split('=', 1) for kv in line.split()[1:])
            if name == 'defaults':
                defaults = fields
            else:
                files[name].append(dict(defaults, **fields))
    os.makedirs(OUT, exist_ok=True)
    for name, emitters in files.items():
        with open(os.path.join(OUT, name + '.dat'), 'wb') as out:
            out.write(b''.join(record(f) for f in emitters))
        print('effects/%s.dat: %d emitters' % (name, len(emitters)))


if __name__ == '__main__':
    main()
