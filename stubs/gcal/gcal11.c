/*
 * Stand-in for the native calendar engine GCal11 (libGCal11.so), which no registry serves.
 * It is not that engine: it is a small JNI library written from its callers in org.valvirio
 * (GCalManager.nativeGCal4Query, the query writers and the GCalXml* parsers; the contract is
 * written down in the project notes, gcal-protocol.md). It answers the two query forms
 *   q=calendar&lc=..&la=..&lo=..&ty=..&tm=..&td=..&tc=..&lt=..&dst=..
 *   q=gtithi&lc=..&la=..&lo=..&ty=..&tc=..&lt=..&dst=..&tye=..&gm=..&gp=..&gt=..
 * with the XML those parsers read, always well-formed. The astronomy is done by the Swiss
 * Ephemeris (Debian's libswe, data in /usr/share/libswe/ephe). The calendar rules are plain:
 *  - tithi, naksatra and yoga are those at sunrise; sidereal positions use the Lahiri ayanamsa;
 *    tithi indexes are Krsna-first (Krsna 1..15, Gaura 16..30).
 *  - a masa runs from the day after a Purnima to the next Purnima (Krsna paksa first). It is named
 *    after the sun's sidereal sign at its new moon (Mesa: Madhusudana, Vrsabha: Trivikrama, ...,
 *    Mina: Visnu). When the sun is in the same sign at two new moons, the month between them is
 *    Purusottama-adhika (its Gaura paksa first); the Krsna paksa before it and the Gaura paksa
 *    after it are the regular month of that sign. The Gaurabda year begins with Visnu (Gaurabda 1
 *    began in 1487).
 *  - a tithi (so also the Ekadasi fast, and a q=gtithi date) belongs to the day of the last
 *    sunrise before the tithi ends. Parana is on the next day, from sunrise until the end of
 *    Dvadasi or of the first third of the daytime, whichever comes first.
 *  - arunodaya is 96 minutes before sunrise; the DST flag comes from the query's dst rule.
 * No festivals besides the Ekadasi fasts.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <swephexp.h>

static const char *TITHI[] = { "Pratipat", "Dvitiya", "Tritiya", "Caturthi", "Pancami", "Sasti", "Saptami",
	"Astami", "Navami", "Dasami", "Ekadasi", "Dvadasi", "Trayodasi", "Caturdasi" };
static const char *NAKSATRA[] = { "Asvini", "Bharani", "Krittika", "Rohini", "Mrigasira", "Ardra", "Punarvasu",
	"Pusyami", "Aslesa", "Magha", "Purva-phalguni", "Uttara-phalguni", "Hasta", "Citra", "Swati", "Visakha",
	"Anuradha", "Jyestha", "Mula", "Purva-asadha", "Uttara-asadha", "Sravana", "Dhanista", "Satabhisa",
	"Purva-bhadra", "Uttara-bhadra", "Revati" };
static const char *YOGA[] = { "Viskumba", "Priti", "Ayusmana", "Saubhagya", "Sobana", "Atiganda", "Sukarma",
	"Dhriti", "Sula", "Ganda", "Vriddhi", "Dhruva", "Vyagata", "Harsana", "Vajra", "Siddhi", "Vyatipata",
	"Variyana", "Parigha", "Siva", "Siddha", "Sadhya", "Subha", "Sukla", "Brahma", "Indra", "Vaidhriti" };
static const char *RASI[] = { "Mesa", "Vrsabha", "Mithuna", "Karka", "Simha", "Kanya", "Tula", "Vrscika",
	"Dhanus", "Makara", "Kumbha", "Mina" };
/* masa 1..13 */
static const char *MASA[] = { "", "Madhusudana", "Trivikrama", "Vamana", "Sridhara", "Hrsikesa", "Padmanabha",
	"Damodara", "Kesava", "Narayana", "Madhava", "Govinda", "Visnu", "Purusottama-adhika" };
