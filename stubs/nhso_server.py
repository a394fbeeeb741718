#!/usr/bin/env python3
"""Stand-in for the NHSO kiosk service that the agent calls under /secure/api/kiosk/.

    python3 stubs/nhso_server.py --token TOKEN --hcode HCODE [--port 8090] [--people FILE]

It listens on 127.0.0.1 and keeps its people (stubs/nhso_people.json unless told otherwise), their
drafts and new authen codes in memory. A call without X-KIOSK-Authentication: TOKEN gets 401.
Every successful reply carries X-KIOSK-Refresh-Token twice, a new refresh token and then its time.
Bodies are compact UTF-8 JSON without nulls and without Content-Length (the connection closes).
"""
import argparse
import json
import os
import secrets
import threading
from datetime import datetime
from http import HTTPStatus
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/secure/api/kiosk/"
PERSON_FIELDS = ("pid", "titleName", "fname", "lname", "birthDate", "sex", "claimServices")


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


class Kiosk:
    def __init__(self, hcode, people):
        self.hcode = hcode
        self.people = {person["pid"]: person for person in people}
        self.drafts = {}
        self.lock = threading.Lock()

    def person(self, pid):
        if pid not in self.people:
            raise HttpError(HTTPStatus.NOT_FOUND, "no person with pid %s" % pid)
        return self.people[pid]

    def personal_data(self, pid):
        person = self.person(pid)
        return {field: person[field] for field in PERSON_FIELDS if field in person}

    def probe(self, query):
        return self.personal_data(query.get("pid", [""])[0])

    def card_personal_data(self, query):
        data = self.probe(query)
        if query.get("cardId", [""])[0] != self.people[data["pid"]]["laserId"]:
            raise HttpError(HTTPStatus.BAD_REQUEST, "cardId is not the card of pid %s" % data["pid"])
        return data

    def save_as_draft(self, request):
        person = self.person(request.get("pid"))
        claims = {claim["claimType"]: claim["claimTypeName"] for claim in person["claimServices"]}
        if request.get("claimType") not in claims:
            raise HttpError(HTTPStatus.BAD_REQUEST, "claimType %s is not a right of pid %s"
                            % (request.get("claimType"), person["pid"]))
        draft = {key: request[key] for key in ("correlationId", "pid", "claimType", "mobile", "hn")
                 if request.get(key) is not None}
        draft.update(claimTypeName=claims[draft["claimType"]], hcode=self.hcode, status="DRAFT")
        self.drafts[draft["correlationId"]] = draft
        return draft

    def confirm_save(self, request):
        draft = self.drafts.pop(request.get("correlationId"), None)
        if draft is None:
            raise HttpError(HTTPStatus.NOT_FOUND, "no draft with correlationId %s"
                            % request.get("correlationId"))
        codes = [code for person in self.people.values() for code in person["authenCodes"]]
        number = 1 + max((int(code["authenCode"][2:]) for code in codes), default=0)
        code = {"authenCode": "PP%010d" % number,
                "authenDateTime": datetime.now().strftime("%Y-%m-%dT%H:%M:%S"),
                "hcode": self.hcode, "claimType": draft["claimType"],
                "claimTypeName": draft["claimTypeName"], "correlationId": draft["correlationId"]}
        self.person(draft["pid"])["authenCodes"].append(code)
        return dict(code, pid=draft["pid"], status="CONFIRMED")

    def newest_codes(self, pid):
        return sorted(self.person(pid)["authenCodes"], key=lambda code: code["authenDateTime"],
                      reverse=True)

    def latest_authen_code(self, pid):
        own = [code for code in self.newest_codes(pid) if code["hcode"] == self.hcode]
        if not own:
            raise HttpError(HTTPStatus.NOT_FOUND, "no authen code of pid %s at %s" % (pid, self.hcode))
        return own[0]

    def latest_5_authen_code_all_hospital(self, pid):
        return self.newest_codes(pid)[:5]


class Handler(BaseHTTPRequestHandler):
    kiosk = None
    token = None

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        name = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else ""
        action, _, pid = name.partition("/")
        try:
            if self.headers.get("X-KIOSK-Authentication") != self.token:
                raise HttpError(HTTPStatus.UNAUTHORIZED, "X-KIOSK-Authentication is not valid")
            with self.kiosk.lock:
                if method == "GET" and name == "probe":
                    body = self.kiosk.probe(query)
                elif method == "GET" and name == "personal-data":
                    body = self.kiosk.card_personal_data(query)
                elif method == "POST" and name in ("save-as-draft", "confirm-save"):
                    request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
                    body = getattr(self.kiosk, name.replace("-", "_"))(request)
                elif method == "GET" and action in ("latest-authen-code", "latest-5-authen-code-all-hospital"):
                    body = getattr(self.kiosk, action.replace("-", "_"))(pid)
                else:
                    raise HttpError(HTTPStatus.NOT_FOUND, "no such call %s" % url.path)
            self.reply(HTTPStatus.OK, body, [secrets.token_urlsafe(24), datetime.now().isoformat()])
        except HttpError as e:
            self.reply(e.status, {"status": e.status, "message": str(e)})
        except (ValueError, AttributeError) as e:
            self.reply(HTTPStatus.BAD_REQUEST, {"status": 400, "message": "bad request: %s" % e})

    def reply(self, status, body, refresh_token=()):
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        for value in refresh_token:
            self.send_header("X-KIOSK-Refresh-Token", value)
        self.end_headers()
        self.wfile.write(json.dumps(body, ensure_ascii=False, separators=(",", ":")).encode("utf-8"))


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the NHSO kiosk service.")
    parser.add_argument("--token", required=True, help="the X-KIOSK-Authentication it accepts")
    parser.add_argument("--hcode", required=True, help="the hospital code of this kiosk")
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--people", default=os.path.join(os.path.dirname(__file__), "nhso_people.json"))
    args = parser.parse_args()
    with open(args.people, encoding="utf-8") as f:
        Handler.kiosk = Kiosk(args.hcode, json.load(f))
    Handler.token = args.token
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
