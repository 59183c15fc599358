/*
 * Stand-in for libmaprender3.so, the native map renderer that com.ellaza.map.GLMap loads.
 * It is not part of the app and draws nothing. It gives every native method of GLMap and
 * GLOverlayJNI, keeps each map's state (size, centre, zoom, heading, elevation, view shift,
 * overlays, annotations, night mode, traffic) and each overlay object's values, and does the
 * plain maths the Java side relies on: world2screen and screen2World agree with each other for
 * the map's centre, zoom, heading, view shift and size; pan/panTo move the centre; touches
 * pan the map with one finger and zoom, rotate or tilt it with two (the first of the three to
 * pass its threshold, as GLMapView's gesture listener does); onTouchUp reports the part of an
 * annotation that was tapped: 1 a clickable annotation's icon, and on the selected annotation's
 * tip (laid out as TipItemizedOverlay lays out its bubble) 2 the left icon, 3 the tip, 4 the
 * right icon. GLMap.run asks a map's listener (the object given to createMap)
 * for a new frame through onNeedsRefresh() after its state changed.
 *
 * Tiles: each map gets a com.ellaza.map.MapURLDownloader (as the renderer creates it through
 * JNI). Each drawn frame asks it, through get(url, requestId), for the tiles covering the view
 * that the map does not hold yet: http://tiles.example/kvf/<level>/<gx>_<gy> (and
 * .../kvf/tmc/<level>/<gx>_<gy> while traffic is on), the grid cells of the level's scale.
 * GLMap.invokeCallback hands each answer back: flag 0 the tile arrived and is held while it is
 * in view, flag 1 it failed and is asked for again on the next frame.
 *
 * Units: world coordinates are 1/100000 degree (MapPoint). Native zoom = 14 - the camera's
 * level; a tile of 256 pixels spans the level's scale of Configs.getScaleMeters (x) and
 * getScaleMetersAlt (y), with geometric steps between whole levels.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ZOOM 14.0
#define TILE_PX 256.0
#define WORLD_X 36000000
#define TAP_SLOP 10.0f
#define HIT_RADIUS 20.0f

static const double SCALE_X[17] = { 4500000, 2000000, 1000000, 500000, 250000, 100000, 50000,
		25000, 10000, 5000, 2500, 1000, 500, 250, 100, 50, 25 };
static const double SCALE_Y[17] = { 3600000, 1600000, 800000, 400000, 200000, 80000, 40000,
		20000, 8000, 4000, 2000, 800, 400, 200, 80, 40, 20 };

enum { OBJ_POLYLINE = 1, OBJ_ARROW, OBJ_CIRCLE, OBJ_ICON, OBJ_ANNOTATION, OBJ_TMC };

typedef struct {
	int kind;
	int *coords;
	int ncoords, straight, strokeStyle, color, outlineColor;
	float width;
	int lon, lat;
	float radius, scaleFactor, orientation;
	char *resource, *animPrefix;
	int alpha, frameIndex;
	int order, imageId;
	float pivotX, pivotY, tipX, tipY, textX, textY;
	char *title, *subtitle, *iconText;
	int titleColor, subtitleColor, iconTextColor;
	int clickable, showTip, leftIcon, rightIcon;
} Obj;

typedef struct {
	jlong *items;
	int size, cap;
} List;

#define MAX_TILES 256
#define URL_LEN 96

typedef struct {
	char url[URL_LEN];
	int state; /* 1 asked for, 2 arrived, 3 failed */
	int frame; /* last frame that showed it */
} Tile;

typedef struct {
	jobject listener;
	jobject downloader; /* com.ellaza.map.MapURLDownloader */
	Tile tiles[MAX_TILES];
	int ntiles, frame;
	jlong nextRequest;
	int width, height, night, tmc, dirty;
	float dpi, zoom, heading, elevation, shift;
	int lon, lat;
	List overlays, annotations;
	jlong selected;
	/* touch: up to two tracked pointers */
	int nptr, ids[2];
	float px[2], py[2];
	float downX, downY;
	int moved;
	jlong pressed;
	int area; /* part of the selected annotation's tip pressed, 0 none */
	int mode; /* two-finger gesture: 0 none yet, 1 zoom, 2 rotate, 3 tilt */
	float startSpan, startAngle, startMidY, startZoom, startHeading, startElevation;
} Map;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Map **maps;
static int nmaps;
static Obj **objs;
static int nobjs;
static char *imagePostfix;

static jlong add_ptr(void ***table, int *count, void *p) {
	*table = realloc(*table, sizeof(void *) * (*count + 1));
	(*table)[*count] = p;
	return ++*count;
}

static Map *get_map(jlong h) {
	return (h > 0 && h <= nmaps) ? maps[h - 1] : NULL;
}

static Obj *get_obj(jlong h) {
	return (h > 0 && h <= nobjs) ? objs[h - 1] : NULL;
}

static void list_remove(List *l, jlong v) {
	int i;
	for (i = 0; i < l->size; i++) {
		if (l->items[i] == v) {
			memmove(l->items + i, l->items + i + 1, sizeof(jlong) * (l->size - i - 1));
			l->size--;
			return;
		}
	}
}

/* adds v at the end (top) or at the front (back); an item appears once */
static void list_put(List *l, jlong v, int front) {
	list_remove(l, v);
	if (l->size == l->cap) {
		l->cap = l->cap ? l->cap * 2 : 16;
		l->items = realloc(l->items, sizeof(jlong) * l->cap);
	}
	if (front) {
		memmove(l->items + 1, l->items, sizeof(jlong) * l->size);
		l->items[0] = v;
	} else {
		l->items[l->size] = v;
	}
	l->size++;
}

