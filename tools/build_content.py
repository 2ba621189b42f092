#!/usr/bin/env python3
"""Builds the content databases and the placeholder media of src/main/assets from tools/content.

  python3 tools/build_content.py

For each content set <name> (app_default, toeic, toefl, ielts, cambridge) it runs
content/schema.sql, content/common.sql (the contest sets only) then content/<name>.sql into src/main/assets/databases/<name>/learning.db
(user_version 0: the app stamps its own version on first open). It also writes the placeholder
images (one solid colour each) and the sound of assets/export/. Run it after changing a script
and commit the files it writes.
"""
import math
import os
import sqlite3
import struct
import wave
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CONTENT = os.path.join(ROOT, 'tools', 'content')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
SETS = ['app_default', 'toeic', 'toefl', 'ielts', 'cambridge']

IMAGES = {  # name: RGB
    'grammar': (0x3F, 0x51, 0xB5), 'vocabulary': (0x4C, 0xAF, 0x50), 'listening': (0xFF, 0x98, 0x00),
    'office': (0x79, 0x55, 0x48), 'series': (0x00, 0x96, 0x88), 'simulation': (0xE9, 0x1E, 0x63),
}


def build_db(name):
    folder = os.path.join(ASSETS, 'databases', name)
    os.makedirs(folder, exist_ok=True)
    path = os.path.join(folder, 'learning.db')
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute('PRAGMA page_size=1024')
    scripts = ('schema.sql', name + '.sql') if name == 'app_default' else ('schema.sql', 'common.sql', name + '.sql')
    for script in scripts:
        with open(os.path.join(CONTENT, script), encoding='utf-8') as f:
            db.executescript(f.read())
    db.commit()
    db.execute('VACUUM')
    db.close()
    return path


def png(path, rgb, size=48):
    row = b'\x00' + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


def beep(path, seconds=0.3, rate=8000, freq=660):
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(128 + int(60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(int(seconds * rate))))


def main():
    for name in SETS:
        print(build_db(name))
    img = os.path.join(ASSETS, 'export', 'img')
    os.makedirs(img, exist_ok=True)
    for name, rgb in IMAGES.items():
        png(os.path.join(img, name + '.png'), rgb)
    sound = os.path.join(ASSETS, 'export', 'sound')
    os.makedirs(sound, exist_ok=True)
    beep(os.path.join(sound, 'announcement.wav'))


if __name__ == '__main__':
    main()
