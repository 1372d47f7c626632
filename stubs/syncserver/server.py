#!/usr/bin/env python3
"""Stand-in for the app's sync server (and its licence server), for runs and tests on this machine.

The real server can't be had. This one answers the app's POST requests (one JSON object, field `todo`)
from a data file (users, organisations, species parameters, areas, documents) and keeps what the app
uploads in a folder. As licence server it always refuses: the licence date it gives has passed.

    python3 stubs/syncserver/server.py --port 8080 --data stubs/syncserver/data.json --store /tmp/sync-store
"""
import argparse
import base64
import json
import os
import re
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.Lock()
DAY_MS = 24 * 60 * 60 * 1000


def bounds(geomtext):
    """minLat, minLon, maxLat, maxLon and the centre of a WKT geometry (x is lon, y is lat)."""
    nums = [float(n) for n in re.findall(r'-?\d+(?:\.\d+)?', geomtext)]
    lons, lats = nums[0::2], nums[1::2]
    b = {'minLat': min(lats), 'minLon': min(lons), 'maxLat': max(lats), 'maxLon': max(lons)}
    b['centerLat'] = (b['minLat'] + b['maxLat']) / 2
    b['centerLon'] = (b['minLon'] + b['maxLon']) / 2
    return b


def area_row(area):
    row = dict(area)
    row.update(bounds(area['geomtext']))
    return row


def keep(store, name, items):
    """Appends the received items to <store>/<name>.json (a JSON array)."""
    path = os.path.join(store, name + '.json')
    with LOCK:
        kept = []
        if os.path.exists(path):
            with open(path, encoding='utf-8') as f:
                kept = json.load(f)
        kept.extend(items)
        with open(path, 'w', encoding='utf-8') as f:
            json.dump(kept, f, ensure_ascii=False, indent=1)


def keep_images(store, ret_id, images):
    folder = os.path.join(store, 'images', os.path.basename(ret_id))
    os.makedirs(folder, exist_ok=True)
    for image in images:
        with open(os.path.join(folder, os.path.basename(image['name'])), 'wb') as f:
            f.write(base64.b64decode(image['img']))


def answer(data, store, req):
    user = next((u for u in data['users']
                 if u['loginName'] == req.get('loginName') and u['password'] == req.get('password')), None)
    if user is None:
        return {'errorCode': 'Hibás felhasználónév vagy jelszó'}
    todo = req.get('todo')
    if todo == 'checkLogin':
        return {'successCode': 'success', 'userName': user['userName'], 'smsNum': user.get('smsNum'),
                'licenszcheck': True, 'licenszdatum': int(time.time() * 1000) - DAY_MS}
    if todo == 'getOrganisationStructure':
        return {'resultList': data['organisations']}
    if todo == 'getFafajList':
        return {'resultList': data['fafajok']}
    if todo == 'getRetidListSize':
        return {'result': {'size': len(data['areas'])}}
    if todo == 'getAzokListLimitOffset':
        offset, limit = int(req['offset']), int(req['limit'])
        return {'resultList': [area_row(a) for a in data['areas'][offset:offset + limit]]}
    if todo == 'getDocumentsByRetidList':
        ret_ids = json.loads(req.get('retidList', '[]'))
        return {'resultList': [{'retid': r, 'adatLista': data['documents'][r]}
                               for r in ret_ids if r in data['documents']]}
    if todo == 'setNewFtbList':
        keep(store, 'ftbs', json.loads(req['ftbs']))
    elif todo == 'setImageList':
        keep_images(store, req['retId'], json.loads(req['images']))
    elif todo == 'setPolygonList':
        keep(store, 'polygons', json.loads(req['polygons']))
    elif todo == 'setNoteList':
        keep(store, 'notes', json.loads(req['notes']))
    else:
        return {'errorCode': 'Ismeretlen művelet: %s' % todo}
    return {'result': 'OK'}


def main():
    parser = argparse.ArgumentParser(description='Stand-in sync server')
    parser.add_argument('--port', type=int, required=True)
    parser.add_argument('--data', required=True)
    parser.add_argument('--store', required=True)
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        data = json.load(f)
    os.makedirs(args.store, exist_ok=True)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
            reply = answer(data, args.store, json.loads(body.decode('utf-8')))
            out = json.dumps(reply).encode('ascii')
            self.send_response(200)
            self.send_header('Content-Type', 'application/json; charset=utf-8')
            self.send_header('Content-Length', str(len(out)))
            self.end_headers()
            self.wfile.write(out)

    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('sync stand-in on port %d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