static char *dup_string(JNIEnv *env, jstring s, char *old) {
	char *r = NULL;
	free(old);
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		r = strdup(c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return r;
}

static void free_obj(Obj *o) {
	free(o->coords);
	free(o->resource);
	free(o->animPrefix);
	free(o->title);
	free(o->subtitle);
	free(o->iconText);
	free(o);
}

/* ---------- world <-> screen ---------- */

static double units_per_px(const double *table, float zoom) {
	double level = MAX_ZOOM - zoom;
	int i;
	if (level < 0)
		level = 0;
	if (level >= 16)
		return table[16] / TILE_PX;
	i = (int) level;
	return table[i] * pow(table[i + 1] / table[i], level - i) / TILE_PX;
}

static int wrap_lon(double lon) {
	long v = lround(lon) % WORLD_X;
	return (int) (v < 0 ? v + WORLD_X : v);
}

static int clamp_lat(double lat) {
	long v = lround(lat);
	return (int) (v > 9000000 ? 9000000 : (v < -9000000 ? -9000000 : v));
}

static void to_screen(Map *m, int lon, int lat, double *sx, double *sy) {
	double a = m->heading * M_PI / 180, c = cos(a), s = sin(a);
	int dl = lon - m->lon;
	double dx, dy;
	if (dl > WORLD_X / 2)
		dl -= WORLD_X;
	else if (dl < -WORLD_X / 2)
		dl += WORLD_X;
	dx = dl / units_per_px(SCALE_X, m->zoom);
	dy = -(lat - m->lat) / units_per_px(SCALE_Y, m->zoom);
	*sx = m->width / 2.0 + dx * c - dy * s;
	*sy = m->height / 2.0 * (1 + m->shift) + dx * s + dy * c;
}

static void to_world(Map *m, double sx, double sy, int *lon, int *lat) {
	double a = m->heading * M_PI / 180, c = cos(a), s = sin(a);
	double rx = sx - m->width / 2.0, ry = sy - m->height / 2.0 * (1 + m->shift);
	double dx = rx * c + ry * s, dy = -rx * s + ry * c;
	*lon = wrap_lon(m->lon + dx * units_per_px(SCALE_X, m->zoom));
	*lat = clamp_lat(m->lat - dy * units_per_px(SCALE_Y, m->zoom));
}

/* the map content moves by (dx, dy) pixels */
static void pan_map(Map *m, float dx, float dy) {
	int lon, lat;
	to_world(m, m->width / 2.0 - dx, m->height / 2.0 * (1 + m->shift) - dy, &lon, &lat);
	m->lon = lon;
	m->lat = lat;
	m->dirty = 1;
}

/* top-most clickable annotation within HIT_RADIUS (scaled by dpi) of (x, y), or 0 */
static jlong hit_annotation(Map *m, float x, float y) {
	float r = HIT_RADIUS * (m->dpi > 0 ? m->dpi : 1);
	int i;
	for (i = m->annotations.size - 1; i >= 0; i--) {
		Obj *o = get_obj(m->annotations.items[i]);
		double sx, sy;
		if (o == NULL || !o->clickable)
			continue;
		to_screen(m, o->lon, o->lat, &sx, &sy);
		if ((sx - x) * (sx - x) + (sy - y) * (sy - y) <= r * r)
			return m->annotations.items[i];
	}
	return 0;
}

/*
 * The tip of the selected annotation, laid out as TipItemizedOverlay lays out its bubble: the
 * title (wrapped at the tip's width) and the subtitle (cut with "...") measured with
 * android.graphics.Paint at the overlay's font sizes for the display's longer side, the box over
 * the anchor at the overlay's default marker offset, and, when the annotation has left and right
 * icons, a button on each side as wide as the overlay's side images.
 * Returns the part at (x, y): 2 the left icon, 3 the tip, 4 the right icon, else 0.
 */
#define TIP_OFFSET_Y -24 /* MMarker.offsetY */
#define LEFT_IMAGE_W 32 /* res/drawable/tip_pointer_left.png */
#define RIGHT_IMAGE_W 40 /* res/drawable/tip_pointer_right.png */
#define ROUTE_ICON_H 24 /* res/drawable/bubble_directions.png */

static float text_width(JNIEnv *env, jobject paint, jmethodID measure, jstring s, int end) {
	return (*env)->CallFloatMethod(env, paint, measure, s, 0, end);
}

static int tip_area(JNIEnv *env, Map *m, float x, float y) {
	Obj *o = get_obj(m->selected);
	jclass rc, pc;
	jobject dm, paint;
	jmethodID measure, size;
	jstring title;
	int sw, sh, big, maxW, ts, as, len, lines = 0, w, h, side, l, r, top, bottom, detail;
	float wt, ws = 0, widest = 0;
	double ax, ay;
	if (o == NULL || o->title == NULL)
		return 0;
	rc = (*env)->FindClass(env, "android/content/res/Resources");
	dm = (*env)->CallStaticObjectMethod(env, rc, (*env)->GetStaticMethodID(env, rc, "getSystem",
			"()Landroid/content/res/Resources;"));
	dm = (*env)->CallObjectMethod(env, dm, (*env)->GetMethodID(env, rc, "getDisplayMetrics",
			"()Landroid/util/DisplayMetrics;"));
	sw = (*env)->GetIntField(env, dm, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, dm), "widthPixels", "I"));
	sh = (*env)->GetIntField(env, dm, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, dm), "heightPixels", "I"));
	big = sw > sh ? sw : sh;
	maxW = big >= 700 ? 270 : big >= 400 ? 190 : 140;
	ts = big >= 700 ? 24 : big >= 400 ? 16 : 14;
	as = big >= 700 ? 20 : big >= 400 ? 14 : 12;
	pc = (*env)->FindClass(env, "android/graphics/Paint");
	paint = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "()V"));
	size = (*env)->GetMethodID(env, pc, "setTextSize", "(F)V");
	measure = (*env)->GetMethodID(env, pc, "measureText", "(Ljava/lang/String;II)F");
	(*env)->CallVoidMethod(env, paint, size, (jfloat) ts);
	title = (*env)->NewStringUTF(env, o->title);
	len = (*env)->GetStringLength(env, title);
	wt = widest = text_width(env, paint, measure, title, len);
	if (wt <= maxW)
		lines = 1;
	else
		widest = 0;
	/* the longest head that fits makes a line, then the same with the rest */
	while (wt > maxW) {
		wt = text_width(env, paint, measure, title, --len);
		if (wt <= maxW) {
			widest = fmaxf(widest, wt);
			lines++;
			title = (*env)->CallObjectMethod(env, title, (*env)->GetMethodID(env,
					(*env)->GetObjectClass(env, title), "substring", "(I)Ljava/lang/String;"), len);
			len = (*env)->GetStringLength(env, title);
			wt = text_width(env, paint, measure, title, len);
			if (wt <= maxW) {
				widest = fmaxf(widest, wt);
				lines++;
			}
		}
	}
	h = -2 * ts - lines * ts;
	if (o->subtitle != NULL && o->subtitle[0] != 0) {
		jstring sub = (*env)->NewStringUTF(env, o->subtitle);
		float dots;
		(*env)->CallVoidMethod(env, paint, size, (jfloat) as);
		dots = text_width(env, paint, measure, (*env)->NewStringUTF(env, "..."), 3);
		len = (*env)->GetStringLength(env, sub);
		ws = text_width(env, paint, measure, sub, len);
		while (ws > maxW && len > 0)
			ws = text_width(env, paint, measure, sub, --len) + dots;
		h -= as;
	}
	if (-h < ROUTE_ICON_H + as * 2)
		h = -(ROUTE_ICON_H + as * 2);
	w = (int) fmaxf(widest, ws) + 12;
	if (w < 50)
		w = 50;
	detail = o->leftIcon != 0 || o->rightIcon != 0;
	if (detail)
		w += 50;
	if (sw < 450 && sh < 450) {
		side = 13;
		l = -w / 2 - 4, r = w / 2 - 2, top = TIP_OFFSET_Y + h + 8, bottom = TIP_OFFSET_Y + 8;
	} else if (sw < 750 && sh < 750) {
		side = 30;
		l = -w / 2 - 4, r = w / 2 - 2, top = TIP_OFFSET_Y + h, bottom = TIP_OFFSET_Y;
	} else {
		side = 32;
		l = -w / 2 - 14, r = w / 2 + 2, top = TIP_OFFSET_Y + h - 8, bottom = TIP_OFFSET_Y - 8;
	}
	to_screen(m, o->lon, o->lat, &ax, &ay);
	x -= ax;
	y -= ay;
	if (y < top || y >= bottom || x < l - (detail ? LEFT_IMAGE_W + side : 0)
			|| x >= r + (detail ? RIGHT_IMAGE_W + side : 0))
		return 0;
	return x < l ? 2 : x < r ? 3 : 4;
}

