/*
 * Declares, with no code of its own, what an implementer supplies for numbered nodes: key
 * handling, painting of nodes and transitions, loading of groups and nodes in counted steps, and
 * calls that fill a Position with a title, faces and softkeys. Most methods take a node index, and
 * many also take the Position they act on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board of a {@link Level}: draws its nodes, takes their input, loads their groups and
 * builds the {@link Position} of each cell.
 */
public interface KeyHandler
{
    int handleKey(int node, Position position, int dt);

    void paintTransition(Graphics g, int pct, int from, int to, int fromGroup, int toGroup);

    void paintNode(int node, Position position, Graphics g);

    void paintPosition(int node, Graphics g, Position position);

    /**
     * The key and action pair has the shape Device.Screen produces (action 0 for a press, 1 for a
     * release, 2 for a repeat), which Position.pointerMoved also takes.
     */
    void pointerMoved(int node, Position position, int key, int action);

    void show();

    void hide();

    boolean isGroupShared(int group, int other);

    void unloadGroup(int group, int next);

    /**
     * Only a count comes back here; loadGroupStep takes the step index, and the interface sets no
     * order or range for the steps.
     */
    int groupLoadSteps(int group);

    void loadGroupStep(int group, int step);

    int nodeLoadSteps(int node);

    void loadNodeStep(int node, int step);

    void leaveNode(int from, int to);

    int progressShare(int node);

    void setLoading(int node, boolean loading);

    void enterNode(int from, int to, Position position);

    void onTransition(int node, int code);

    boolean isReturnPoint(int node);

    boolean checkBranch(int node);

    boolean shouldBuild(int node);

    void notifyPhase(int node, Position position, int phase);

    void setupPosition(int node, Position position, int style, int faces, int data);

    void setSelected(int node, Position position, int face);

    String getText(int node, int textId, int face);

    void setBackgroundAnimation(int node, Position position, String text, Animation animation, int mode);

    void setBackgroundImage(int node, Position position, String text, Image image, int mode);

    /**
     * The code and softkey arguments have the shape of Position.setSoftkey, where softkey 0 is
     * left, 1 is right, and code -1 means none.
     */
    void setSoftkey(int node, Position position, int code, int softkey);

    void addFace(int node, Position position, int face, int type, String text, Animation animation, Image[] images, int code);

    void addListFace(int node, Position position, int face, String text, Animation animation, Image[] images,
        String[] options, Animation optionAnimation, Image[] optionImages, int code);

    void addNumericFace(int node, Position position, int face, String text, Animation animation, Image[] images,
        int value, int max, int code);

    void addSliderFace(int node, Position position, int face, int layout, String text, String text2,
        Animation animation, Image[] images, int value, int code);

    void finishPosition(int node, Position position);
}
