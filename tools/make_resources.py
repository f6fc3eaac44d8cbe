#!/usr/bin/env python3
"""Writes every resource the game loads into src/main/resources, from the text sources in tools/.

Run from anywhere: python3 tools/make_resources.py
"""
import os
import struct
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(os.path.dirname(TOOLS), 'src', 'main', 'resources')

CELL = 16                     # board cell size: the width of sheet frame 7
SCREEN_W = 176
HUD_W, HUD_H = 176, 28        # sheet frame 152: the HUD panel at the bottom of the screen
BOARD_W = 20                  # board width in half cells
TURN_ROWS = 9                 # rows counted from the bottom, floor included, within the cursor's reach
GEMS = 'rgbymc'
GEM_RGB = [0xE02828, 0x30C040, 0x3868F0, 0xF0D020, 0xD038D0, 0x20D0D0]
BACK_RGB = [0x4A3A6A, 0x2E5A4A, 0x6A4A2E, 0x2E4A6A, 0x5A2E4A, 0x4A5A2E, 0x3A3A3A, 0x6A2E2E]


def read(name):
    with open(os.path.join(TOOLS, name), encoding='utf-8') as f:
        return f.read().split('\n')


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---- Strings.dat: DataOutputStream.writeUTF records "KEY: value" ----

def strings():
    out = b''
    for line in read('strings.txt'):
        if not line:
            continue
        assert ': ' in line and ':' not in line[:line.index(': ')], line
        data = line.replace('\\n', '\n').encode('utf-8')
        out += struct.pack('>H', len(data)) + data
    write('Strings.dat', out)


# ---- images ----

