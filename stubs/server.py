"""Stand-in for the kindergarten app's PHP backend (the app_feed/ folder), for running the app and
its tests here. Python 3 standard library only; the children, helper entries and videos come from
data.json beside it, and sessions and attendance are kept in memory.

    python3 stubs/server.py PORT

It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
so the app keeps its own URLs and each request line holds the absolute URL.
"""
import json
import os
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
# The age band that helper.php's lv names, as helper_index.php's fenlei.
BANDS = {'3-4': '1', '4-5': '3', '5-6': '5'}

tokens = {}  # token -> the user it was issued to
absent = {}  # (classid, 'yyyy-MM-dd') -> uids absent that day


def today():
    return time.strftime('%Y-%m-%d')


def login(q):
    for user in DATA['users']:
        if user['username'] == q.get('username') and user['password'] == q.get('password'):
            token = secrets.token_hex(16)
            tokens[token] = user
            return {'status': 1, 'token': token, 'classid': user['classid'], 'time': str(int(time.time()))}
    return {'status': 0}


def helper_index(q):
    firsts = {}
    for item in DATA['helper']:
        firsts.setdefault(item['fenlei'], item)
    return {'status': 1, 'lists': [firsts[b] for b in BANDS.values() if b in firsts]}


def helper(q):
    band = BANDS.get(q.get('lv'))
    return {'status': 1, 'lists': [i for i in DATA['helper'] if i['fenlei'] == band]}


def class_of(q):
    return DATA['classes'].get(q.get('classid'), [])


def kaoqin_list(q):
    day = q.get('time') or today()
    gone = absent.get((q.get('classid'), day), set())
    return {'succ': 1, 'time': day, 'studentlists': [
        dict(s, status='0' if s['uid'] in gone else '1') for s in class_of(q)]}


def kaoqin_save(q):
    absent[(q.get('classid'), today())] = {e['uid'] for e in json.loads(q['list'])}
    return {'succ': 1}


def absent_days(q):
    """The (day, uids) of the class in the month q names as time=yyyy-MM."""
    return [(day, uids) for (cls, day), uids in absent.items()
            if cls == q.get('classid') and day.startswith(q.get('time', '') + '-') and uids]


def kaoqin_tongji_month(q):
    return {'succ': 1, 'months': [{'time': day} for day, _ in sorted(absent_days(q))]}


def kaoqin_tongji_ren(q):
    days = absent_days(q)
    return {'succ': 1, 'studentlists': [
        dict(s, count=str(sum(s['uid'] in uids for _, uids in days)))
        for s in class_of(q) if q.get('uname', '') in s['name']]}


def video(q):
    size = DATA['video_page_size']
    start = (int(q.get('page') or 1) - 1) * size
    return {'status': 1, 'total': str(len(DATA['videos'])), 'lists': DATA['videos'][start:start + size]}


ENDPOINTS = {f.__name__ + '.php': f for f in (
    login, helper_index, helper, kaoqin_list, kaoqin_save, kaoqin_tongji_month, kaoqin_tongji_ren, video)}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=b''):
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path.rsplit('/', 1)[-1]
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if self.command == 'POST':
            length = int(self.headers.get('Content-Length') or 0)
            form = self.rfile.read(length).decode('utf-8')
            q.update({k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()})
        endpoint = ENDPOINTS.get(name)
        if endpoint is None:
            return self.reply(404)
        if endpoint is not login and q.get('token') not in tokens:
            return self.reply(200, json.dumps({'succ' if name.startswith('kaoqin') else 'status': 0}).encode())
        try:
            answer = endpoint(q)
        except (KeyError, ValueError, TypeError):
            return self.reply(400)
        self.reply(200, json.dumps(answer, ensure_ascii=False).encode('utf-8'))

    do_POST = do_GET


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