/* ---------- GLMap ---------- */

#define GLMAP(ret, name) JNIEXPORT ret JNICALL Java_com_ellaza_map_GLMap_##name
#define MAP_OR_RETURN(h, v) Map *m; pthread_mutex_lock(&lock); m = get_map(h); \
	if (m == NULL) { pthread_mutex_unlock(&lock); return v; }
#define DONE(v) pthread_mutex_unlock(&lock); return v

/* asks each changed map's listener for a frame, outside the lock */
GLMAP(void, run)(JNIEnv *env, jclass cls) {
	jobject due[64];
	int n = 0, i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nmaps && n < 64; i++) {
		if (maps[i] != NULL && maps[i]->dirty && maps[i]->listener != NULL) {
			maps[i]->dirty = 0;
			due[n++] = (*env)->NewLocalRef(env, maps[i]->listener);
		}
	}
	pthread_mutex_unlock(&lock);
	for (i = 0; i < n; i++) {
		jclass c = (*env)->GetObjectClass(env, due[i]);
		jmethodID mid = (*env)->GetMethodID(env, c, "onNeedsRefresh", "()V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, due[i], mid);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, c);
		(*env)->DeleteLocalRef(env, due[i]);
	}
}

GLMAP(void, init)(JNIEnv *env, jclass cls) {
}

/* drops every map and object */
GLMAP(void, clear)(JNIEnv *env, jclass cls) {
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nmaps; i++) {
		if (maps[i] != NULL) {
			if (maps[i]->listener != NULL)
				(*env)->DeleteGlobalRef(env, maps[i]->listener);
			if (maps[i]->downloader != NULL)
				(*env)->DeleteGlobalRef(env, maps[i]->downloader);
			free(maps[i]->overlays.items);
			free(maps[i]->annotations.items);
			free(maps[i]);
			maps[i] = NULL;
		}
	}
	for (i = 0; i < nobjs; i++) {
		if (objs[i] != NULL) {
			free_obj(objs[i]);
			objs[i] = NULL;
		}
	}
	pthread_mutex_unlock(&lock);
}

