package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sequence of frames from {@link ImageLoader#loadFrames}, drawn one after the other.
 */
public class Animation {
    /** Time each frame is shown, in milliseconds. */
    private static final int FRAME_MS = 150;
    private short[][] frames;
    private boolean loop;
    private int first;
    private int last;
    private int frame;
    private int time;

    public Animation(short[][] frames, boolean loop) {
        this.frames = frames;
        setFrameRange(0, frames.length - 1, loop);
    }

    /** Plays only the frames first..last; the animation restarts at first. */
    public void setFrameRange(int first, int last, boolean loop) {
        this.first = first;
        this.last = last;
        this.loop = loop;
        frame = first;
        time = 0;
    }

    /** Advances the animation by dt milliseconds. */
    public void update(int dt) {
        time += dt;
        while (time >= FRAME_MS) {
            time -= FRAME_MS;
            if (frame < last) {
                frame++;
            } else if (loop) {
                frame = first;
            }
        }
    }

    private Image image() {
        return ImageLoader.getFrame(frames[frame][0]);
    }

    public int getWidth() {
        Image img = image();
        return img == null ? 0 : img.getWidth();
    }

    public int getHeight() {
        Image img = image();
        return img == null ? 0 : img.getHeight();
    }

    /** Draws the current frame; a frame whose image is not loaded draws nothing. */
    public void paint(Graphics g, int x, int y, int anchor) {
        Image img = image();
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }
}
