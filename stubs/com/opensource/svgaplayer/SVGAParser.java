// Stand-in for SVGAPlayer (com.opensource.svgaplayer): reads an .svga file, either a zip holding
// movie.spec (JSON) or movie.binary, or a zlib-deflated movie binary, and builds an SVGAVideoEntity.
// Only the images and the sprites' alpha, layout and transform are read; vector shapes, masks and
// audio are left out. Parsing runs off the main thread; the completion is posted to it.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Both a(...) overloads read the whole input into memory on a shared cached thread pool and hand
 * the bytes to parse. parse takes the zip route when the data starts with PK, and otherwise
 * inflates a movie binary. complete then posts the result to the main looper, where a null entity
 * becomes onError. Parse and read failures are printed and never thrown to the caller.
 */
public class SVGAParser {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, whereas SVGAPlayer's parser keeps it to read assets and
     * reach its cache.
     */
    public SVGAParser(Context context) {
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Parses the stream; the cache key is not used, as nothing is cached. */
    public void a(final InputStream inputStream, String cacheKey, final ParseCompletion callback, final boolean closeInputStream) {
        executor.execute(() -> {
            SVGAVideoEntity entity = null;
            try {
                entity = parse(readAll(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            complete(entity, callback);
        });
    }

    /** Downloads the file at url, then parses it. */
    public void a(final URL url, final ParseCompletion callback) {
        executor.execute(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = url.openStream()) {
                entity = parse(readAll(in));
            } catch (Exception e) {
                e.printStackTrace();
            }
            complete(entity, callback);
        });
    }

    private static void complete(final SVGAVideoEntity entity, final ParseCompletion callback) {
        mainHandler.post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity parse(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            Map<String, byte[]> files = new HashMap<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    files.put(name.substring(name.lastIndexOf('/') + 1), readAll(zip));
                }
            }
            if (files.containsKey("movie.binary")) {
                return parseBinary(files.get("movie.binary"));
            }
            byte[] spec = files.get("movie.spec");
            if (spec == null) {
                throw new IOException("no movie.spec or movie.binary");
            }
            return parseSpec(new JSONObject(new String(spec, StandardCharsets.UTF_8)), files);
        }
        return parseBinary(readAll(new InflaterInputStream(new ByteArrayInputStream(data))));
    }

    private static SVGAVideoEntity parseSpec(JSONObject spec, Map<String, byte[]> files) throws Exception {
        SVGAVideoEntity entity = new SVGAVideoEntity();
        JSONObject movie = spec.getJSONObject("movie");
        JSONObject viewBox = movie.optJSONObject("viewBox");
        if (viewBox != null) {
            entity.videoSize.width = viewBox.optDouble("width", 0);
            entity.videoSize.height = viewBox.optDouble("height", 0);
        }
        entity.fps = movie.optInt("fps", 20);
        entity.frames = movie.optInt("frames", 0);
        JSONObject images = spec.optJSONObject("images");
        if (images != null) {
            for (Iterator<String> keys = images.keys(); keys.hasNext(); ) {
                String key = keys.next();
                byte[] png = files.get(images.optString(key) + ".png");
                if (png == null) {
                    png = files.get(key + ".png");
                }
                if (png != null) {
                    entity.images.put(key, BitmapFactory.decodeByteArray(png, 0, png.length));
                }
            }
        }
        JSONArray sprites = spec.optJSONArray("sprites");
        for (int i = 0; sprites != null && i < sprites.length(); i++) {
            JSONObject item = sprites.getJSONObject(i);
            SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
            sprite.imageKey = item.optString("imageKey", null);
            JSONArray frames = item.optJSONArray("frames");
            for (int f = 0; frames != null && f < frames.length(); f++) {
                JSONObject frameJson = frames.getJSONObject(f);
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                frame.alpha = (float) frameJson.optDouble("alpha", 0);
                JSONObject layout = frameJson.optJSONObject("layout");
                if (layout != null) {
                    float x = (float) layout.optDouble("x", 0), y = (float) layout.optDouble("y", 0);
                    frame.layout.set(x, y, x + (float) layout.optDouble("width", 0), y + (float) layout.optDouble("height", 0));
                }
                JSONObject t = frameJson.optJSONObject("transform");
                if (t != null) {
                    setTransform(frame, (float) t.optDouble("a", 1), (float) t.optDouble("b", 0), (float) t.optDouble("c", 0),
                            (float) t.optDouble("d", 1), (float) t.optDouble("tx", 0), (float) t.optDouble("ty", 0));
                }
                sprite.frames.add(frame);
            }
            entity.sprites.add(sprite);
        }
        return entity;
    }

