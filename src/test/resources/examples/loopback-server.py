#!/usr/bin/env python3
"""A loopback HTTP server for the AppExample runs: prints each request it is sent and answers Cxense's
/profile/user/segment with two segments of the asked site group. Usage: loopback-server.py PORT"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        print(f'{self.command} {self.path} {body}', flush=True)
        reply = b''
        if self.path == '/profile/user/segment':
            group = json.loads(body)['siteGroupIds'][0]
            reply = json.dumps({'segments': [{'id': f'{group}-1'}, {'id': f'{group}-2'}]}).encode()
        self.send_response(200)
        self.send_header('Content-Length', str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)

    do_GET = do_POST = answer

    def log_message(self, *args):
        pass


HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
