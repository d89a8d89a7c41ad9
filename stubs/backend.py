#!/usr/bin/env python3
"""A stand-in for the SDK's campaign backend, for local runs of the example; not the real service.

Serves the SDK's POST JSON endpoints (init, events/...) on 127.0.0.1 with answers taken from a
campaign file (default: campaign.json next to this script). Tokens live in memory only.

    python3 stubs/backend.py [--port 8080] [--campaign FILE]
"""
import argparse
import json
import os
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

EVENT_KINDS = ("beacon", "beacon-exit", "bluetooth", "wifi", "geofence", "interaction")

campaign = {}
issued_tokens = set()
tokens_lock = threading.Lock()


def fail(message):
    return 401, {"result": False, "resultCode": 401, "resultMessage": message}


def ok(**fields):
    answer = {"result": True, "resultCode": 200, "resultMessage": "OK"}
    answer.update(fields)
    return answer


def handle_init(body):
    if not body.get("appKey"):
        return fail("missing appKey")
    token = secrets.token_hex(16)
    with tokens_lock:
        issued_tokens.add(token)
    init = campaign.get("init", {})
    # Defaults for the fields the SDK requires, overridden by the campaign's "init" object.
    answer = {
        "UUIDList": [], "geofenceList": [], "subdomain": "", "versionMessage": None,
        "foregroundBeaconScanPeriod": 7.0, "foregroundBeaconBetweenScanPeriod": 50.0,
        "backgroundBeaconScanPeriod": 7.0, "backgroundBeaconBetweenScanPeriod": 50.0,
        "beaconEventInterval": 60.0, "beaconExitInterval": 60.0, "wifiEventInterval": 60.0,
        "initConditions": {"refreshPeriod": 1440.0, "triggerParameters": []},
        "locationAccuracy": {"horizontalAccuracy": 1000.0, "locationFastestInterval": 5.0,
                             "locationRequestInterval": 10.0},
        "bundleListEnabled": False, "offlineModeEnabled": False, "notification": None,
    }
    answer.update(init)
    answer.update(ok(accessToken=token))
    return 200, answer


def handle_event(kind, body):
    with tokens_lock:
        known = body.get("accessToken") in issued_tokens
    if not known:
        return fail("invalid access token")
    settings = campaign.get("events", {}).get(kind) or {}
    answer = ok(notification=settings.get("notification"))
    if kind == "geofence":
        answer["geofenceList"] = settings.get("geofenceList") or []
    return 200, answer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            body = None
        path = self.path.split("?", 1)[0].strip("/")
        shown = json.dumps(body, separators=(",", ":")) if body is not None else repr(raw)
        print(f"{self.command} /{path} {shown}", flush=True)
        if not isinstance(body, dict):
            status, answer = 400, {"result": False, "resultCode": 400, "resultMessage": "body is not a JSON object"}
        elif path == "init":
            status, answer = handle_init(body)
        elif path.startswith("events/") and path[len("events/"):] in EVENT_KINDS:
            status, answer = handle_event(path[len("events/"):], body)
        else:
            status, answer = not_found()
        self.reply(status, answer)

    def do_GET(self):
        print(f"{self.command} {self.path}", flush=True)
        self.reply(*not_found())

    def reply(self, status, answer):
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass  # requests are printed in do_POST/do_GET instead


def not_found():
    return 404, {"result": False, "resultCode": 404, "resultMessage": "not found"}


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in campaign backend for local runs.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--campaign", default=os.path.join(here, "campaign.json"))
    args = parser.parse_args()
    with open(args.campaign, encoding="utf-8") as f:
        campaign.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{args.port}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
