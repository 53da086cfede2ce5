package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images by resource id: at once with {@link #loadImage}, or deferred as animation frames
 * with {@link #loadFrames}, whose images arrive one {@link #loadStep} at a time.
 */
public class ImageLoader {
    /** Loaded frame images by slot; null while pending. */
    private static Vector images;
    /** Resource id of each slot. */
    private static Vector ids;
    /** Slots still to load. */
    private static Vector pending;

    public static void initialize() {
        images = new Vector();
        ids = new Vector();
        pending = new Vector();
    }

    /**
     * Loads an image now.
     *
     * @param transform a Sprite transform (0 for none)
     * @param scale 16.16 fixed point scale; 65536 keeps the size
     */
    public static Image loadImage(int id, int transform, int scale) {
        Image img = Device.loadImage(id);
        if (img == null) {
            return null;
        }
        if (scale != 65536) {
            int w = img.getWidth(), h = img.getHeight();
            int sw = Math.max(1, w * scale >> 16), sh = Math.max(1, h * scale >> 16);
            int[] src = new int[w * h];
            int[] dst = new int[sw * sh];
            img.getRGB(src, 0, w, 0, 0, w, h);
            for (int y = 0; y < sh; y++) {
                for (int x = 0; x < sw; x++) {
                    dst[y * sw + x] = src[(y * h / sh) * w + x * w / sw];
                }
            }
            img = Image.createRGBImage(dst, sw, sh, true);
        }
        if (transform != 0) {
            img = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), transform);
        }
        return img;
    }

    public static short[][] loadFrames(int[] frameIds) {
        return loadFrames(frameIds, false);
    }

    /**
     * Registers the images of an animation; each frame is one row holding its image slot (-1 for
     * an absent id). Unless loaded now, the images arrive through {@link #loadStep}.
     */
    public static short[][] loadFrames(int[] frameIds, boolean now) {
        short[][] frames = new short[frameIds.length][];
        for (int i = 0; i < frameIds.length; i++) {
            int slot = -1;
            if (frameIds[i] != -1) {
                slot = ids.indexOf(new Integer(frameIds[i]));
                if (slot == -1) {
                    slot = ids.size();
                    ids.addElement(new Integer(frameIds[i]));
                    images.addElement(null);
                    pending.addElement(new Integer(slot));
                }
            }
            frames[i] = new short[] { (short) slot };
        }
        if (now) {
            while (pendingSteps() > 0) {
                loadStep();
            }
        }
        return frames;
    }

    /** Loads the next pending frame image. */
    public static void loadStep() {
        if (pending.isEmpty()) {
            return;
        }
        int slot = ((Integer) pending.elementAt(0)).intValue();
        pending.removeElementAt(0);
        images.setElementAt(Device.loadImage(((Integer) ids.elementAt(slot)).intValue()), slot);
    }

    /** The number of frame images still to load. */
    public static int pendingSteps() {
        return pending.size();
    }

    /** The image of a frame slot, or null while it is not loaded. */
    public static Image getFrame(int slot) {
        return slot < 0 || slot >= images.size() ? null : (Image) images.elementAt(slot);
    }
}
