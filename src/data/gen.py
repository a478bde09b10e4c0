#!/usr/bin/python3
"""Writes the engine's start data into src/main/assets/ from ui.txt and texts.txt.

Needs Pillow (Debian python3-pil), oggenc (vorbis-tools) and fonts-dejavu.
Binary layouts follow MG_LOADER (ds./d., font., value., sounds) and MG_DATA_BUFFER
(little endian; arrays are a u16 length then the items, length 0 = null).
"""
import io
import math
import os
import struct
import subprocess
import sys
import tempfile
import wave

from PIL import Image, ImageDraw, ImageFont

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.normpath(os.path.join(HERE, '..', 'main', 'assets'))
FONT_DIR = '/usr/share/fonts/truetype/dejavu'
# glyphs of every font: printable ASCII (space is the font's word distance) and Cyrillic
CHARS = [chr(c) for c in range(33, 127)] + [chr(c) for c in range(0x410, 0x450)] + ['\u0401', '\u0451']
XOR_KEY = 92  # HCLib.XOR_KEY, set by Main.initHCSDK
OBJ_TYPES = {'container': 0, 'anim': 1, 'button': 2, 'text': 3, 'progress': 4}
ACTIONS = {'goto': 0, 'ingame': 1, 'script': 2, 'yesno': 3, 'sendvalue': 4, 'exit': 5,
           'modal': 6, 'lastmodal': 7, 'modalclose': 8, 'mainmenu': 9, 'none': -1}


class Out:
    """MG_DATA_BUFFER writer."""

    def __init__(self):
        self.b = bytearray()

    def s16(self, *v):
        for x in v:
            self.b += struct.pack('<h', x)

    def u8(self, v):
        self.b += struct.pack('<B', v & 0xff)

    def i32(self, v):
        self.b += struct.pack('<i', v)

    def bytes_(self, a):
        self.s16(len(a))
        for x in a:
            self.u8(x)

    def shorts(self, a):
        self.s16(len(a), *a)

    def ints(self, a):
        self.s16(len(a))
        for x in a:
            self.i32(x)

    def string(self, s):
        self.bytes_(s.encode('utf-8'))


def colour(c):
    return (int(c[1:3], 16), int(c[3:5], 16), int(c[5:7], 16))