class Img:
    def __init__(self, w, h, rgba=0):
        self.w, self.h = w, h
        self.px = bytearray(struct.pack('>I', rgba) * (w * h))

    def dot(self, x, y, rgba):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[4 * (y * self.w + x):4 * (y * self.w + x) + 4] = struct.pack('>I', rgba)

    def rect(self, x, y, w, h, rgba):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.dot(i, j, rgba)

    def hexagon(self, x, y, w, h, rgba):
        """A hexagon standing on a point, filling w x h."""
        q = max(1, h // 4)
        for j in range(h):
            d = min(j, h - 1 - j)
            half = w // 2 if d >= q else max(1, (w // 2) * (d + 1) // (q + 1))
            self.rect(x + w // 2 - half, y + j, 2 * half, 1, rgba)

    def disc(self, cx, cy, r, rgba):
        for j in range(cy - r, cy + r + 1):
            for i in range(cx - r, cx + r + 1):
                if (i - cx) ** 2 + (j - cy) ** 2 <= r * r + r:
                    self.dot(i, j, rgba)

    def blit(self, src, x, y):
        for j in range(src.h):
            for i in range(src.w):
                if src.px[4 * (j * src.w + i) + 3]:
                    self.px[4 * ((y + j) * self.w + x + i):4 * ((y + j) * self.w + x + i + 1)] = \
                        src.px[4 * (j * src.w + i):4 * (j * src.w + i + 1)]

    def png(self):
        raw = b''.join(b'\0' + bytes(self.px[4 * j * self.w:4 * (j + 1) * self.w]) for j in range(self.h))

        def chunk(kind, data):
            return (struct.pack('>I', len(data)) + kind + data
                    + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def opaque(rgb, alpha=255):
    return (rgb << 8) | alpha


def shade(rgb, f):
    return sum(min(255, int(((rgb >> s) & 255) * f)) << s for s in (16, 8, 0))


WHITE, BLACK, CLEAR = opaque(0xFFFFFF), opaque(0x101418), 0
GREY, DARK, PANEL, EDGE = opaque(0x56606A), opaque(0x30383E), opaque(0x2A3A44), opaque(0x8FA3AD)


def gem(rgb, size=CELL, edge=None, lit=False):
    img = Img(size, size)
    img.hexagon(0, 0, size, size, edge or opaque(shade(rgb, 0.55)))
    img.hexagon(1, 1, size - 2, size - 2, opaque(shade(rgb, 1.35) if lit else rgb))
    if size > 8:
        img.rect(size // 3, size // 4 + 1, 3, 2, opaque(shade(rgb, 1.8)))
    return img


def ring(size, rgba, width):
    img = Img(size, size)
    img.hexagon(0, 0, size, size, rgba)
    img.hexagon(width, width, size - 2 * width, size - 2 * width, CLEAR)
    return img


def joker(shift, lit):
    img = gem(0xFFFFFF, edge=WHITE if lit else opaque(0x808080))
    for j in range(2, CELL - 2):
        c = opaque(GEM_RGB[(j // 2 + shift) % 6])
        for i in range(CELL):
            if img.px[4 * (j * CELL + i) + 3] and 1 < i < CELL - 2:
                img.dot(i, j, c)
    return img


def filled(w, h, rgba, border=None):
    img = Img(w, h, rgba)
    if border:
        img.rect(0, 0, w, 1, border)
        img.rect(0, h - 1, w, 1, border)
    return img


def arrow(w, h, rgba, left):
    img = Img(w, h)
    for i in range(w):
        half = (i + 1) * h // (2 * w)
        img.rect(i if left else w - 1 - i, h // 2 - half, 1, 2 * half, rgba)
    return img


def dropper(left):
    img = Img(CELL, CELL)
    c = opaque(0xB07A40)
    img.rect(0, 0, CELL, 3, c)
    img.rect(0, CELL - 3, CELL, 3, c)
    img.rect(CELL - 3 if left else 0, 0, 3, CELL, c)
    img.blit(arrow(4, 3, WHITE, left), 6, 0)
    return img


def clock(size, face=WHITE):
    img = Img(size, size)
    c = size // 2
    img.disc(c, c, c - 1, WHITE)
    img.disc(c, c, c - 3, face)
    img.rect(c, 2, 1, c - 1, BLACK)
    img.rect(c, c, c - 2, 1, BLACK)
    return img


def star(size, rgba):
    img = Img(size, size)
    c = size // 2
    img.rect(c - 1, 0, 2, size, rgba)
    img.rect(0, c - 1, size, 2, rgba)
    for d in range(-c // 2, c // 2):
        img.dot(c + d, c + d, rgba)
        img.dot(c + d, c - 1 - d, rgba)
    return img


def preview(rows):
    """Sheet image of a board: 4 pixels a half cell, 8 a row."""
    img = Img(4 * BOARD_W, 8 * len(rows), opaque(0x1E2C32))
    for y, row in enumerate(rows):
        for x, v in enumerate(row):
            if v == 254 and (x + y) % 2 == 0:
                img.hexagon(4 * x, 8 * y, 8, 8, opaque(0x3A4A54))
            elif v == 11:
                img.rect(4 * x, 8 * y, 4, 8, GREY)
            elif v in (4, 5):
                img.blit(arrow(8, 8, opaque(0xE0A040), v == 5), 4 * x, 8 * y)
            elif v == 36:
                img.rect(4 * x, 8 * y + 6, 8, 2, opaque(0xB07A40))
            elif v == 12:
                img.hexagon(4 * x, 8 * y, 8, 8, opaque(0x8A9098))
    return img


# ---- boards: /res/l.rbl, /res/p.rbl ----

CELL_CODE = {'.': 254, '#': 11, '>': 4, '<': 5, '=': 36, 'O': 12}


def board_rows(lines):
    """Board lines (cells 1..18) to rows of 20 cell values."""
    rows = []
    for y, line in enumerate(lines):
        row = [11] + [255] * (BOARD_W - 2) + [11]
        for p, ch in enumerate(line.ljust(BOARD_W - 2)):
            x = p + 1
            if ch in CELL_CODE:
                row[x] = CELL_CODE[ch]
                if ch != '#':
                    assert x + 1 < BOARD_W - 1, line
                    row[x + 1] = 254 if ch == '.' else 255
                if ch == '.':
                    assert (x + y) % 2 == 0 and 1 <= x <= BOARD_W - 3, line
        rows.append(row)
    return rows


def grid(rows):
    """A grid record: width, height, then the cells column by column."""
    return bytes([BOARD_W, len(rows)] + [rows[y][x] for x in range(BOARD_W) for y in range(len(rows))])


def blocks(name, word):
    """(header words, following lines) for each block of a text source, skipping its description."""
    lines, found = read(name), []
    for line in lines:
        if line.startswith(word + ' '):
            found.append((line.replace(',', ' ').replace(':', ' ').split(), []))
        elif found and line.strip():
            found[-1][1].append(line)
    return found


def boards():
    layouts = [board_rows(lines) for _, lines in blocks('layouts.txt', 'board')]
    assert len(layouts) == 8 and all(len(rows) == 11 for rows in layouts)
    records = [bytes([BOARD_W, TURN_ROWS, 0]) + grid(rows[:2]) + grid(rows[2:4]) + grid(rows[4:]) for rows in layouts]
    write('res/l.rbl', table(records, 0))

    records = []
    for words, lines in blocks('puzzles.txt', 'puzzle'):
        layout, turns = int(words[words.index('board') + 1]), int(words[words.index('turns') + 1])
        cells = [[254] * BOARD_W for _ in range(6)]
        for y, line in enumerate(lines, 6 - len(lines)):
            for p, ch in enumerate(line):
                if ch in GEMS:
                    assert (p + 1 + y) % 2 == 0, line
                    cells[y][p + 1] = 41 + 2 * GEMS.index(ch)
        records.append(bytes([layout - 1, turns]) + grid(cells))
    assert len(records) == 28
    write('res/p.rbl', table(records, 2))
    return [preview(rows) for rows in layouts]


def table(records, pad):
    """A count byte, an int offset per record, pad bytes, then the records."""
    head, at = bytes([len(records)]), 0
    for r in records:
        head += struct.pack('>i', at)
        at += len(r)
    return head + bytes(pad) + b''.join(records)


# ---- stages: /res/walk.bin, /res/arkada.bin ----

def stages():
    for name, word, size in (('walk.bin', 'strategy', 12), ('arkada.bin', 'arcade', 8)):
        out = b''
        lines = next(lines for words, lines in blocks('stages.txt', 'mode') if words[1] == word)
        for line in lines:
            words = line.split()
            row = [int(w) for w in words[:6]] + [0] * (size - 6)
            goal = words[6:]
            colour = [GEMS.index(w) + 1 for w in goal if len(w) == 1 and w in GEMS]
            assert all(c <= row[1] for c in colour), line
            number = [int(w) for w in goal if w.isdigit()]
            if goal[0] == 'all':
                row[6] = colour[0]
            elif goal[0] == 'score':
                row[7] = number[0]
                if 'in' in goal:
                    row[6] = number[1]
            elif goal[0] == 'hold':
                row[6] = number[0]
            elif goal[0] == 'take':
                for i, (c, n) in enumerate(zip(colour, number)):
                    row[8 + 2 * i:10 + 2 * i] = [c, n]
            else:
                assert goal == ['clear'], line
            out += struct.pack('>%dh' % (size + 1), *(row + [-1]))
        assert len(lines) == 40, name
        write('res/' + name, out)


# ---- sprite sheet: /res/pic.ndx and /res/p<k>.png ----

def sheet_frames(previews):
    f = {3: ring(CELL, WHITE, 2), 4: dropper(False), 5: dropper(True), 7: ring(CELL, opaque(0x7090A0, 96), 1),
         10: filled(8, CELL, GREY, DARK), 11: filled(8, CELL, GREY, DARK), 12: gem(0x8A9098),
         34: filled(CELL, 6, GREY, EDGE), 36: Img(CELL, CELL), 38: clock(CELL, CLEAR), 39: Img(CELL, CELL, opaque(0, 88)),
         58: star(CELL, WHITE), 59: star(8, WHITE), 60: ring(10, opaque(0xF0D020), 2),
         61: ring(10, opaque(0xE02828), 3), 62: clock(10), 63: filled(36, 6, DARK, EDGE),
         64: filled(34, 4, opaque(0xF0D020)), 65: filled(34, 4, opaque(0x30C040)),
         72: arrow(6, 8, WHITE, False), 73: arrow(6, 8, WHITE, True), 74: ring(CELL, opaque(0xF0D020), 2),
         76: star(24, opaque(0xF0D020)), 77: gem(0xF09030, 12), 78: gem(0x20D0D0, 12), 88: filled(4, 4, WHITE),
         99: filled(8, 4, opaque(0xE02828)), 114: gem(0xF0D020, 8),
         135: filled(4, 16, PANEL, EDGE), 136: filled(8, 16, PANEL, EDGE), 137: filled(4, 16, PANEL, EDGE),
         152: filled(HUD_W, HUD_H, PANEL, EDGE), 159: filled(SCREEN_W, 18, PANEL, EDGE),
         167: filled(6, 3, EDGE), 169: filled(6, 3, EDGE), 176: filled(6, 8, DARK), 182: filled(6, 12, EDGE),
         173: Img(14, 10), 177: arrow(14, 10, opaque(0x30C040), False), 188: arrow(14, 10, opaque(0xF0D020), True),
         174: filled(2, 12, WHITE), 193: arrow(12, 16, WHITE, True), 194: arrow(12, 16, WHITE, False),
         195: arrow(12, 16, opaque(0xF0D020), True), 196: arrow(12, 16, opaque(0xF0D020), False)}
    f[36].rect(0, CELL - 3, CELL, 3, opaque(0xB07A40))
    for j in (1, 4, 7):
        f[173].rect(0, j, 14, 2, WHITE)
    f[99].rect(6, 0, 2, 4, CLEAR)
    for n, sides in {185: 'tl', 186: 'bl', 189: 'b', 190: 'br', 191: 't', 192: 'tr'}.items():
        f[n] = Img(4, 4)
        for s in sides:
            f[n].rect(3 if s == 'r' else 0, 3 if s == 'b' else 0, 1 if s in 'lr' else 4, 1 if s in 'tb' else 4, WHITE)
    for c, rgb in enumerate(GEM_RGB):
        f[40 + 2 * c] = gem(rgb, edge=WHITE, lit=True)
        f[41 + 2 * c] = gem(rgb)
        f[52 + c] = gem(rgb, 8)
    for k, fuse in enumerate((0xF09030, 0xE02828)):
        f[66 + k] = Img(CELL, CELL)
        f[66 + k].disc(8, 9, 3, BLACK)
        f[66 + k].disc(11, 3, 1, opaque(fuse))
    for k in range(4):
        f[68 + k] = joker(k % 2, k >= 2)
    for k, img in enumerate(previews):
        f[80 + k] = img
    return f


def pack(frames, width):
    """Shelf-packs a block's frames into one image: (image, {frame: (x, y, w, h)}, blank place)."""
    blank = Img(8, 8)
    order = sorted(frames, key=lambda n: (-frames[n].h, n))
    places, x, y, shelf = {}, 0, 0, 0
    for n in order:
        img = frames[n]
        if x + img.w > width:
            x, y, shelf = 0, y + shelf, 0
        places[n] = (x, y, img.w, img.h)
        x, shelf = x + img.w, max(shelf, img.h)
    atlas = Img(width, y + shelf + 8)
    for n, (px, py, w, h) in places.items():
        atlas.blit(frames[n], px, py)
    return atlas, places, (0, y + shelf, blank.w, blank.h)


def sheet(previews):
    frames = sheet_frames(previews)
    index = struct.pack('>iii', 1, 3, 200) + struct.pack('>ii', 3, 0)
    for k in (1, 2):
        part = {n: img for n, img in frames.items() if (k - 1) * 100 <= n < k * 100}
        atlas, places, blank = pack(part, 256)
        write('res/p%d.png' % k, atlas.png())
        index += struct.pack('>i', 100)
        for n in range((k - 1) * 100, k * 100):
            index += struct.pack('>4h', *places.get(n, blank))
    write('res/pic.ndx', index)
    return frames


def title():
    img = Img(SCREEN_W, 220, opaque(0x1E2C32))
    img.hexagon(28, 50, 120, 120, opaque(0x2A3A44))
    for c, (dx, dy) in enumerate(((0, -36), (32, -18), (32, 18), (0, 36), (-32, 18), (-32, -18))):
        img.blit(gem(GEM_RGB[c], 28), 74 + dx, 96 + dy)
    img.blit(joker(0, True), 80, 102)
    for c in range(6):
        img.blit(gem(GEM_RGB[c], 16), 40 + 16 * c, 20)
        img.blit(gem(GEM_RGB[5 - c], 16), 40 + 16 * c, 184)
    write('res/p0.png', img.png())


def backs():
    for k, rgb in enumerate(BACK_RGB, 1):
        img = Img(160, 176, opaque(rgb))
        img.hexagon(20, 28, 120, 120, opaque(shade(rgb, 1.4)))
        img.hexagon(50, 58, 60, 60, opaque(shade(rgb, 1.8)))
        for i in range(k):
            img.blit(gem(GEM_RGB[i % 6], 12), 80 - 7 * k + 14 * i, 156)
        write('res/back%d.png' % k, img.png())


# ---- animations: /res/anim.ani ----

def animations(frames):
    """Each animation is a list of frames (duration, [(sheet frame, x, y)], [(anchor x, y)])."""
    def one(*parts, anchors=()):
        return [(1, list(parts), list(anchors))]

    def hud(*parts, anchors=()):
        return one((152, 0, 0), *parts, anchors=anchors)

    a = {n: [(1, [], [])] for n in range(42)}
    a[0] = [(2, [(58, 0, 0)], [(1, 0)]), (2, [(58, 0, 0)], [(1, 0)]), (2, [(59, 4, 4)], []), (2, [(59, 4, 4)], [])]
    a[1] = [(6, [(66, 0, 0)], []), (6, [(67, 0, 0)], [])]
    a[2] = [(1, [(59, -4, -4)], []), (1, [(59, -4, -4)], []), (1, [(88, -2, -2)], []), (1, [(88, -2, -2)], [])]
    for c in range(6):
        a[3 + c] = [(2, [(41 + 2 * c, 0, 0)], []), (2, [(40 + 2 * c, 0, 0)], []),
                    (2, [(52 + c, 4, 4)], []), (2, [(59, 4, 4)], [])]
    a[9] = [(4, [(68, 0, 0)], []), (4, [(69, 0, 0)], [])]
    a[10] = [(4, [(70, 0, 0)], []), (4, [(71, 0, 0)], [])]
    a[19] = [(2, [(76, -12, -12)], []), (2, [(76, -12, -12)], []), (2, [(59, -4, -4)], [])]
    a[20] = a[21] = [(2, [(77, -6, -6)], []), (2, [(77, -6, -6)], []), (2, [(59, -4, -4)], [])]
    left, right = (4, 7), (112, 7)
    a[22] = hud(anchors=(left, right, left, right))
    a[23] = hud((60, 4, 7), anchors=((16, 20),))
    a[24] = hud(anchors=((114, 6),))
    a[25] = hud(anchors=((4, 6), (114, 6), (22, 20), (132, 20)))
    a[26] = hud((63, 126, 10), anchors=((127, 11),))
    a[27] = hud()
    a[28] = one((64, 0, 0))
    a[29] = one((65, 0, 0))
    a[30] = one((62, 0, 0), anchors=((12, 13),))
    a[31] = one((61, 0, 0), (63, 12, 2), anchors=((13, 3),))
    a[32] = hud(anchors=((114, 6), (132, 20)))
    a[33] = a[34] = [(1, [(78, 0, -12)], []), (1, [(77, 0, -12)], [])]
    a[35] = [(1, [(59, 0, 0)], []), (1, [(88, 2, 2)], []), (1, [], [])]
    a[36] = one((74, 0, 0))
    # rotation: parts 0..3 drawn at the cursor, parts 4..9 place the six moving gems
    spots = [(CELL, 0), (CELL // 2, CELL), (-CELL // 2, CELL), (-CELL, 0), (-CELL // 2, -CELL), (CELL // 2, -CELL)]
    for anim, step, mark in ((37, 1, 72), (38, -1, 73)):
        a[anim] = []
        for t in range(1, 5):
            moving = []
            for d, (x0, y0) in enumerate(spots):
                x1, y1 = spots[(d + step) % 6]
                moving.append((0, x0 + (x1 - x0) * t // 5, y0 + (y1 - y0) * t // 5))
            a[anim].append((1, [(74, 0, 0), (mark, 5, 4), (0, 0, 0), (0, 0, 0)] + moving, []))
    a[39] = [(8, [(193, -16, 0)], []), (8, [(193, -18, 0)], [])]
    a[40] = [(8, [(194, 4, 0)], []), (8, [(194, 6, 0)], [])]
    a[41] = [(1, [(80 + k, 0, 0)], []) for k in range(8)]

    def box(parts):
        if not parts:
            return 0, 0, 0, 0
        x0 = min(x for n, x, y in parts)
        y0 = min(y for n, x, y in parts)
        x1 = max(x + frames[n].w if n in frames else x + 8 for n, x, y in parts)
        y1 = max(y + frames[n].h if n in frames else y + 8 for n, x, y in parts)
        return x0, y0, x1 - x0, y1 - y0

    out = struct.pack('>ii', 1, len(a))
    for n in range(len(a)):
        out += struct.pack('>5h', len(a[n]), 0, 0, *box(a[n][0][1])[2:])
        for duration, parts, anchors in a[n]:
            out += struct.pack('>4hbbhhb', *box(parts), len(parts), duration, 0, 0, len(anchors))
            out += b''.join(struct.pack('>hh', *p) for p in anchors)
            out += b''.join(struct.pack('>3h', *p) for p in parts)
    write('res/anim.ani', out)


# ---- sounds: 0.1 s of silence, PCM 8 kHz 8 bit mono ----

def sounds():
    pcm = b'\x80' * 800
    wav = (b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt '
           + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(pcm)) + pcm)
    for name in ('Down', 'Effect', 'Rotate', 'Vanish', 'Bomb', 'Bonus', 'Click', 'GameWin', 'Lose', 'Win', 'Menu'):
        write('res/%s.wav' % name, wav)


if __name__ == '__main__':
    strings()
    frames = sheet(boards())
    animations(frames)
    stages()
    title()
    backs()
    sounds()