GLMAP(jlong, createMap)(JNIEnv *env, jclass cls, jint w, jint h, jfloat dpi, jobject listener) {
	Map *m = calloc(1, sizeof(Map));
	jlong handle;
	m->width = w;
	m->height = h;
	m->dpi = dpi;
	m->lon = 11634567; /* Camera3D's default centre */
	m->lat = 3992345;
	m->zoom = MAX_ZOOM - 12;
	m->elevation = 90;
	m->dirty = 1;
	m->listener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
	pthread_mutex_lock(&lock);
	handle = add_ptr((void ***) &maps, &nmaps, m);
	pthread_mutex_unlock(&lock);
	{
		jclass c = (*env)->FindClass(env, "com/ellaza/map/MapURLDownloader");
		jmethodID ctor = c != NULL ? (*env)->GetMethodID(env, c, "<init>", "(IJ)V") : NULL;
		jobject d = ctor != NULL ? (*env)->NewObject(env, c, ctor, 4, handle) : NULL;
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		else if (d != NULL)
			m->downloader = (*env)->NewGlobalRef(env, d);
	}
	return handle;
}

GLMAP(void, refresh)(JNIEnv *env, jclass cls, jlong h) {
	MAP_OR_RETURN(h, );
	m->dirty = 1;
	DONE();
}

/* empties the map's overlays, annotations and selection */
GLMAP(void, clearMap)(JNIEnv *env, jclass cls, jlong h) {
	MAP_OR_RETURN(h, );
	m->overlays.size = 0;
	m->annotations.size = 0;
	m->selected = 0;
	m->dirty = 1;
	DONE();
}

GLMAP(void, restoreGLContext)(JNIEnv *env, jclass cls, jlong h) {
}

/* the tile held for url, or NULL */
static Tile *find_tile(Map *m, const char *url) {
	int i;
	for (i = 0; i < m->ntiles; i++) {
		if (strcmp(m->tiles[i].url, url) == 0)
			return &m->tiles[i];
	}
	return NULL;
}

/* notes the tile as shown in this frame; 1 when it has to be asked for */
static int want_tile(Map *m, const char *url) {
	Tile *t = find_tile(m, url);
	if (t == NULL) {
		if (m->ntiles == MAX_TILES)
			return 0;
		t = &m->tiles[m->ntiles++];
		strncpy(t->url, url, URL_LEN - 1);
		t->state = 3;
	}
	t->frame = m->frame;
	if (t->state == 3) {
		t->state = 1;
		return 1;
	}
	return 0;
}

/* the grid cells of the view's level that the four screen corners span */
static int wanted_urls(Map *m, char urls[][URL_LEN], int max) {
	int level = (int) lround(MAX_ZOOM - m->zoom), lon, lat, i, n = 0, layer;
	int minx = 0, maxx = 0, miny = 0, maxy = 0, gx, gy, k;
	double cx[4] = { 0, m->width, 0, m->width }, cy[4] = { 0, 0, m->height, m->height };
	if (level < 0)
		level = 0;
	if (level > 16)
		level = 16;
	for (i = 0; i < 4; i++) {
		to_world(m, cx[i], cy[i], &lon, &lat);
		gx = (int) floor(lon / SCALE_X[level]);
		gy = (int) floor(lat / SCALE_Y[level]);
		if (i == 0 || gx < minx) minx = gx;
		if (i == 0 || gx > maxx) maxx = gx;
		if (i == 0 || gy < miny) miny = gy;
		if (i == 0 || gy > maxy) maxy = gy;
	}
	for (layer = 0; layer < (m->tmc ? 2 : 1); layer++) {
		for (gx = minx; gx <= maxx; gx++) {
			for (gy = miny; gy <= maxy && n < max; gy++) {
				k = snprintf(urls[n], URL_LEN, "http://tiles.example/kvf/%s%d/%d_%d", layer ? "tmc/" : "",
						level, gx, gy);
				if (k > 0 && k < URL_LEN)
					n++;
			}
		}
	}
	return n;
}

/* nothing is drawn; the frame that was asked for is done, and the tiles it lacks are asked for */
GLMAP(void, drawMap)(JNIEnv *env, jclass cls, jlong h) {
	static char urls[MAX_TILES][URL_LEN];
	jlong ids[MAX_TILES];
	int n, i, k = 0;
	jobject downloader;
	MAP_OR_RETURN(h, );
	m->dirty = 0;
	m->frame++;
	n = wanted_urls(m, urls, MAX_TILES);
	for (i = 0; i < n; i++) {
		if (want_tile(m, urls[i])) {
			if (k != i)
				memcpy(urls[k], urls[i], URL_LEN);
			ids[k++] = ++m->nextRequest;
		}
	}
	/* tiles out of view are let go */
	for (i = 0; i < m->ntiles;) {
		if (m->tiles[i].frame != m->frame)
			m->tiles[i] = m->tiles[--m->ntiles];
		else
			i++;
	}
	downloader = m->downloader != NULL ? (*env)->NewLocalRef(env, m->downloader) : NULL;
	pthread_mutex_unlock(&lock);
	if (downloader != NULL && k > 0) {
		jclass c = (*env)->GetObjectClass(env, downloader);
		jmethodID get = (*env)->GetMethodID(env, c, "get", "(Ljava/lang/String;J)V");
		for (i = 0; get != NULL && i < k; i++) {
			jstring url = (*env)->NewStringUTF(env, urls[i]);
			(*env)->CallVoidMethod(env, downloader, get, url, ids[i]);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			(*env)->DeleteLocalRef(env, url);
		}
		(*env)->DeleteLocalRef(env, c);
	}
	if (downloader != NULL)
		(*env)->DeleteLocalRef(env, downloader);
}

