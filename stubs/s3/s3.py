#!/usr/bin/env python3
"""Stand-in for Amazon S3: serves <root>/<bucket>/<key> to HEAD and GET, reached as an https proxy.

The JVM's https proxy settings send `CONNECT s3.amazonaws.com:443` here; the tunnel then speaks TLS
with the given certificate, and path-style requests are answered from the files under the root.
Usage: s3.py ROOT CERT_PEM   (listens on a free port of 127.0.0.1 and prints it on its first line)
"""
import hashlib, os, ssl, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit


class S3(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")

    def do_HEAD(self):
        self.answer(False)

    def do_GET(self):
        self.answer(True)

    def answer(self, with_body):
        root = os.path.realpath(self.server.root)
        path = os.path.realpath(os.path.join(root, unquote(urlsplit(self.path).path).lstrip("/")))
        if path.startswith(root + os.sep) and os.path.isfile(path):
            with open(path, "rb") as f:
                body = f.read()
            self.send_response(200)
            self.send_header("ETag", '"%s"' % hashlib.md5(body).hexdigest())
            self.send_header("Content-Type", "application/octet-stream")
        else:
            body = b"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>" \
                   b"<Message>The specified key does not exist.</Message></Error>"
            self.send_response(404)
            self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if with_body:
            self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 0), S3)
    server.root = sys.argv[1]
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(sys.argv[2])
    print(server.server_address[1], flush=True)
    server.serve_forever()