/* Ekadasi of masa 1..13, Krsna then Gaura */
static const char *EKADASI[][2] = { { "", "" }, { "Varuthini", "Mohini" },
	{ "Apara", "Pandava Nirjala" }, { "Yogini", "Sayana" }, { "Kamika", "Pavitraropana" },
	{ "Annada", "Parsva" }, { "Indira", "Pasankusa" }, { "Rama", "Utthana" }, { "Utpanna", "Moksada" },
	{ "Saphala", "Putrada" }, { "Sat-tila", "Bhaimi" }, { "Vijaya", "Amalaki vrata" },
	{ "Papamocani", "Kamada" }, { "Parama", "Padmini" } };
static const char *MONTH[] = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
static const char *WEEK[] = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };

/* ---- output buffer ---- */
typedef struct { char *s; size_t len, cap; } Buf;

static void out(Buf *b, const char *fmt, ...) {
	va_list ap;
	for (;;) {
		va_start(ap, fmt);
		int n = vsnprintf(b->s + b->len, b->cap - b->len, fmt, ap);
		va_end(ap);
		if (n >= 0 && b->len + n < b->cap) { b->len += n; return; }
		b->cap = 2 * b->cap + n + 1;
		b->s = realloc(b->s, b->cap);
	}
}

/* attribute value with & < > " escaped */
static void out_esc(Buf *b, const char *v) {
	for (; *v; v++) {
		switch (*v) {
		case '&': out(b, "&amp;"); break;
		case '<': out(b, "&lt;"); break;
		case '>': out(b, "&gt;"); break;
		case '"': out(b, "&quot;"); break;
		default: out(b, "%c", *v);
		}
	}
}

/* ---- query text: key=value pairs split on '&', not URL-decoded ---- */
/* The last "&key=" is taken, so that a place name (lc comes first) cannot hide a key. */
static void arg(const char *q, const char *key, char *val, size_t n) {
	char pat[16];
	const char *p, *hit = NULL;
	snprintf(pat, sizeof pat, "&%s=", key);
	for (p = strstr(q, pat); p; p = strstr(p + 1, pat)) hit = p + strlen(pat);
	val[0] = 0;
	if (hit) {
		size_t k = strcspn(hit, "&");
		if (k >= n) k = n - 1;
		memcpy(val, hit, k);
		val[k] = 0;
	}
}

static int iarg(const char *q, const char *key, int def) {
	char v[32];
	arg(q, key, v, sizeof v);
	return v[0] ? atoi(v) : def;
}

/* degrees, decimal; a trailing S or W makes it negative */
static double degarg(const char *q, const char *key) {
	char v[64], *end;
	arg(q, key, v, sizeof v);
	double d = strtod(v, &end);
	return strpbrk(end, "SsWw") ? -fabs(d) : d;
}

/* standard offset in hours from "UTC+05:30", "GMT-5", "+5.5", "5" ... */
static double tzarg(const char *q) {
	char v[64], *p, *end;
	arg(q, "lt", v, sizeof v);
	p = v;
	if (!strncmp(p, "UTC", 3) || !strncmp(p, "GMT", 3)) p += 3;
	double sign = (*p == '-') ? -1 : 1;
	if (*p == '+' || *p == '-') p++;
	double h = strtod(p, &end);
	if (*end == ':') h = floor(h) + atoi(end + 1) / 60.0;
	return sign * h;
}

/* ---- dates ---- */
static double jd_of(int y, int m, int d) { return swe_julday(y, m, d, 0.0, SE_GREG_CAL); }

static void ymd_of(double jd, int *y, int *m, int *d) {
	double h;
	swe_revjul(jd, SE_GREG_CAL, y, m, d, &h);
}

static int weekday(double jd0) { return (int) ((long) floor(jd0 + 1.5) % 7); } /* 0 = Sunday */

static int month_len(int y, int m) { return (int) (m == 12 ? jd_of(y + 1, 1, 1) - jd_of(y, 12, 1) : jd_of(y, m + 1, 1) - jd_of(y, m, 1)); }

