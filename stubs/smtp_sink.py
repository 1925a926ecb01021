#!/usr/bin/env python3
"""Stand-in for the user's e-mail service (SMTP server): a local SMTP sink.

Accepts every message on 127.0.0.1 (EHLO/HELO, AUTH PLAIN/LOGIN with any account, MAIL,
RCPT, DATA) and writes each one, as received, to a numbered .eml file in a folder.
Standard library only.

    python3 stubs/smtp_sink.py --port 8025 --dir target/mail
"""
import argparse
import base64
import os
import socketserver
import threading

COUNTER = threading.Lock()


class SmtpHandler(socketserver.StreamRequestHandler):

    def reply(self, line):
        self.wfile.write((line + "\r\n").encode("ascii"))
        self.wfile.flush()

    def readline(self):
        line = self.rfile.readline(65536)
        if not line:
            raise EOFError
        return line.decode("utf-8", "replace").rstrip("\r\n")

    def handle(self):
        self.reply("220 localhost SMTP sink ready")
        sender, recipients = None, []
        try:
            while True:
                line = self.readline()
                verb = line.split(" ", 1)[0].upper()
                arg = line[len(verb):].strip()
                if verb == "EHLO":
                    self.reply("250-localhost")
                    self.reply("250-AUTH PLAIN LOGIN")
                    self.reply("250 8BITMIME")
                elif verb == "HELO":
                    self.reply("250 localhost")
                elif verb == "AUTH":
                    self.auth(arg)
                elif verb == "MAIL":
                    sender, recipients = arg.split(":", 1)[-1].strip(), []
                    self.reply("250 OK")
                elif verb == "RCPT":
                    recipients.append(arg.split(":", 1)[-1].strip())
                    self.reply("250 OK")
                elif verb == "DATA":
                    if sender is None or not recipients:
                        self.reply("503 MAIL and RCPT first")
                        continue
                    self.reply("354 End data with <CR><LF>.<CR><LF>")
                    lines = []
                    while True:
                        data = self.readline()
                        if data == ".":
                            break
                        lines.append(data[1:] if data.startswith("..") else data)
                    self.store(sender, recipients, lines)
                    sender, recipients = None, []
                    self.reply("250 OK stored")
                elif verb == "RSET":
                    sender, recipients = None, []
                    self.reply("250 OK")
                elif verb == "NOOP":
                    self.reply("250 OK")
                elif verb == "QUIT":
                    self.reply("221 Bye")
                    return
                else:
                    self.reply("502 Command not implemented")
        except (EOFError, ConnectionError):
            return

    def auth(self, arg):
        parts = arg.split()
        mech = parts[0].upper() if parts else ""
        if mech == "PLAIN":
            if len(parts) < 2:
                self.reply("334 ")
                self.readline()
            self.reply("235 Authentication successful")
        elif mech == "LOGIN":
            self.reply("334 " + base64.b64encode(b"Username:").decode())
            self.readline()
            self.reply("334 " + base64.b64encode(b"Password:").decode())
            self.readline()
            self.reply("235 Authentication successful")
        else:
            self.reply("504 Unrecognized authentication type")

    def store(self, sender, recipients, lines):
        folder = self.server.folder
        with COUNTER:
            n = len([f for f in os.listdir(folder) if f.endswith(".eml")]) + 1
            path = os.path.join(folder, "mail-%04d.eml" % n)
            with open(path, "w", encoding="utf-8") as out:
                out.write("X-Sink-From: %s\n" % sender)
                out.write("X-Sink-To: %s\n" % ", ".join(recipients))
                out.write("\n".join(lines) + "\n")


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser(description="Local SMTP sink")
    parser.add_argument("--port", type=int, default=8025)
    parser.add_argument("--dir", default="target/mail")
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    server = Server(("127.0.0.1", args.port), SmtpHandler)
    server.folder = args.dir
    print("SMTP sink on 127.0.0.1:%d writing to %s" % (args.port, args.dir), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
