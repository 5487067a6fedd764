#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per image (usage: placeholder.py out.png RRGGBB [circle|square])."""
import struct, sys, zlib

def png(path, rgb, shape="square", n=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = b""
    for y in range(n):
        row = b"\0"
        for x in range(n):
            inside = shape != "circle" or (x - n / 2 + .5) ** 2 + (y - n / 2 + .5) ** 2 <= (n / 2) ** 2
            row += bytes((r, g, b, 255 if inside else 0))
        rows += row
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 6, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else "square")