/* day of month of rule "type 0: n-th (5 = last) weekday wd; type 1: day n (0 = last day)" */
static int rule_day(int y, int m, int type, int n, int wd) {
	int len = month_len(y, m);
	if (type == 1) return (n <= 0 || n > len) ? len : n;
	int first = (wd - weekday(jd_of(y, m, 1)) + 7) % 7 + 1;
	int d = first + 7 * ((n < 1 ? 5 : n) - 1);
	while (d > len) d -= 7;
	return d;
}

/* dst code M1xT1xD1xW1xM2xT2xD2xW2: 1 from the start day up to the day before the end day */
static int in_dst(const int *r, int y, int m, int d) {
	if (r[0] < 1 || r[0] > 12 || r[4] < 1 || r[4] > 12) return 0;
	int s = r[0] * 100 + rule_day(y, r[0], r[1], r[2], r[3]);
	int e = r[4] * 100 + rule_day(y, r[4], r[5], r[6], r[7]);
	int x = m * 100 + d;
	return s <= e ? (x >= s && x < e) : (x >= s || x < e);
}

/* ---- astronomy ---- */
static double lon(double jd, int ipl, int sidereal) {
	double x[6];
	char err[256];
	swe_calc_ut(jd, ipl, SEFLG_SWIEPH | (sidereal ? SEFLG_SIDEREAL : 0), x, err);
	return x[0];
}

/* moon - sun, 0..360; a tithi is 12 degrees */
static double elong(double jd) { return fmod(lon(jd, SE_MOON, 0) - lon(jd, SE_SUN, 0) + 720.0, 360.0); }

/* time near jd at which elongation (or the sidereal sun, sun=1) reaches target */
static double seek(double jd, double target, int sun) {
	for (int i = 0; i < 30; i++) {
		double now = sun ? lon(jd, SE_SUN, 1) : elong(jd);
		double d = fmod(target - now + 540.0, 360.0) - 180.0;
		jd += d / (sun ? 0.9856 : 12.19);
		if (fabs(d) < 1e-6) break;
	}
	return jd;
}

static double rise_trans(double jd, int ipl, int how, double lat, double lng) {
	double geo[3] = { lng, lat, 0 }, t = 0;
	char err[256];
	return swe_rise_trans(jd, ipl, NULL, SEFLG_SWIEPH, how, geo, 1013.25, 15, &t, err) == 0 ? t : -1;
}

/* masa 1..13 and Gaurabda year of the purnimanta month holding the moment jd */
static void masa_at(double jd, int *masa, int *gyear) {
	double e = elong(jd);
	double a = seek(jd - e / 12.19, 0, 0), b = seek(a + 29.53, 0, 0); /* the new moons before and after jd */
	double nm = e < 180 ? a : b, sun = lon(nm, SE_SUN, 1);
	int y, m, d;
	*masa = (int) (lon(a, SE_SUN, 1) / 30) == (int) (lon(b, SE_SUN, 1) / 30) ? 13 : (int) (sun / 30) + 1;
	ymd_of(nm - fmod(sun - 330 + 360, 360) / 0.9856, &y, &m, &d); /* when the sun last entered Mina */
	*gyear = y - 1486;
}

/* ---- one civil day ---- */
typedef struct {
	int y, m, d, dst, t;           /* t: tithi at sunrise, 0..29 from Gaura Pratipat */
	double mid, rise, set, noon;   /* mid: local midnight; all JD UT */
} Day;

static void day_at(Day *x, double jd0, double tz, const int *rule, double lat, double lng) {
	ymd_of(jd0, &x->y, &x->m, &x->d);
	x->dst = in_dst(rule, x->y, x->m, x->d);
	x->mid = jd0 - (tz + x->dst) / 24.0;
	x->noon = rise_trans(x->mid, SE_SUN, SE_CALC_MTRANSIT, lat, lng);
	x->rise = rise_trans(x->mid, SE_SUN, SE_CALC_RISE, lat, lng);
	x->set = rise_trans(x->mid, SE_SUN, SE_CALC_SET, lat, lng);
	if (x->rise < 0 || x->rise >= x->mid + 1) x->rise = x->noon; /* no sunrise (polar): take noon */
	if (x->set < 0 || x->set >= x->mid + 1) x->set = x->noon;
	x->t = (int) (elong(x->rise) / 12);
}