GLMAP(jfloat, getZoomLevel)(JNIEnv *env, jclass cls, jlong h) {
	float v;
	MAP_OR_RETURN(h, 0);
	v = m->zoom;
	DONE(v);
}

GLMAP(void, setZoomLevel)(JNIEnv *env, jclass cls, jlong h, jfloat zoom) {
	MAP_OR_RETURN(h, );
	m->dirty |= m->zoom != zoom;
	m->zoom = zoom;
	DONE();
}

GLMAP(void, setViewShift)(JNIEnv *env, jclass cls, jlong h, jfloat shift) {
	MAP_OR_RETURN(h, );
	m->shift = shift;
	m->dirty = 1;
	DONE();
}

GLMAP(jfloat, getHeading)(JNIEnv *env, jclass cls, jlong h) {
	float v;
	MAP_OR_RETURN(h, 0);
	v = m->heading;
	DONE(v);
}

GLMAP(void, setHeading)(JNIEnv *env, jclass cls, jlong h, jfloat heading) {
	MAP_OR_RETURN(h, );
	heading = fmodf(heading, 360);
	if (heading < 0)
		heading += 360;
	m->dirty |= m->heading != heading;
	m->heading = heading;
	DONE();
}

GLMAP(jfloat, getElevation)(JNIEnv *env, jclass cls, jlong h) {
	float v;
	MAP_OR_RETURN(h, 0);
	v = m->elevation;
	DONE(v);
}

GLMAP(void, setElevation)(JNIEnv *env, jclass cls, jlong h, jfloat elevation) {
	MAP_OR_RETURN(h, );
	m->dirty |= m->elevation != elevation;
	m->elevation = elevation;
	DONE();
}

GLMAP(void, resize)(JNIEnv *env, jclass cls, jlong h, jint w, jint hgt) {
	MAP_OR_RETURN(h, );
	m->width = w;
	m->height = hgt;
	m->dirty = 1;
	DONE();
}

GLMAP(void, setWorldCenter)(JNIEnv *env, jclass cls, jlong h, jint lon, jint lat) {
	MAP_OR_RETURN(h, );
	lon = wrap_lon(lon);
	lat = clamp_lat(lat);
	m->dirty |= m->lon != lon || m->lat != lat;
	m->lon = lon;
	m->lat = lat;
	DONE();
}

/* out-parameter: MapPoint.set(longitude, latitude) */
static void set_map_point(JNIEnv *env, jobject out, int lon, int lat) {
	jclass c = (*env)->GetObjectClass(env, out);
	jmethodID mid = (*env)->GetMethodID(env, c, "set", "(II)V");
	if (mid != NULL)
		(*env)->CallVoidMethod(env, out, mid, lon, lat);
	(*env)->DeleteLocalRef(env, c);
}

GLMAP(void, getWorldCenter)(JNIEnv *env, jclass cls, jlong h, jobject out) {
	int lon, lat;
	MAP_OR_RETURN(h, );
	lon = m->lon;
	lat = m->lat;
	pthread_mutex_unlock(&lock);
	if (out != NULL)
		set_map_point(env, out, lon, lat);
}

/* the animated pan of a real renderer, here at its end position at once */
GLMAP(void, panTo)(JNIEnv *env, jclass cls, jlong h, jfloat dx, jfloat dy) {
	MAP_OR_RETURN(h, );
	pan_map(m, dx, dy);
	DONE();
}

GLMAP(void, pan)(JNIEnv *env, jclass cls, jlong h, jfloat dx, jfloat dy) {
	MAP_OR_RETURN(h, );
	pan_map(m, dx, dy);
	DONE();
}

/* out-parameter: android.graphics.Point.x / .y */
GLMAP(void, world2screen)(JNIEnv *env, jclass cls, jlong h, jint lon, jint lat, jobject out) {
	double sx, sy;
	jclass c;
	MAP_OR_RETURN(h, );
	to_screen(m, lon, lat, &sx, &sy);
	pthread_mutex_unlock(&lock);
	if (out == NULL)
		return;
	c = (*env)->GetObjectClass(env, out);
	(*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "x", "I"), (jint) lround(sx));
	(*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "y", "I"), (jint) lround(sy));
	(*env)->DeleteLocalRef(env, c);
}

GLMAP(void, screen2World)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y, jobject out) {
	int lon, lat;
	MAP_OR_RETURN(h, );
	to_world(m, x, y, &lon, &lat);
	pthread_mutex_unlock(&lock);
	if (out != NULL)
		set_map_point(env, out, lon, lat);
}

/* ---------- touches: down/up carry the pointers going down/up, move carries all ---------- */

