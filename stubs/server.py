#!/usr/bin/env python3
"""Stand-in for the servers the app calls, which can't be had here: the app's own server (named
both rail.example and transit-data.example, path /rr3/) and the KMB, Citybus/NWFB, NLB and MTR
arrival-time services (etav3.kmb.hk, rt.data.gov.hk).

It is an HTTP proxy on 127.0.0.1 (port: first argument, default 8899): the app reaches it through
the JVM's http(s).proxyHost/Port settings. Plain http requests come in absolute form; https ones
come through CONNECT, and this proxy ends their TLS itself with a certificate it makes at start
(openssl) for the outside hosts, and writes a trust store holding it (keytool) to stubs/.run/.
Answers are computed from the request and the small data set in stubs/data.json; arrival times
from the clock, as the next departures from a headway per route or line. Unknown stations,
routes or lines get an empty list. Standard library only.
"""
import json, os, re, ssl, subprocess, sys
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
TLS = os.path.join(HERE, ".run")
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
HK = timezone(timedelta(hours=8))
STOPS = ["SZ", "GZ", "DG", "HK", "KH", "TW", "MO"]   # json{..}stop.php, by district
TRIPS = {"SZ": "0", "": "1", "HK": "3", "KH": "4", "TW": "5"}  # json{..}trip.php, by area