/* local clock time of jd on day x */
static void out_time(Buf *b, const Day *x, double jd, int seconds) {
	long s = (long) floor((jd - x->mid) * 86400 + 0.5);
	s = ((s % 86400) + 86400) % 86400;
	long mins = (s + 30) / 60 % 1440; /* HH:MM is rounded to the minute */
	if (seconds) out(b, "%02ld:%02ld:%02ld", s / 3600, s / 60 % 60, s % 60);
	else out(b, "%02ld:%02ld", mins / 60, mins % 60);
}

static const char *tithi_name(int t) { return t % 15 < 14 ? TITHI[t % 15] : t < 15 ? "Purnima" : "Amavasya"; }

/* Ekadasi (10 Gaura, 25 Krsna) whose last sunrise is day a (b is the next day), else -1 */
static int ekadasi_fast(const Day *a, const Day *b) {
	for (int e = 10; e <= 25; e += 15)
		if (a->t <= e && a->t >= e - 2 && b->t > e && b->t <= e + 3) return e;
	return -1;
}

static void calendar(Buf *b, const char *q) {
	char dst[64];
	int rule[8] = { 0 }, y = iarg(q, "ty", 2000), tc = iarg(q, "tc", 1);
	double lat = degarg(q, "la"), lng = degarg(q, "lo"), tz = tzarg(q);
	arg(q, "dst", dst, sizeof dst);
	sscanf(dst, "%dx%dx%dx%dx%dx%dx%dx%d", rule, rule + 1, rule + 2, rule + 3, rule + 4, rule + 5, rule + 6, rule + 7);
	if (tc < 1) tc = 1;
	if (tc > 366) tc = 366;
	double jd0 = jd_of(y, iarg(q, "tm", 1), iarg(q, "td", 1)); /* 31 Apr becomes 1 May */
	Day *days = calloc(tc + 2, sizeof(Day)), *x;
	for (int i = 0; i < tc + 2; i++) day_at(&days[i], jd0 + i - 1, tz, rule, lat, lng); /* days[1] is the first */

	out(b, "<request name=\"Calendar\" version=\"stub-1.0\">\n<arg name=\"longitude\" val=\"%.4f\"/>\n"
		"<arg name=\"latitude\" val=\"%.4f\"/>\n<arg name=\"timezone\" val=\"%g\"/>\n"
		"<arg name=\"startdate\" val=\"%d %s %d\"/>\n<arg name=\"daycount\" val=\"%d\"/>\n<arg name=\"dst\" val=\"",
		lng, lat, tz, days[1].d, MONTH[days[1].m], days[1].y, tc);
	out_esc(b, dst);
	out(b, "\"/>\n</request>\n<result name=\"Calendar\">\n");
	int masa = 0, gyear = 0;
	for (int i = 1; i <= tc; i++) {
		x = &days[i];
		int m, g, t = x->t, fast = ekadasi_fast(x, x + 1), e = ekadasi_fast(x - 1, x);
		masa_at(x->rise, &m, &g);
		if (m != masa || g != gyear) out(b, "<masa name=\"%s Masa\" gyear=\"Gaurabda %d\"/>\n", MASA[m], g);
		masa = m;
		gyear = g;
		out(b, "<day date=\"%d %s %d\" dayweek=\"%s\" dayweekid=\"%d\">\n<sunrise time=\"", x->d, MONTH[x->m], x->y,
			WEEK[weekday(jd0 + i - 1)], weekday(jd0 + i - 1));
		out_time(b, x, x->rise, 1);
		double el = elong(x->rise), ms = lon(x->rise, SE_MOON, 1), ss = lon(x->rise, SE_SUN, 1);
		double yg = fmod(ms + ss, 360) / (360 / 27.0), nk = ms / (360 / 27.0);
		out(b, "\"/>\n<tithi index=\"%d\" name=\"%s%s\" elapse=\"%.1f\"/>\n", t >= 15 ? t - 14 : t + 16, tithi_name(t),
			t % 15 != 10 ? "" : fast >= 0 ? " (suitable for fasting)" : " (not suitable for fasting)",
			fmod(el, 12) / 12 * 100);
		out(b, "<naksatra name=\"%s\" elapse=\"%.1f\"/>\n<yoga name=\"%s\"/>\n<paksa id=\"%s\" name=\"%s\"/>\n<arunodaya time=\"",
			NAKSATRA[(int) nk % 27], fmod(nk, 1) * 100, YOGA[(int) yg % 27], t >= 15 ? "K" : "G", t >= 15 ? "Krsna" : "Gaura");
		out_time(b, x, x->rise - 96 / 1440.0, 1);
		out(b, "\"/>\n<tithi name=\"%s\"/>\n<noon time=\"", tithi_name((int) (elong(x->rise - 96 / 1440.0) / 12)));
		out_time(b, x, x->noon, 1);
		out(b, "\"/>\n<sunset time=\"");
		out_time(b, x, x->set, 1);
		out(b, "\"/>\n<moon rise=\"");
		double mr = rise_trans(x->mid, SE_MOON, SE_CALC_RISE, lat, lng), mset = rise_trans(x->mid, SE_MOON, SE_CALC_SET, lat, lng);
		if (mr < 0 || mr >= x->mid + 1) out(b, "N/A"); else out_time(b, x, mr, 1);
		out(b, "\" set=\"");
		if (mset < 0 || mset >= x->mid + 1) out(b, "N/A"); else out_time(b, x, mset, 1);
		out(b, "\"/>\n<dst offset=\"%d\"/>\n", x->dst);
		int r0 = (int) (lon(x->mid, SE_SUN, 1) / 30), r1 = (int) (lon(x->mid + 1, SE_SUN, 1) / 30);
		if (r0 != r1) {
			out(b, "<sankranti time=\"");
			out_time(b, x, seek(x->mid + 0.5, r1 * 30.0, 1), 1);
			out(b, "\" rasi=\"%s\"/>\n", RASI[r1]);
		}
		if (fast >= 0)
			out(b, "<festival name=\"Fasting for %s Ekadasi\" class=\"-1\"/>\n<fast mark=\"*\"/>\n", EKADASI[m][fast == 10]);
		if (e >= 0) {
			double end = seek(x->rise, (e + 2) * 12.0, 0), to = x->rise + (x->set - x->rise) / 3;
			out(b, "<parana from=\"");
			out_time(b, x, x->rise, 0);
			out(b, "\" to=\"");
			out_time(b, x, end > x->rise && end < to ? end : to, 0);
			out(b, "\"/>\n");
		}
		out(b, "</day>\n");
	}
	out(b, "</result>\n");
	free(days);
}