static void read_pointers(JNIEnv *env, jint n, jintArray xs, jintArray ys, jintArray ids,
		jint *x, jint *y, jint *id) {
	(*env)->GetIntArrayRegion(env, xs, 0, n, x);
	(*env)->GetIntArrayRegion(env, ys, 0, n, y);
	(*env)->GetIntArrayRegion(env, ids, 0, n, id);
}

static float span(Map *m) {
	return hypotf(m->px[1] - m->px[0], m->py[1] - m->py[0]);
}

static float angle(Map *m) {
	return atan2f(m->py[1] - m->py[0], m->px[1] - m->px[0]) * 180 / M_PI;
}

#define TOUCH_ARGS JNIEnv *env, jclass cls, jlong h, jint n, jintArray xs, jintArray ys, jintArray ids
#define READ_POINTERS jint x[8], y[8], id[8]; int i; \
	if (n > 8) n = 8; \
	if (n < 0 || xs == NULL || ys == NULL || ids == NULL) n = 0; \
	if (n > 0) read_pointers(env, n, xs, ys, ids, x, y, id)

GLMAP(jboolean, onTouchDown)(TOUCH_ARGS) {
	jboolean pressed = JNI_FALSE;
	READ_POINTERS;
	MAP_OR_RETURN(h, JNI_FALSE);
	for (i = 0; i < n && m->nptr < 2; i++) {
		m->ids[m->nptr] = id[i];
		m->px[m->nptr] = x[i];
		m->py[m->nptr] = y[i];
		m->nptr++;
		if (m->nptr == 1) {
			m->downX = x[i];
			m->downY = y[i];
			m->moved = 0;
			m->pressed = hit_annotation(m, x[i], y[i]);
			m->area = tip_area(env, m, x[i], y[i]);
			pressed = m->pressed != 0 || m->area != 0;
		} else {
			m->pressed = 0;
			m->area = 0;
			m->mode = 0;
			m->startSpan = span(m);
			m->startAngle = angle(m);
			m->startMidY = (m->py[0] + m->py[1]) / 2;
			m->startZoom = m->zoom;
			m->startHeading = m->heading;
			m->startElevation = m->elevation;
		}
	}
	DONE(pressed);
}

GLMAP(void, onTouchMove)(TOUCH_ARGS) {
	float oldX, oldY;
	READ_POINTERS;
	MAP_OR_RETURN(h, );
	oldX = m->px[0];
	oldY = m->py[0];
	for (i = 0; i < n; i++) {
		int k;
		for (k = 0; k < m->nptr; k++) {
			if (m->ids[k] == id[i]) {
				m->px[k] = x[i];
				m->py[k] = y[i];
			}
		}
	}
	if (m->nptr == 1) {
		if (fabsf(m->px[0] - m->downX) + fabsf(m->py[0] - m->downY) > TAP_SLOP)
			m->moved = 1;
		pan_map(m, m->px[0] - oldX, m->py[0] - oldY);
	} else if (m->nptr == 2 && m->startSpan > 0) {
		float scale = span(m) / m->startSpan;
		float turn = angle(m) - m->startAngle;
		float tilt = m->height > 0 ? ((m->py[0] + m->py[1]) / 2 - m->startMidY) * 90 / m->height : 0;
		if (turn > 180)
			turn -= 360;
		else if (turn < -180)
			turn += 360;
		if (m->mode == 0)
			m->mode = fabsf(scale - 1) > 0.02f ? 1 : fabsf(turn) > 3.6f ? 2 : fabsf(tilt) > 0.8f ? 3 : 0;
		if (m->mode == 1)
			m->zoom = fminf(MAX_ZOOM, fmaxf(0, m->startZoom - log2f(scale)));
		else if (m->mode == 2)
			m->heading = fmodf(m->startHeading - turn + 360, 360);
		else if (m->mode == 3)
			m->elevation = fminf(90, fmaxf(30, m->startElevation - tilt));
		m->dirty = 1;
	}
	DONE();
}

/* returns the part tapped (down and up on it without moving): 2, 3, 4 of the tip, 1 an icon, else 0 */
GLMAP(jint, onTouchUp)(TOUCH_ARGS) {
	jint tapped = 0;
	READ_POINTERS;
	MAP_OR_RETURN(h, 0);
	for (i = 0; i < n; i++) {
		int k;
		for (k = 0; k < m->nptr; k++) {
			if (m->ids[k] == id[i]) {
				if (k == 0) {
					m->ids[0] = m->ids[1];
					m->px[0] = m->px[1];
					m->py[0] = m->py[1];
				}
				m->nptr--;
				break;
			}
		}
	}
	if (m->nptr == 0 && !m->moved)
		tapped = m->area ? m->area : m->pressed ? 1 : 0;
	if (m->nptr > 0)
		m->moved = 1; /* a pinch ends: the finger left makes no tap */
	else
		m->pressed = 0;
	DONE(tapped);
}

GLMAP(void, enableNightMode)(JNIEnv *env, jclass cls, jlong h, jboolean v) {
	MAP_OR_RETURN(h, );
	m->night = v;
	m->dirty = 1;
	DONE();
}

GLMAP(void, enableTmc)(JNIEnv *env, jclass cls, jlong h, jboolean v) {
	MAP_OR_RETURN(h, );
	m->tmc = v;
	m->dirty = 1;
	DONE();
}

GLMAP(void, addOverlay)(JNIEnv *env, jclass cls, jlong h, jlong ov) {
	MAP_OR_RETURN(h, );
	if (get_obj(ov) != NULL)
		list_put(&m->overlays, ov, 0);
	m->dirty = 1;
	DONE();
}

