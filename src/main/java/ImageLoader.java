import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images, raw resource bytes and animation definitions. Images and plain animations are
 * cached until clearCache. The int mode argument is a keep-in-cache hint and changes no bytes.
 */
public final class ImageLoader {
    private static Hashtable images = new Hashtable();
    private static Hashtable paths = new Hashtable();

    /**
     * Image resource (PNG, also under .gf names), cached by path; null when absent or unreadable.
     */
    public static Image load(String path, int mode) {
        if (path == null) {
            return null;
        }
        Image image = (Image) images.get(path);
        if (image == null) {
            byte[] data = TextUtil.readBytes(path, true);
            if (data != null) {
                try {
                    image = Image.createImage(data, 0, data.length);
                    images.put(path, image);
                } catch (Exception e) {
                    System.out.println("image error " + path);
                }
            }
        }
        return image;
    }

    /**
     * The resource's bytes, a fresh array on every call (callers edit it); null when absent.
     */
    public static byte[] loadBytes(String path, int mode) {
        return TextUtil.readBytes(path, true);
    }

    /**
     * Animation definition def with its frames. Null when the definition does not load. Plain
     * loads are cached by def, images and flipped; recoloured ones (from/to given) are not shared.
     */
    public static AnimationDef loadPath(String def, String imagePath, String[] colorSpec, String[] search, int[] from, int[] to, int unused, boolean flipped, boolean unused2, int mode) {
        String key = null;
        if (from == null && to == null) {
            key = def + "|" + imagePath + "|" + flipped;
            AnimationDef cached = (AnimationDef) paths.get(key);
            if (cached != null) {
                return cached;
            }
        }
        AnimationDef path = new AnimationDef();
        if (!path.loadDefinition(def)) {
            return null;
        }
        path.loadFrames(imagePath, colorSpec, search, from, to, unused, flipped, unused2, mode);
        if (key != null) {
            paths.put(key, path);
        }
        return path;
    }

    /** Drops every cached image and animation. */
    public static void clearCache() {
        images.clear();
        paths.clear();
    }
}