/* every date in years ty..tye of tithi gt (1..15) in paksa gp (0 Krsna, 1 Gaura) of masa gm+1 */
static void gtithi(Buf *b, const char *q) {
	char dst[64];
	int rule[8] = { 0 }, ty = iarg(q, "ty", 0), tye = iarg(q, "tye", 0);
	int gm = iarg(q, "gm", -1), gp = iarg(q, "gp", -1), gt = iarg(q, "gt", -1);
	double lat = degarg(q, "la"), lng = degarg(q, "lo"), tz = tzarg(q);
	arg(q, "dst", dst, sizeof dst);
	sscanf(dst, "%dx%dx%dx%dx%dx%dx%dx%d", rule, rule + 1, rule + 2, rule + 3, rule + 4, rule + 5, rule + 6, rule + 7);
	out(b, "<request name=\"gtithi\" version=\"stub-1.0\">\n<arg name=\"longitude\" val=\"%.4f\"/>\n"
		"<arg name=\"latitude\" val=\"%.4f\"/>\n<arg name=\"timezone\" val=\"%g\"/>\n"
		"<arg name=\"startdate\" val=\"1 Jan %d\"/>\n<arg name=\"dst\" val=\"", lng, lat, tz, ty);
	out_esc(b, dst);
	out(b, "\"/>\n<arg name=\"masa\" val=\"%d\"/>\n<arg name=\"paksa\" val=\"%d\"/>\n<arg name=\"tithi\" val=\"%d\"/>\n"
		"</request>\n<result name=\"gtithi\">\n", (signed char) gm, (signed char) gp, (signed char) gt);
	if (gm < 0 || gm > 12 || gp < 0 || gp > 1 || gt < 1 || gt > 15 || ty < 1600 || tye < ty) {
		out(b, "</result>\n");
		return;
	}
	int t = gp == 1 ? gt - 1 : 14 + gt; /* 0..29 from Gaura Pratipat */
	const char *rt = gt < 15 ? TITHI[gt - 1] : gp == 0 ? "Amavasya" : "Purnima", *rp = gp == 0 ? "Krsna" : "Gaura";
	double last = jd_of(tye + 1, 1, 1) + 45;
	for (double nm = seek(jd_of(ty, 1, 1) - 45, 0, 0); nm < last; nm = seek(nm + 29.53, 0, 0)) {
		int masa, gyear;
		masa_at(t < 15 ? nm + 1 : nm - 1, &masa, &gyear); /* the month of the paksa searched */
		if (masa != gm + 1) continue;
		/* Gaura tithis follow this new moon, Krsna tithis precede it */
		double start = seek(nm + (t < 15 ? t : t - 30) * 12 / 12.19, t * 12.0, 0);
		double end = seek(start + 1, (t + 1) * 12.0, 0);
		Day x, prev;
		int y, m, d;
		ymd_of(end + tz / 24.0, &y, &m, &d);
		day_at(&x, jd_of(y, m, d), tz, rule, lat, lng);
		if (x.rise > end) day_at(&x, jd_of(y, m, d) - 1, tz, rule, lat, lng); /* the last sunrise before the end */
		if (x.y < ty || x.y > tye) continue;
		day_at(&prev, jd_of(x.y, x.m, x.d) - 1, tz, rule, lat, lng);
		int om, og;
		masa_at(x.rise, &om, &og);
		out(b, "<celebration date=\"%d %s %d\" rmasa=\"%s\" rpaksa=\"%s\" rtithi=\"%s\" omasa=\"%s\" opaksa=\"%s\" otithi=\"%s\" type=\"%s\"/>\n",
			x.d, MONTH[x.m], x.y, MASA[gm + 1], rp, rt, MASA[om], x.t >= 15 ? "Krsna" : "Gaura", tithi_name(x.t),
			x.rise < start ? "ksaya" : prev.rise >= start ? "vriddhi" : "normal");
	}
	out(b, "</result>\n");
}

/* The reply to one query, malloc'ed; always a well-formed XML document. */
char *gcal_query(const char *q) {
	static int ready;
	Buf b = { malloc(1 << 16), 0, 1 << 16 };
	if (!ready) {
		swe_set_ephe_path("/usr/share/libswe/ephe");
		swe_set_sid_mode(SE_SIDM_LAHIRI, 0, 0);
		ready = 1;
	}
	out(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml>\n");
	if (!strncmp(q, "q=calendar&", 11)) calendar(&b, q);
	else if (!strncmp(q, "q=gtithi&", 9)) gtithi(&b, q);
	else out(&b, "<request name=\"unknown\" version=\"stub-1.0\"/>\n");
	out(&b, "</xml>\n");
	return b.s;
}

JNIEXPORT jstring JNICALL Java_org_valvirio_GCalManager_nativeGCal4Query(JNIEnv *env, jclass cls, jstring src) {
	const char *q = src ? (*env)->GetStringUTFChars(env, src, NULL) : NULL;
	char *xml = gcal_query(q ? q : "");
	if (q) (*env)->ReleaseStringUTFChars(env, src, q);
	jstring reply = (*env)->NewStringUTF(env, xml);
	free(xml);
	return reply;
}