GLMAP(void, removeOverlay)(JNIEnv *env, jclass cls, jlong h, jlong ov) {
	MAP_OR_RETURN(h, );
	list_remove(&m->overlays, ov);
	m->dirty = 1;
	DONE();
}

/* the stand-in has no map data, so no POI is ever under a tap */
GLMAP(jstring, onPoiSelected)(JNIEnv *env, jclass cls, jobject screenPos) {
	return NULL;
}

/* a download's end (callbackArg is the map): flag 0 the tile arrived, else it failed */
GLMAP(void, invokeCallback)(JNIEnv *env, jclass cls, jint flag, jlong requestId, jstring url,
		jbyteArray body, jlong callbackArg) {
	const char *c;
	Map *m;
	Tile *t;
	if (url == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, url, NULL);
	pthread_mutex_lock(&lock);
	m = get_map(callbackArg);
	t = m != NULL ? find_tile(m, c) : NULL;
	if (t != NULL && t->state == 1) {
		t->state = (flag == 0 && body != NULL) ? 2 : 3;
		m->dirty = 1;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, url, c);
}

GLMAP(void, updateResFiles)(JNIEnv *env, jclass cls, jstring path, jobjectArray files) {
}

static jlong new_obj(int kind, Obj **out) {
	Obj *o = calloc(1, sizeof(Obj));
	jlong handle;
	o->kind = kind;
	o->clickable = 1;
	o->width = 1;
	o->scaleFactor = 1;
	o->color = 0xff000000;
	pthread_mutex_lock(&lock);
	handle = add_ptr((void ***) &objs, &nobjs, o);
	pthread_mutex_unlock(&lock);
	*out = o;
	return handle;
}

GLMAP(jlong, createTMCOverlay)(JNIEnv *env, jclass cls) {
	Obj *o;
	return new_obj(OBJ_TMC, &o);
}

/* ---------- GLOverlayJNI ---------- */

#define OVL(ret, name) JNIEXPORT ret JNICALL Java_com_ellaza_android_maps_vector_GLOverlayJNI_##name
#define OBJ_OR_RETURN(h) Obj *o; pthread_mutex_lock(&lock); o = get_obj(h); \
	if (o == NULL) { pthread_mutex_unlock(&lock); return; }

static jlong new_line(JNIEnv *env, int kind, jintArray coords, jboolean straight) {
	Obj *o;
	jlong handle = new_obj(kind, &o);
	o->straight = straight;
	if (coords != NULL) {
		o->ncoords = (*env)->GetArrayLength(env, coords);
		o->coords = malloc(sizeof(jint) * (o->ncoords + 1));
		(*env)->GetIntArrayRegion(env, coords, 0, o->ncoords, o->coords);
	}
	return handle;
}

OVL(jlong, newGLPolylineOverlay)(JNIEnv *env, jclass cls, jintArray coords, jboolean straight) {
	return new_line(env, OBJ_POLYLINE, coords, straight);
}

OVL(void, setStrokeStyleGLPolylineOverlay)(JNIEnv *env, jclass cls, jlong h, jint style) {
	OBJ_OR_RETURN(h);
	o->strokeStyle = style;
	DONE();
}

OVL(void, setOutlineColorGLPolylineOverlay)(JNIEnv *env, jclass cls, jlong h, jint argb) {
	OBJ_OR_RETURN(h);
	o->outlineColor = argb;
	DONE();
}

OVL(void, setWidthGLPolylineOverlay)(JNIEnv *env, jclass cls, jlong h, jfloat width) {
	OBJ_OR_RETURN(h);
	o->width = width;
	DONE();
}

OVL(jlong, newGLArrowOverlay)(JNIEnv *env, jclass cls, jintArray coords) {
	return new_line(env, OBJ_ARROW, coords, JNI_FALSE);
}

OVL(void, setWidthGLArrowOverlay)(JNIEnv *env, jclass cls, jlong h, jfloat width) {
	OBJ_OR_RETURN(h);
	o->width = width;
	DONE();
}

OVL(jlong, newGLCircleOverlay)(JNIEnv *env, jclass cls, jint lon, jint lat, jfloat radius) {
	Obj *o;
	jlong handle = new_obj(OBJ_CIRCLE, &o);
	o->lon = lon;
	o->lat = lat;
	o->radius = radius;
	return handle;
}

OVL(void, setCenterGLCircleOverlay)(JNIEnv *env, jclass cls, jlong h, jint lon, jint lat) {
	OBJ_OR_RETURN(h);
	o->lon = lon;
	o->lat = lat;
	DONE();
}

OVL(void, setRadiusGLCircleOverlay)(JNIEnv *env, jclass cls, jlong h, jfloat radius) {
	OBJ_OR_RETURN(h);
	o->radius = radius;
	DONE();
}

OVL(jlong, newGLIconOverlay)(JNIEnv *env, jclass cls, jstring resource, jboolean alpha) {
	Obj *o;
	jlong handle = new_obj(OBJ_ICON, &o);
	o->resource = dup_string(env, resource, NULL);
	o->alpha = alpha;
	return handle;
}

OVL(void, setScaleFactorGLIconOverlay)(JNIEnv *env, jclass cls, jlong h, jfloat scale) {
	OBJ_OR_RETURN(h);
	o->scaleFactor = scale;
	DONE();
}

