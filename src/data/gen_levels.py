#!/usr/bin/python3
"""Writes the asset "levels" (read by GameData.loadLevels) from levels.txt.

Layout, little endian as MG_DATA_BUFFER reads it (arrays: u16 length then items, 0 = empty):
  int count; per level: int[18] Level parameters, int[] Match3Board key/value pairs,
  short[64] board cells (empty for a random board).
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, 'levels.txt')
OUT = os.path.normpath(os.path.join(HERE, '..', 'main', 'assets', 'levels'))

M3_ADDITEMS, M3_UNDO_ENABLE = 1, 2
FLAGS = {'z': 0x20, 'Z': 0x40, 'k': 0x10, 'c': 0x80}


def time(s):
    m, sec = s.split(':')
    return int(m), int(sec)


def cell(tok):
    v = 0
    for ch in tok:
        if ch == '.':
            continue
        if ch.isdigit():
            v |= int(ch)
        else:
            v |= FLAGS[ch]
    return v


def read():
    levels, boards, name = [], {}, None
    with open(SRC, encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if not line:
                continue
            if line.startswith('board '):
                name = line.split()[1]
                boards[name] = []
            elif name is not None and len(boards[name]) < 64:
                row = line.split()
                assert len(row) == 8, line
                boards[name] += [cell(t) for t in row]
            else:
                levels.append(dict(kv.split('=', 1) for kv in line.split()))
    return levels, boards


def params(lv, board):
    colors = int(lv['colors'])
    gm, gs = time(lv['gold'].split(',')[0])
    sm, ss = time(lv['silver'].split(',')[0])
    return [
        int(lv['gems']),
        sum(1 << i for i in range(colors, 7)),      # forbidden colours
        int(lv.get('steel', 1)), int(lv.get('chain', 1)),
        gm, gs, int(lv['gold'].split(',')[1]),
        sm, ss, int(lv['silver'].split(',')[1]),
        int(lv['bronze']), int(lv['period']),
        0, 0, 0,                                    # building id / level, moves to win
        1 if board else 0,                          # board data present
        0x88,                                       # 8 x 8
        int(lv['crystals']),
    ]


def main():
    levels, boards = read()
    out = struct.pack('<i', len(levels))
    for lv in levels:
        board = boards[lv['board']] if 'board' in lv else None
        p = params(lv, board)
        cfg = [M3_ADDITEMS, int(lv.get('additems', 1)), M3_UNDO_ENABLE, int(lv.get('undo', 0))]
        out += struct.pack('<H%di' % len(p), len(p), *p)
        out += struct.pack('<H%di' % len(cfg), len(cfg), *cfg)
        cells = board or []
        out += struct.pack('<H%dh' % len(cells), len(cells), *cells)
    with open(OUT, 'wb') as f:
        f.write(out)
    print('%s: %d levels, %d bytes' % (OUT, len(levels), len(out)))


if __name__ == '__main__':
    main()