    private static void setTransform(SVGAVideoEntity.Frame frame, float a, float b, float c, float d, float tx, float ty) {
        frame.transform.setValues(new float[]{a, c, tx, b, d, ty, 0, 0, 1});
    }

    // The movie binary is a protocol buffer: MovieEntity {1 version, 2 params, 3 images (map), 4 sprites}.
    private static SVGAVideoEntity parseBinary(byte[] data) throws IOException {
        SVGAVideoEntity entity = new SVGAVideoEntity();
        Reader movie = new Reader(data);
        while (movie.next()) {
            if (movie.field == 2) {
                Reader params = movie.message(); // {1 viewBoxWidth, 2 viewBoxHeight, 3 fps, 4 frames}
                while (params.next()) {
                    if (params.field == 1) entity.videoSize.width = params.float32();
                    else if (params.field == 2) entity.videoSize.height = params.float32();
                    else if (params.field == 3) entity.fps = (int) params.varint();
                    else if (params.field == 4) entity.frames = (int) params.varint();
                    else params.skip();
                }
            } else if (movie.field == 3) {
                Reader pair = movie.message(); // {1 key, 2 bytes}
                String key = null;
                byte[] bytes = null;
                while (pair.next()) {
                    if (pair.field == 1) key = new String(pair.bytes(), StandardCharsets.UTF_8);
                    else if (pair.field == 2) bytes = pair.bytes();
                    else pair.skip();
                }
                if (key != null && bytes != null && bytes.length > 0) {
                    entity.images.put(key, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            } else if (movie.field == 4) {
                entity.sprites.add(parseSprite(movie.message()));
            } else {
                movie.skip();
            }
        }
        return entity;
    }

    // SpriteEntity {1 imageKey, 2 frames}; FrameEntity {1 alpha, 2 layout, 3 transform}.
    private static SVGAVideoEntity.Sprite parseSprite(Reader in) throws IOException {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (in.next()) {
            if (in.field == 1) {
                sprite.imageKey = new String(in.bytes(), StandardCharsets.UTF_8);
            } else if (in.field == 2) {
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                Reader f = in.message();
                while (f.next()) {
                    if (f.field == 1) {
                        frame.alpha = f.float32();
                    } else if (f.field == 2) {
                        float[] v = f.message().floats(4); // {1 x, 2 y, 3 width, 4 height}
                        frame.layout.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
                    } else if (f.field == 3) {
                        Reader t = f.message(); // {1 a, 2 b, 3 c, 4 d, 5 tx, 6 ty}
                        float[] v = {1, 0, 0, 1, 0, 0};
                        while (t.next()) {
                            if (t.field >= 1 && t.field <= 6 && t.wireType == 5) v[t.field - 1] = t.float32();
                            else t.skip();
                        }
                        setTransform(frame, v[0], v[1], v[2], v[3], v[4], v[5]);
                    } else {
                        f.skip();
                    }
                }
                sprite.frames.add(frame);
            } else {
                in.skip();
            }
        }
        return sprite;
    }

    /** Reads protocol buffer wire format: next() moves to the next field. */
    private static class Reader {
        private final byte[] data;
        private int pos;
        private final int end;
        int field;
        int wireType;

        Reader(byte[] data) {
            this(data, 0, data.length);
        }

        Reader(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        boolean next() throws IOException {
            if (pos >= end) {
                return false;
            }
            long tag = varint();
            field = (int) (tag >>> 3);
            wireType = (int) (tag & 7);
            return true;
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) throw new IOException("truncated");
                byte b = data[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) return result;
            }
            throw new IOException("bad varint");
        }

        float float32() throws IOException {
            if (wireType != 5 || pos + 4 > end) throw new IOException("not a float");
            int bits = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(bits);
        }

        byte[] bytes() throws IOException {
            int length = (int) varint();
            if (length < 0 || pos + length > end) throw new IOException("truncated");
            byte[] out = new byte[length];
            System.arraycopy(data, pos, out, 0, length);
            pos += length;
            return out;
        }

        Reader message() throws IOException {
            int length = (int) varint();
            if (length < 0 || pos + length > end) throw new IOException("truncated");
            Reader reader = new Reader(data, pos, pos + length);
            pos += length;
            return reader;
        }

        /** Fields 1..n of a message of floats. */
        float[] floats(int n) throws IOException {
            float[] v = new float[n];
            while (next()) {
                if (field >= 1 && field <= n && wireType == 5) v[field - 1] = float32();
                else skip();
            }
            return v;
        }

        void skip() throws IOException {
            switch (wireType) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2:
                    int length = (int) varint();
                    pos += length;
                    break;
                case 5: pos += 4; break;
                default: throw new IOException("wire type " + wireType);
            }
        }
    }
}