OVL(void, setPositionGLIconOverlay)(JNIEnv *env, jclass cls, jlong h, jint lon, jint lat) {
	OBJ_OR_RETURN(h);
	o->lon = lon;
	o->lat = lat;
	DONE();
}

OVL(void, setOrientationGLIconOverlay)(JNIEnv *env, jclass cls, jlong h, jfloat radians) {
	OBJ_OR_RETURN(h);
	o->orientation = radians;
	DONE();
}

OVL(void, markAsAnimatedGLIconOverlay)(JNIEnv *env, jclass cls, jlong h, jint frame, jstring prefix) {
	OBJ_OR_RETURN(h);
	o->frameIndex = frame;
	o->animPrefix = dup_string(env, prefix, o->animPrefix);
	DONE();
}

OVL(void, setColorGLOverlay)(JNIEnv *env, jclass cls, jlong h, jint argb) {
	OBJ_OR_RETURN(h);
	o->color = argb;
	DONE();
}

OVL(jlong, newGLAnnotationByID)(JNIEnv *env, jclass cls, jint order, jint lon, jint lat,
		jint imageId, jfloat pivotX, jfloat pivotY) {
	Obj *o;
	jlong handle = new_obj(OBJ_ANNOTATION, &o);
	o->order = order;
	o->lon = lon;
	o->lat = lat;
	o->imageId = imageId;
	o->pivotX = pivotX;
	o->pivotY = pivotY;
	return handle;
}

OVL(void, setTitleGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jstring title, jint argb) {
	OBJ_OR_RETURN(h);
	o->title = dup_string(env, title, o->title);
	o->titleColor = argb;
	DONE();
}

OVL(void, setSubtitleGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jstring title, jint argb) {
	OBJ_OR_RETURN(h);
	o->subtitle = dup_string(env, title, o->subtitle);
	o->subtitleColor = argb;
	DONE();
}

OVL(void, setClickableGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jboolean clickable) {
	OBJ_OR_RETURN(h);
	o->clickable = clickable;
	DONE();
}

/* handle 0 clears the selection */
OVL(void, selectAnnotation)(JNIEnv *env, jclass cls, jlong map, jlong h) {
	MAP_OR_RETURN(map, );
	m->selected = h;
	m->dirty = 1;
	DONE();
}

OVL(void, showTipGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jboolean show) {
	OBJ_OR_RETURN(h);
	o->showTip = show;
	DONE();
}

OVL(void, setLeftIconGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jint icon) {
	OBJ_OR_RETURN(h);
	o->leftIcon = icon;
	DONE();
}

OVL(void, setRightIconGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jint icon) {
	OBJ_OR_RETURN(h);
	o->rightIcon = icon;
	DONE();
}

OVL(void, setIconTextGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jstring text, jint color,
		jfloat x, jfloat y) {
	OBJ_OR_RETURN(h);
	o->iconText = dup_string(env, text, o->iconText);
	o->iconTextColor = color;
	o->textX = x;
	o->textY = y;
	DONE();
}

OVL(void, setTipPivotGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y) {
	OBJ_OR_RETURN(h);
	o->tipX = x;
	o->tipY = y;
	DONE();
}

OVL(void, setIconGLAnnotation)(JNIEnv *env, jclass cls, jlong h, jint imageId, jfloat pivotX,
		jfloat pivotY) {
	OBJ_OR_RETURN(h);
	o->imageId = imageId;
	o->pivotX = pivotX;
	o->pivotY = pivotY;
	DONE();
}

static void place(jlong map, jlong ov, int annotations, int add) {
	Map *m;
	pthread_mutex_lock(&lock);
	m = get_map(map);
	if (m != NULL && get_obj(ov) != NULL) {
		List *l = annotations ? &m->annotations : &m->overlays;
		if (add)
			list_put(l, ov, 0);
		else
			list_remove(l, ov);
		m->dirty = 1;
	}
	pthread_mutex_unlock(&lock);
}

OVL(void, addOverlay)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	place(map, ov, 0, 1);
}

OVL(void, removeOverlay)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	place(map, ov, 0, 0);
}

/* only an overlay already on the map is moved */
static void reorder(jlong map, jlong ov, int front) {
	Map *m;
	int i;
	pthread_mutex_lock(&lock);
	m = get_map(map);
	for (i = 0; m != NULL && i < m->overlays.size; i++) {
		if (m->overlays.items[i] == ov) {
			list_put(&m->overlays, ov, front);
			m->dirty = 1;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
}

OVL(void, bringOverlayToTop)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	reorder(map, ov, 0);
}

OVL(void, sendOverlayToBack)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	reorder(map, ov, 1);
}

OVL(void, addAnnotation)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	place(map, ov, 1, 1);
}

/* GLOverlayManager drops its handle after this, so the annotation object is freed */
OVL(void, removeAnnotation)(JNIEnv *env, jclass cls, jlong map, jlong ov) {
	Map *m;
	pthread_mutex_lock(&lock);
	m = get_map(map);
	if (m != NULL && get_obj(ov) != NULL) {
		list_remove(&m->annotations, ov);
		if (m->selected == ov)
			m->selected = 0;
		free_obj(objs[ov - 1]);
		objs[ov - 1] = NULL;
		m->dirty = 1;
	}
	pthread_mutex_unlock(&lock);
}

OVL(void, setImagePostfix)(JNIEnv *env, jclass cls, jstring postfix) {
	pthread_mutex_lock(&lock);
	imagePostfix = dup_string(env, postfix, imagePostfix);
	pthread_mutex_unlock(&lock);
}
