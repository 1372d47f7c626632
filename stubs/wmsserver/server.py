#!/usr/bin/env python3
"""Stand-in for the WMS server of the map's WMS layers (MELREVEL_WMS rows and "Orto 2005"), for runs and tests.

The real server and its map renderer can't be had. This one answers a WMS GetMap request with a PNG of the asked
WIDTH x HEIGHT in one plain colour worked out from LAYERS, so that each layer is told apart; nothing is rendered.
The map settings (WMS host and port) point the app at it.

    python3 stubs/wmsserver/server.py --port 8081
"""
import argparse
import struct
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def colour(layers):
    """An opaque RGB colour of the layer name."""
    crc = zlib.crc32(layers.encode('utf-8'))
    return bytes([crc >> 16 & 0xFF, crc >> 8 & 0xFF, crc & 0xFF])


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = (b'\0' + rgb * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = {k.upper(): v[0] for k, v in parse_qs(urlparse(self.path).query).items()}
        if query.get('REQUEST', '').lower() != 'getmap':
            self.send_error(400, 'only GetMap is served')
            return
        body = png(int(query.get('WIDTH', 256)), int(query.get('HEIGHT', 256)), colour(query.get('LAYERS', '')))
        self.send_response(200)
        self.send_header('Content-Type', 'image/png')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8081)
    ThreadingHTTPServer(('localhost', parser.parse_args().port), Handler).serve_forever()