def make_tls():
    """A self-signed certificate for the outside https hosts, and a PKCS12 trust store holding it."""
    os.makedirs(TLS, exist_ok=True)
    key, cert, store = (os.path.join(TLS, n) for n in ("key.pem", "cert.pem", "trust.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=rt.data.gov.hk",
                    "-addext", "subjectAltName=DNS:rt.data.gov.hk,DNS:etav3.kmb.hk", "-keyout", key, "-out", cert],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore", store,
                    "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


def departures(headway, offset, n=3):
    """The next n departures (HK time) on a timetable of one every headway minutes, shifted by offset."""
    t = datetime.now(HK).replace(second=0, microsecond=0) + timedelta(minutes=1)
    while (t.hour * 60 + t.minute - offset) % headway:
        t += timedelta(minutes=1)
    return [t + timedelta(minutes=headway * i) for i in range(n)]


def pick(rows, **match):
    return [r for r in rows if all(r.get(k) == v for k, v in match.items())]


def strip(row, *extra):
    return {k: v for k, v in row.items() if k not in ("district", "station", "on", "off", "headway", "all", "ends") + extra}


def app_server(script, q):
    """The app's server: {"data":[...]} for each script."""
    if script == "jsonStation.php":
        rows = pick(DATA["stations"], district=q.get("district"))
        line = q.get("line", "")
        return [strip(r) for r in rows if line == "" or line in r["all"]]
    if script == "jsonCar.php":
        line = q.get("line", "")
        return [r for r in DATA["cars"] if line in ("", r["line"])]
    if script == "jsonAllExit.php":
        return [strip(r) for r in pick(DATA["exits"], district=q.get("district"), station=q.get("station"))]
    if script == "jsonDestBus.php":
        return [strip(r) for r in pick(DATA["dests"], station=q.get("station"))]
    if script == "jsonStationBus.php":
        rows = pick(DATA["buses"], on=q.get("on"))
        return [strip(r) for r in rows if "off" not in q or r["off"] == q["off"]]
    m = re.fullmatch(r"json(\w*?)(stop|trip)\.php", script)
    if m and m.group(2) == "stop" and m.group(1) in STOPS:
        return [strip(r) for r in pick(DATA["stops"], district=str(STOPS.index(m.group(1))), station=q.get("station"))]
    if m and m.group(2) == "trip" and m.group(1) in TRIPS:
        return trip(TRIPS[m.group(1)], q.get("on"), q.get("off"), q.get("exit"))
    return None


def trip(district, on, off, exit):
    """The stored trip from on to off, ending at the exit asked for; none if off has no such exit."""
    if not pick(DATA["exits"], district=district, station=off, exit=exit):
        return []
    rows = []
    for t in pick(DATA["trips"], district=district, on=on, off=off):
        rows += [dict(r, exit=exit if r["layer"] == "9" else r.get("exit", "")) for r in t["rows"]]
    return rows


def kmb(q):
    bus = pick(DATA["buses"], route=q.get("route"), bound=q.get("bound"), stop1=q.get("stop"))
    bus = [b for b in bus if b["mode"] in ("1", "3")]
    if not bus:
        return {"response": []}
    times = departures(bus[0]["headway"], int(q.get("stop_seq") or 0))
    return {"response": [{"t": t.strftime("%H:%M") + (" 預定班次" if q.get("lang") == "tc" else " Scheduled"),
                          "ex": t.strftime("%Y-%m-%d %H:%M:%S")} for t in times]}


def citybus(co, stop, route):
    bus = [b for b in pick(DATA["buses"], co=co, route=route) if "00" + b["stop2"] == stop and b["mode"] in ("2", "3")]
    if not bus:
        return {"data": []}
    b = bus[0]
    seq = b["seq2"] if b["seq2"] != "777" else "1"
    return {"data": [{"co": co, "route": route, "seq": seq, "eta": t.strftime("%Y-%m-%dT%H:%M:%S%z"),
                      "dest_tc": b["dc"], "dest_en": b["de"], "rmk_tc": "", "rmk_en": ""}
                     for t in departures(b["headway"], int(seq))]}


def nlb(body):
    ask = json.loads(body or b"{}")
    bus = [b for b in DATA["buses"] if b["mode"] == "4" and b["bound"] == str(ask.get("routeId")) and b["stop1"] == str(ask.get("stopId"))]
    if not bus:
        return {"estimatedArrivals": []}
    return {"estimatedArrivals": [{"estimatedArrivalTime": t.strftime("%Y-%m-%d %H:%M:%S"), "routeVariantName": bus[0]["de"]}
                                  for t in departures(bus[0]["headway"], int(bus[0]["seq1"] or 0))]}


def mtr(line, sta):
    st = pick(DATA["stations"], district="3", line=line, stop=sta)
    if not st or line not in DATA["headways"]:
        return {"data": {}}
    h = DATA["headways"][line]
    sides = {}
    for d, plat in (("UP", "1"), ("DOWN", "2")):
        sides[d] = [{"plat": plat, "dest": st[0]["ends"][d], "time": t.strftime("%Y-%m-%d %H:%M:%S")}
                    for t in departures(h, 0 if d == "UP" else h // 2)] if st[0]["ends"].get(d) else []
    return {"data": {line + "-" + sta: sides}}


class Proxy(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tunnel = None

    def do_CONNECT(self):
        self.send_response(200, "Connection Established")
        self.end_headers()
        self.tunnel = self.path.split(":")[0]
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        host = url.hostname or self.tunnel or self.headers.get("Host", "").split(":")[0]
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        out = None
        if host in ("rail.example", "transit-data.example") and url.path.startswith("/rr3/"):
            rows = app_server(url.path[5:], q)
            out = None if rows is None else {"data": rows}
        elif host == "etav3.kmb.hk" and q.get("action") == "geteta":
            out = kmb(q)
        elif host == "rt.data.gov.hk":
            m = re.fullmatch(r"/v1/transport/citybus-nwfb/eta/(\w+)/(\w+)/(\w+)/?", url.path)
            if m:
                out = citybus(*m.groups())
            elif url.path == "/v1/transport/nlb/stop.php" and q.get("action") == "estimatedArrivals":
                out = nlb(body)
            elif url.path == "/v1/transport/mtr/getSchedule.php":
                out = mtr(q.get("line"), q.get("sta"))
        data = json.dumps(out if out is not None else {"error": "not found"}, ensure_ascii=False).encode()
        self.send_response(200 if out is not None else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        self.wfile.flush()


if __name__ == "__main__":
    tls = make_tls()
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8899), Proxy)
    server.tls = tls
    print("stub listening on %s:%d, trust store %s" % (server.server_address + (os.path.join(TLS, "trust.p12"),)), flush=True)
    server.serve_forever()
