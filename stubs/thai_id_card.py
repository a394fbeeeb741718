#!/usr/bin/env python3
"""Stand-in for a Thai citizen ID card: a virtual card in the vpcd reader of pcscd (stubs/reader.sh).

    python3 stubs/thai_id_card.py CARD.json [--port 35963]

Port 35963 puts the card in "Virtual PCD 00 00", 35964 in "Virtual PCD 00 01". CARD.json (see
stubs/sample_card.json) holds pid, thaiName and engName ("title#first#middle#last"), birthDate,
issueDate and expiryDate (yyyymmdd, Buddhist era), sex, issuer, cardType, address, laserId, and
photo: a file of at most 0x1400 bytes, its path relative to CARD.json.

The card's MOI applet (A0 00 00 00 54 48 00 01) keeps the person as one binary file, text
TIS-620 encoded and padded with spaces, read with 80 B0 P1 P2 02 00 Le (P1 P2 the offset); the card
answers 61 Le, and the data comes with GET RESPONSE 00 C0 00 00 Le (any class byte: the PC/SC
library may send it on its own with the command's). The ADM applet
(A0 00 00 00 84 06 00 02) answers 80 00 00 00 10 with the laser id in 16 bytes.
"""
import argparse
import json
import os
import socket
import struct

MOI_AID = bytes.fromhex("A000000054480001")
ADM_AID = bytes.fromhex("A000000084060002")
ATR = bytes.fromhex("3B6800000073C84012009000")
LASER_ID_COMMAND = bytes.fromhex("8000000010")

# (offset, length, field of CARD.json) in the MOI applet's file
LAYOUT = [(0x0004, 13, "pid"), (0x0011, 100, "thaiName"), (0x0075, 100, "engName"),
          (0x00D9, 8, "birthDate"), (0x00E1, 1, "sex"), (0x00F6, 100, "issuer"),
          (0x0167, 8, "issueDate"), (0x016F, 8, "expiryDate"), (0x0177, 2, "cardType"),
          (0x1579, 0xA0, "address")]
PHOTO_OFFSET, PHOTO_SIZE = 0x0179, 0x1400
FILE_SIZE = 0x1579 + 0xA0

OK = b"\x90\x00"
WRONG_LENGTH = b"\x67\x00"
NOT_SELECTED = b"\x69\x85"
NOT_FOUND = b"\x6A\x82"
OUT_OF_FILE = b"\x6B\x00"
UNKNOWN = b"\x6D\x00"


def padded(value, length, fill=b" "):
    data = value if isinstance(value, bytes) else value.encode("tis-620")
    if len(data) > length:
        raise ValueError("%r is longer than %d bytes" % (value, length))
    return data.ljust(length, fill)


class ThaiIdCard:
    def __init__(self, card, photo):
        self.file = bytearray(b" " * FILE_SIZE)
        for offset, length, field in LAYOUT:
            self.file[offset:offset + length] = padded(card[field], length)
        self.file[PHOTO_OFFSET:PHOTO_OFFSET + PHOTO_SIZE] = padded(photo, PHOTO_SIZE, b"\0")
        self.laser_id = padded(card["laserId"], LASER_ID_COMMAND[4])
        self.reset()

    def reset(self):
        self.applet = None
        self.waiting = b""

    def answer(self, apdu):
        """The response APDU (data, SW1 SW2) to one command APDU."""
        header, body = apdu[:4], apdu[4:]
        waiting, self.waiting = self.waiting, b""
        if header == b"\x00\xA4\x04\x00":
            aid = body[1:]
            if len(body) < 1 or body[0] != len(aid):
                return WRONG_LENGTH
            self.applet = {MOI_AID: "MOI", ADM_AID: "ADM"}.get(aid)
            return OK if self.applet else NOT_FOUND
        if header[:2] == b"\x80\xB0":
            if self.applet != "MOI":
                return NOT_SELECTED
            if len(body) != 3 or body[:2] != b"\x02\x00" or body[2] == 0:
                return WRONG_LENGTH
            offset, length = header[2] << 8 | header[3], body[2]
            if offset + length > FILE_SIZE:
                return OUT_OF_FILE
            self.waiting = bytes(self.file[offset:offset + length])
            return bytes([0x61, length])
        if header[1:] == b"\xC0\x00\x00":  # GET RESPONSE, whatever the class byte
            if not waiting:
                return NOT_SELECTED
            if len(body) != 1 or body[0] != len(waiting):
                self.waiting = waiting
                return bytes([0x6C, len(waiting)])
            return waiting + OK
        if apdu == LASER_ID_COMMAND:
            return self.laser_id + OK if self.applet == "ADM" else NOT_SELECTED
        return UNKNOWN


def receive(sock, length):
    data = b""
    while len(data) < length:
        chunk = sock.recv(length - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def serve(card, host, port):
    """vpcd's protocol: each message is a 2-byte big-endian length and that many bytes."""
    with socket.create_connection((host, port)) as sock:
        while True:
            try:
                message = receive(sock, struct.unpack(">H", receive(sock, 2))[0])
            except EOFError:
                return
            if len(message) == 1:
                if message[0] == 4:
                    reply = ATR
                else:  # 0 power off, 1 power on, 2 reset
                    card.reset()
                    continue
            else:
                reply = card.answer(message)
            sock.sendall(struct.pack(">H", len(reply)) + reply)


def main():
    parser = argparse.ArgumentParser(description="Virtual Thai citizen ID card for vpcd.")
    parser.add_argument("card", help="the card's JSON file")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=35963)
    args = parser.parse_args()
    with open(args.card, encoding="utf-8") as f:
        card = json.load(f)
    with open(os.path.join(os.path.dirname(os.path.abspath(args.card)), card["photo"]), "rb") as f:
        photo = f.read()
    serve(ThaiIdCard(card, photo), args.host, args.port)


if __name__ == "__main__":
    main()