def write(path, data):
    full = os.path.join(ASSETS, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(img):
    buf = io.BytesIO()
    img.save(buf, 'PNG')
    return buf.getvalue()


def pow2(n):
    p = 64
    while p < n:
        p *= 2
    return p


def parse_ui(path):
    ui = {'colours': [], 'sprites': [], 'fonts': [], 'images': [], 'sounds': [], 'music': [],
          'windows': [], 'values': 0}
    win = None
    for line in open(path, encoding='utf-8'):
        words = line.split()
        if not words or words[0].startswith('#'):
            continue
        k = words[0]
        if k == 'stage':
            ui['stage'], ui['w'], ui['h'] = map(int, words[1:4])
        elif k == 'colour':
            ui['colours'].append((words[1], colour(words[2])))
        elif k == 'sprite':
            ui['sprites'].append((int(words[1]), words[2], int(words[3]), int(words[4]), words[5:]))
        elif k == 'font':
            ui['fonts'].append((int(words[1]), words[2], int(words[3]), colour(words[4])))
        elif k == 'image':
            ui['images'].append((words[1], int(words[2]), int(words[3]), [colour(c) for c in words[4:]]))
        elif k == 'values':
            ui['values'] = int(words[1])
        elif k in ('sound', 'music'):
            ui['sounds' if k == 'sound' else 'music'].append(
                (int(words[1]), words[2], float(words[3]), float(words[4])))
        elif k == 'window':
            opts = dict(w.split('=', 1) for w in words[4:] if '=' in w)
            win = {'id': int(words[1]), 'type': 0 if words[2] == 'level' else 1, 'file': words[3],
                   'scripts': [int(s) for s in opts.get('scripts', '-1').split(',')], 'objects': []}
            ui['windows'].append(win)
        elif k.isdigit():
            opts = {}
            for w in words[2:]:
                key, _, val = w.partition('=')
                opts[key] = val if _ else '1'
            win['objects'].append((int(k), words[1], opts))
        else:
            sys.exit('ui.txt: unknown statement: ' + line)
    return ui


def build_ui_atlas(ui):
    """Atlas 0: each colour is an 8x8 block, the piece is its inner 4x4 (no bleeding)."""
    n = len(ui['colours'])
    cols = 16
    w = pow2(cols * 8)
    h = pow2(((n + cols - 1) // cols) * 8)
    img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    pieces, index = [], {}
    for i, (name, rgb) in enumerate(ui['colours']):
        x, y = (i % cols) * 8, (i // cols) * 8
        d.rectangle([x, y, x + 7, y + 7], fill=rgb + (255,))
        index[name] = i
        pieces.append((x + 2, y + 2, 4, 4))
    return img, pieces, index


def build_fonts(ui):
    """Atlas 1: glyph cells (advance x line height) of every font; returns font records."""
    cells, fonts = [], []
    for fid, ttf, size, rgb in ui['fonts']:
        f = ImageFont.truetype(os.path.join(FONT_DIR, ttf), size)
        ascent, descent = f.getmetrics()
        glyphs = []
        for ch in CHARS:
            adv = max(1, int(math.ceil(f.getlength(ch))))
            glyphs.append((ch, len(cells)))
            cells.append((f, ch, adv, ascent + descent, ascent, rgb))
        fonts.append({'id': fid, 'height': ascent + descent, 'baseline': ascent, 'descent': descent,
                      'space': int(round(f.getlength(' '))), 'glyphs': glyphs})
    # shelf packing into a 512 wide texture
    w, x, y, row, pos = 512, 0, 0, 0, []
    for (_, _, cw, ch, _, _) in cells:
        if x + cw + 1 > w:
            x, y, row = 0, y + row + 1, 0
        pos.append((x, y))
        x += cw + 1
        row = max(row, ch)
    img = Image.new('RGBA', (w, pow2(y + row + 1)), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    pieces = []
    for (f, ch, cw, chh, ascent, rgb), (px, py) in zip(cells, pos):
        d.text((px, py + ascent), ch, font=f, fill=rgb + (255,), anchor='ls')
        pieces.append((px, py, cw, chh))
    return img, pieces, fonts


def object_params(kind, o, sprite_frames):
    """The 10 Parametrs of an object (MG_BUTTON, MG_TEXT, MG_ANIMATION, MG_PROGRESSBAR, MG_CONTAINER)."""
    if 'p' in o:
        p = [int(v) for v in o['p'].split(',')]
        return p + [0] * (10 - len(p))
    p = [0] * 10
    if kind == 'container':
        p[0] = int('clip' in o)
    elif kind == 'anim':
        # [0] mode 0 (frame set by code), [1] delay, [2] start frame, [3] last frame, [4] frame
        p[2] = p[4] = int(o.get('frame', 0))
        p[3] = sprite_frames - 1
    elif kind == 'button':
        # [0] state, [2] toggle, [3] initial state, [4] text id, [6] action, [7] message params,
        # [8], [9] action arguments
        p[2] = int('toggle' in o)
        p[4] = int(o.get('text', -1))
        p[6] = ACTIONS[o.get('action', 'none')]
        for i, a in enumerate(o.get('arg', '').split(',') if 'arg' in o else []):
            p[8 + i] = int(a)
    elif kind == 'text':
        # [0] 0 = text T<[1]>, 1 = number Value[[1]]; [2] align; [3] line distance;
        # [4] multi line; [5] font; [6] ellipsis; [7] formatted
        if 'value' in o:
            p[0], p[1] = 1, int(o['value'])
        else:
            p[0], p[1] = 0, int(o.get('text', -1))
        p[2] = int(o.get('talign', 0))
        p[4] = int('multiline' in o)
        p[5] = int(o.get('font', 0))
    elif kind == 'progress':
        # [1] min, [2] max, [6] Value index shown
        p[1] = int(o.get('min', 0))
        p[2] = int(o.get('max', 100))
        p[6] = int(o.get('value', -1))
    return p


def write_window(out, win, sprites, fonts):
    objs = {oid: (kind, o) for oid, kind, o in win['objects']}
    max_id = max(objs) + 1 if objs else 0
    out.s16(win['id'], win['type'], len(objs), 0, 0, max_id)
    out.ints(win['scripts'])
    roots = [oid for oid, kind, o in win['objects'] if int(o.get('parent', -3)) == -3]
    out.shorts(roots)
    font_h = {f['id']: f['height'] for f in fonts}
    for oid in range(max_id):
        if oid not in objs:
            out.s16(-1)
            continue
        kind, o = objs[oid]
        w, h = int(o.get('w', 0)), int(o.get('h', 0))
        sid, frames = sprites.get(o.get('sprite'), (-1, 1))
        # common part, in the order the MG_OBJECT2D constructors take it (MG_LOADER.LoadMenu)
        out.s16(OBJ_TYPES[kind], oid, int(o.get('parent', -3)))
        out.u8(0 if 'hidden' in o else 1)
        out.s16(int(o.get('x', 0)), int(o.get('y', 0)), w, h, int(o.get('px', 0)), int(o.get('py', 0)))
        out.u8(int(o.get('align', 20)))
        if kind == 'container':
            out.shorts([c for c, k2, o2 in win['objects'] if int(o2.get('parent', -3)) == oid])
        elif kind == 'anim':
            out.s16(sid)
        elif kind == 'button':
            has_text = 'text' in o
            fid = int(o.get('font', 0)) if has_text else -1
            ty = (h - font_h.get(fid, 0)) // 2
            out.s16(sid, 0, 0)                         # sprite, PosX, PosY
            out.bytes_([min(i, frames - 1) for i in range(3)])  # frame per state
            out.u8(1 if has_text else 0)              # Type: TextButton / Simple
            out.shorts([0, 0, w, h])                   # ActiveArea
            out.u8(1)                                  # ActiveAreaType: follows the size
            # FontID, AlignText, PointX1, PointY1, PointX2, PointY2, WidthMin, WidthMax,
            # PaddingLeft, PaddingRight, StepSize (MG_BUTTON.AddButtonTextData)
            out.s16(fid, 2, 0, ty, 1, ty + 1, w, w, 4, 4, 1)
        elif kind == 'progress':
            out.s16(sid)
            out.bytes_([0, 1])                         # frames: back, fill
            out.u8(0)                                  # HorizontalLeft
            out.s16(0, 0)                              # PosX, PosY
        out.ints(object_params(kind, o, frames))


def data_file(ui, which, textures, atlases, sprite_recs, fonts):
    wins = [w for w in ui['windows'] if w['file'] == which]
    first = which == 'ds'
    out = Out()
    sprites = sprite_recs if first else []
    out.s16(len(sprites), max(s[0] for s in sprite_recs) if first else 0, 0,
            len(fonts) if first else 0, max(f['id'] for f in fonts) if first else 0,
            len(textures) if first else 0, len(atlases) - 1 if first else 0,
            len(wins), max(w['id'] for w in ui['windows']), 0, 0)
    out.u8(0)                    # TextInData
    out.u8(1 if first else 0)    # ValueInData
    out.u8(1 if first else 0)    # SoundInData
    out.s16(0)                   # language
    if first:
        for t in textures:
            out.s16(t)
        for aid, pieces in enumerate(atlases):
            out.s16(aid, len(pieces))
            for r in pieces:
                out.s16(*r)
        for sid, w, h, rects, atlas in sprites:
            out.s16(sid, w, h, len(rects), len(rects))
            out.u8(atlas)
            for r in rects:
                out.s16(*r)
            for _ in rects:
                out.u8(1)        # one rect per frame
    smap = {name: (sid, len(fr)) for sid, name, w, h, fr in ui['sprites']}
    for w in wins:
        write_window(out, w, smap, fonts)
    return bytes(out.b)


def ogg(seconds, hz):
    rate = 22050
    frames = bytearray()
    for i in range(int(rate * seconds)):
        frames += struct.pack('<h', int(8000 * math.sin(2 * math.pi * hz * i / rate)))
    with tempfile.TemporaryDirectory() as tmp:
        wav, out = os.path.join(tmp, 'a.wav'), os.path.join(tmp, 'a.ogg')
        with wave.open(wav, 'wb') as wf:
            wf.setnchannels(1)
            wf.setsampwidth(2)
            wf.setframerate(rate)
            wf.writeframes(bytes(frames))
        subprocess.run(['oggenc', '-Q', '-q', '0', '--serial', '1', '-o', out, wav], check=True)
        return open(out, 'rb').read()


def utf(s):
    """java.io.DataOutput.writeUTF (texts here hold no NUL and no characters beyond U+FFFF)."""
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def xhex(s):
    """Settings record: UTF-8 bytes XOR-ed with the low byte of XOR_KEY, as two hex digits each."""
    return ''.join('%02x' % (b ^ (XOR_KEY & 0xff)) for b in s.encode('utf-8'))


def texts(path):
    files, cur = {}, None
    for line in open(path, encoding='utf-8'):
        line = line.rstrip('\r\n')
        if not line.strip() or line.lstrip().startswith('#'):
            continue
        if line.startswith('['):
            cur = files.setdefault(line.strip('[]'), [])
        else:
            cur.append(line)
    return files


def main():
    ui = parse_ui(os.path.join(HERE, 'ui.txt'))
    st = ui['stage']

    atlas0, pieces0, cindex = build_ui_atlas(ui)
    atlas1, pieces1, fonts = build_fonts(ui)
    write('img/Atl0.%d.png' % st, png(atlas0))
    write('img/Atl1.%d.png' % st, png(atlas1))

    sprite_recs = []
    for sid, name, w, h, frames in ui['sprites']:
        rects = []
        for fr in frames:
            cname, _, rect = fr.partition('@')
            x, y, rw, rh = [int(v) for v in rect.split(',')] if rect else (0, 0, w, h)
            rects.append((x, y, rw, rh, cindex[cname]))
        sprite_recs.append((sid, w, h, rects, 0))

    write('ds.%d' % st, data_file(ui, 'ds', [0, 1], [pieces0, pieces1], sprite_recs, fonts))
    write('d.%d' % st, data_file(ui, 'd', [0, 1], [pieces0, pieces1], sprite_recs, fonts))

    out = Out()
    for f in fonts:
        # id, FontHeight, BaseLine, LetterDistance, WordDistance, AtlasIndex, char count, then per
        # char BaseLineShift, ShiftLeft, ShiftRight, atlas piece, character (MG_LOADER.LoadFont)
        out.s16(f['id'], f['height'], f['baseline'], 0, f['space'], 1, len(f['glyphs']))
        for ch, piece in f['glyphs']:
            out.s16(f['descent'], 0, 0, piece, ord(ch))
    write('font.%d' % st, bytes(out.b))

    out = Out()
    out.s16(ui['values'])
    for _ in range(ui['values']):
        out.i32(0)
    write('value.%d' % st, bytes(out.b))

    out = Out()
    out.s16(len(ui['sounds']), len(ui['music']),
            max([s[0] for s in ui['sounds']] or [0]), max([m[0] for m in ui['music']] or [0]))
    for recs, repeat in ((ui['sounds'], 1), (ui['music'], -1)):
        for sid, fname, sec, hz in recs:
            out.i32(sid)
            out.string(os.path.splitext(fname)[0])  # MG_SOUND_TRACK adds .ogg
            out.s16(1, repeat)   # priority, repeat count (-1 = loop)
            write('snd/' + fname, ogg(sec, hz))
    write('sounds', bytes(out.b))

    for path, w, h, cols in ui['images']:
        img = Image.new('RGB', (w, h))
        d = ImageDraw.Draw(img)
        for i, c in enumerate(cols):
            d.rectangle([i * w // len(cols), 0, (i + 1) * w // len(cols) - 1, h - 1], fill=c)
        buf = io.BytesIO()
        img.save(buf, 'JPEG' if path.endswith('.jpg') else 'PNG')
        write(path, buf.getvalue())

    t = texts(os.path.join(HERE, 'texts.txt'))
    write('game.d', '\r\n'.join(t['game.d']).encode('utf-8'))
    write('translate', b''.join(utf(r) for r in t['translate']))
    write('terms_cfg.dat', b''.join(utf(r) for r in t['terms_cfg.dat']))
    write('settings.dat', b''.join(utf(xhex(r)) for r in t['settings.dat']))


if __name__ == '__main__':
    main()
