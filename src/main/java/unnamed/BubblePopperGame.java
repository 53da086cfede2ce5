/*
 * Runs the shell around a J2ME game: layout constants derived from the screen size, an intro and
 * an outro splash, a five-option vote screen, and a trial-to-paid flow in which each unlock is
 * paid for with text messages. State is kept in static fields shared by every method. The paint
 * methods advance animState and animFrames once per call, key codes arrive in touchLockA, and
 * gameMode selects the branch each billing method takes. onMenuSelection builds the offer text for
 * the SmsDialog, sendPurchaseSms sends the messages still owed, getPaidCount folds delivered
 * results from SmsTask into per-mode counters, and onPurchaseConfirmed or onPurchaseCancelled
 * settles the outcome. Ownership flags, paid counters and five scores persist as one 12-byte RMS
 * record.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds static state that the other screens read directly; the single instance and the dialog are
 * created on demand by initSingletons.
 */
public class BubblePopperGame {

    public static String serviceHotline = "\u5ba2\u670d\u7535\u8bdd\uff1a020-87654321";
    public static String smsMoreUrl = "http://sms.portal.example/sms/more.php?id=APP_ID&from=";
    public static String channel;

    /**
     * Five labels of exactly two characters each, packed end to end; paintVote cuts label i at
     * offset i * 2, so every label must stay two characters long.
     */
    private StringBuffer scoreLabels = new StringBuffer("1\u52062\u52063\u52064\u52065\u5206");

    /**
     * Cursor of the vote list, kept in 0..4 by nextIndex and prevIndex with wrapping; after a vote
     * is confirmed or cancelled it is set to 3.
     */
    public static int selectedIndex;

    private static Network smsSender = null;
    public static boolean paidFlag = false;
    public static int pendingOrderId = -1;
    /**
     * Lines of the trial notice, meant to be drawn one string per line.
     */
    public static final String[] trialPurchaseText = {"\u672c\u6e38\u620f\u4e3a\u8bd5\u73a9\u7248\u6e38\u620f", "\u8bd5\u73a9\u540e\u53ef\u81ea\u884c\u9009\u62e9", "\u8d2d\u4e70\u8be5\u6e38\u620f\u3002", "\u60a8\u5c1a\u672a\u8d2d\u4e70\u3002", "\u8d2d\u4e70\u4e00\u6b21\uff0c\u4ed8\u6b3e6\u5143\u3002", "(\u65e0\u6708\u79df\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c", "\u9700\u53d1\u90013\u6761\u77ed\u4fe1)", "\u5373\u53ef\u83b7\u5f97\u5b8c\u6574\u7248\u6e38\u620f\u3002", "\u6c38\u4e45\u4f7f\u7528\uff0c", "\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002", "\u5982\u6709\u4efb\u4f55\u7591\u95ee\uff0c", "\u8bf7\u4e0eACME\u5ba2\u670d\u8054\u7cfb\uff0c", "\u7535\u8bdd\uff1a010-12345678", "\u90ae\u7bb1\uff1asupport@service.example"};
    public static final String[] purchaseDoneText = {"\u611f\u8c22\u60a8\u7684\u8d2d\u4e70\uff01", "\u672c\u6e38\u620f\u5df2\u8f6c\u4e3a\u5b8c\u6574\u7248\u6e38\u620f", "\u53ef\u6c38\u4e45\u4f7f\u7528\uff0c", "\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002", "\u5982\u6709\u4efb\u4f55\u7591\u95ee\uff0c", "\u8bf7\u4e0eACME\u5ba2\u670d\u8054\u7cfb\uff0c", "\u7535\u8bdd\uff1a010-12345678", "\u90ae\u7bb1\uff1asupport@service.example"};
    public static int frameCount = 0;
    public static int idleFrames = 0;
    public static boolean soundOn = true;

    public static int menuState = 0;


    /**
     * Both dimensions are read once, when the class initializes, so a later change in screen size
     * is not seen.
     */
    public static final int screenWidth = Device.getScreenWidth();
    public static final int screenHeight = Device.getScreenHeight();

    /**
     * A 128-pixel-wide screen selects the smaller value of each pair of sizes below; every other
     * width selects the larger.
     */
    public static final boolean isSmallScreen = screenWidth == 128;


    public static final int buttonWidth = isSmallScreen ? 52 : 77;
    public static final int buttonHeight = isSmallScreen ? 79 : 116;
    public static final int iconSize = isSmallScreen ? 47 : 61;
    public static final int labelHeight = isSmallScreen ? 37 : 54;
    public static final int cellSize = isSmallScreen ? 64 : 97;

    /**
     * Subtraction binds tighter than the shift, so this is (screenWidth - buttonHeight) / 2; at
     * width 240, (240 - 116) >> 1 = 62.
     */
    public static final int leftMargin = screenWidth - buttonHeight >> 1;
    /**
     * Splits the height left after the button and a fixed band into three gaps; at 240x320, (320 -
     * 77 - 64) / 3 = 59.
     */
    public static final int rowSpacing = (screenHeight - buttonWidth - (isSmallScreen ? 50 : 64)) / 3;
    /**
     * A lookup by exact width; any width outside 128, 176, 208, 240 and 320 gets 0.
     */
    public static final int columnGap = screenWidth == 128 ? 6 : screenWidth == 176 ? 5 : screenWidth == 208 ? 21 : screenWidth == 240 ? 27 : screenWidth == 320 ? 67 : 0;
    /**
     * Starts below two gaps and one button; with the 240x320 numbers above, 59 * 2 + 77 = 195.
     */
    public static final int listY = rowSpacing * 2 + buttonWidth;
    /**
     * Same exact-width lookup as columnGap, again 0 for unlisted widths.
     */
    public static final int rowHeight = screenWidth == 128 ? 60 : screenWidth == 176 ? 75 : screenWidth == 208 ? 91 : screenWidth == 240 ? 117 : screenWidth == 320 ? 157 : 0;
    /**
     * Centres a label of labelHeight inside the button height; at 240x320, 195 + (77 - 54) / 2 =
     * 206.
     */
    public static final int textX = listY + (buttonWidth - labelHeight) / 2;
    /**
     * Used by paintOutro as the pixel step of the slide-in, so the image starts animCounter *
     * fontPad to the right; at width 240 that is 5 * 25 = 125 pixels.
     */
    public static final int fontPad = screenWidth == 128 ? 14 : screenWidth == 176 ? 16 : screenWidth == 208 ? 16 : screenWidth == 240 ? 25 : screenWidth == 320 ? 33 : 0;

    public static int animState = 0;
    public static int animCounter;
    public static int animFrames = 0;
    /**
     * Static initializers run in textual order, so this font exists before textLineHeight and
     * fontHeight read its height; pickFontSize itself reads no static fields, so it can run this
     * early.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, pickFontSize(18));


    public static int textLineHeight = font.getHeight() + 2;

    /**
     * Fixed at class initialization; reassigning font later does not change it.
     */
    public static final int fontHeight = font.getHeight();

    public static int hGap = 2;
    public static int vGap = 1;

    public static int menuIndex = 0;

    public static Image uiTitle = null;
    public static Image uiPanel = null;
    public static Image uiButton = null;
    public static Image uiCursor = null;
    public static Image imgBackground = null;
    public static Image imgGame = null;

    public static boolean introShowing = true;

    public static boolean resourcesLoaded = false;

    public static boolean outroShowing = true;

    public static boolean menuOpen = false;

    public static boolean fullVersionOffer = false;
    public static boolean challengeOffer = false;
    public static boolean storyOffer = false;
    public static boolean voteScreenShown = false;
    public static boolean introDone = false;
    public static boolean purchaseSaved = false;
    public static boolean needRepaint = false;
    public static int nextScreen = 0;
    public static boolean prompt1Shown = false;
    public static boolean prompt2Shown = false;
    public static boolean prompt3Shown = false;
    public static boolean prompt4Shown = false;
    public static int creditSlot = 0;
    public static String downloadUrl;

    /**
     * 0x0fffffff matches no key case in paintVote, so a field holding it means no pending key;
     * paintVote reads its key code from touchLockA, and resetTimers restores all six to this
     * value.
     */
    public static int touchLockA = 0x0fffffff;
    public static int touchLockB = 0x0fffffff;
    public static int touchLockC = 0x0fffffff;
    public static int touchLockD = 0x0fffffff;
    public static int touchLockE = 0x0fffffff;
    public static int touchLockF = 0x0fffffff;
    public static int tick = 0;

    /**
     * Top edge of the soft-key labels, one font height plus two pixels above the bottom of the
     * screen.
     */
    static final int bottomY = screenHeight - fontHeight - 2;
    public static int lastKey = -1;

    public static String promoText = "\u65e0\u9650\u8fde\u65a9\u3001\u5f3a\u529b\u5fc5\u6740\u3001\u5929\u7f61\u706b\u3001\u7167\u5996\u955c\u3001\u91d1\u521a\u5492\u2026\u4ed9\u672f\u6cd5\u5b9d\u9f50\u4e0a\u9635\uff0c\u8fd8\u6709\u6c99\u50e7\u516b\u6212\u6765\u52a9\u9635\uff0c\u897f\u6e38\u8857\u673a\u7ecf\u5178\u4e0d\u5bb9\u9519\u8fc7\uff01";


    public static String smsMessage = "";
    public static int savedCount = 0;
    /**
     * Each score is written as a single signed byte by saveRecord, so only values from -128 to 127
     * survive a save and reload unchanged.
     */
    public static int[] savedScores = new int[5];
    public int rawIndex = 0;
    /**
     * -1 until setGameMode runs; the billing methods match only 1, 2, 3 and 7, so at -1 they fall
     * through without effect.
     */
    public static int gameMode = -1;
    public static Vector pendingList = null;

    private String titleText = "";
    private String phoneNumber = "";

    /**
     * Both are created lazily in initSingletons and are expected to exist before any method that
     * calls smsDialog runs.
     */
    public static BubblePopperGame instance;
    public static SmsDialog smsDialog;


    /**
     * 玩家投票画面：处理按键并绘制1-5分选项
     */
    public void paintVote(Graphics g) {
        // touchLockA holds the key to act on; 50, 53 and 56 are the MIDP codes for keys 2, 5 and
        // 8, each paired with a negative device code for the same action, and -7 closes the vote
        // screen.
        switch (touchLockA) {
            case -7:
                voteScreenShown = false;
                break;
            case -6:
            case -5:
            case 53:
                // All five indices take the same path; the chosen option reaches the message only
                // later, when sendPurchaseSms adds 1 to selectedIndex, giving a score from 1 to 5.
                switch (selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Clearing result slot 0 before sending means a later check of that slot
                        // sees only the outcome of this vote.
                        SmsTask.results[0] = 0;
                        nextScreen = 1;
                        // gameMode must be 7 before sendPurchaseSms runs, because that method
                        // picks its vote branch from gameMode.
                        setGameMode(7);
                        smsDialog.setMode(1);
                        sendPurchaseSms();
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                // Wraps from the last option to the first: 4 becomes 0.
                selectedIndex = nextIndex(selectedIndex, 5, true);
                break;
            case -1:
            case 50:
                // Wraps from the first option to the last: 0 becomes 4.
                selectedIndex = prevIndex(selectedIndex, 5, true);
                break;
            default:
                break;
        }

        // The header band is one font height plus ten pixels; the title is drawn at y 5 with
        // anchor 17, which is HCENTER | TOP.
        int top = fontHeight + 10;
        clearScreen(0x272727, g);
        g.setColor(0xffffff);
        g.drawLine(0, top - 3, screenWidth - 1, top - 3);
        g.setColor(0xffffff);
        g.drawString("\u73a9\u5bb6\u6295\u7968", screenWidth >> 1, 5, 17);

        // The list area sits between equal header and footer bands. The clip height is rounded
        // down to whole rows of fontHeight + 2; with fontHeight 18 on a 320-pixel screen,
        // listHeight is 264 and the clip is 13 * 20 = 260.
        int listHeight = screenHeight - (fontHeight + 10) - top;
        g.setColor(0xffffff);
        g.drawLine(0, top + listHeight + 3, screenWidth - 1, top + listHeight + 3);
        g.setClip(0, top, screenWidth, listHeight / (fontHeight + 2) * (fontHeight + 2));

        // Starts four font heights above the centre, and each option adds fontHeight + 5; with
        // fontHeight 18 on a 320-pixel screen, the rows are at 88, 111, 134, 157 and 180.
        int y = (screenHeight >> 1) - 4 * fontHeight;
        String labels = scoreLabels.toString();
        for (int i = 0; i < 5; i++) {
            if (selectedIndex == i) {
                g.setColor(0xffc100);
                // The marker is anchored two font heights left of the centre line on which the
                // labels are centred.
                g.drawString(">>", (screenWidth >> 1) - 2 * fontHeight, y, 17);
            }
            if (selectedIndex == i) {
                g.setColor(0xffc100);
            } else {
                g.setColor(0xffffff);
            }
            // 每个选项占两个字符
            g.drawSubstring(labels, i * 2, 2, screenWidth >> 1, y, 17);
            y += fontHeight + 5;
        }

        // The full clip is restored before the soft-key labels are drawn, because they sit at
        // bottomY, outside the list clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawLeftLabel("\u4e0a\u4f20", 0xffffff, 0, g);
        drawRightLabel("\u8fd4\u56de", 0xffffff, 0, g);
    }

    /**
     * The selector is the constant 2, so the images load from /GZ.png and /FLD.png. A failed image
     * load is swallowed and leaves its field null, and the saved record is still read and SmsTask
     * still reset.
     */
    public static void loadImages() {
        switch (2) {
            case 1:
                try {
                    imgBackground = Image.createImage("/XLWX.png");
                    imgGame = Image.createImage("/FLD.png");
                } catch (Exception ignored) {
                }
                restoreState();
                SmsTask.reset();
                break;
            case 2:
                try {
                    imgBackground = Image.createImage("/GZ.png");
                    imgGame = Image.createImage("/FLD.png");
                } catch (Exception ignored) {
                }
                restoreState();
                SmsTask.reset();
                break;
            case 3:
                try {
                    imgBackground = Image.createImage("/DL.png");
                    imgGame = Image.createImage("/FLD.png");
                } catch (Exception ignored) {
                }
                restoreState();
                SmsTask.reset();
                break;
            case 4:
                try {
                    imgGame = Image.createImage("/FLD.png");
                } catch (Exception ignored) {
                }
                restoreState();
                SmsTask.reset();
                break;
            case 5:
                try {
                    imgBackground = Image.createImage("/ZY.png");
                    imgGame = Image.createImage("/FLD.png");
                } catch (Exception ignored) {
                }
                restoreState();
                SmsTask.reset();
                break;
        }
    }

    /**
     * Each Bought flag means a mode is owned, and each Paid counter counts the confirmed messages
     * paid toward that mode; all six are stored in the RMS record.
     */
    public static boolean tipShown = false;
    public static boolean modeOneBought = false;
    public static boolean modeTwoBought = false;
    public static boolean modeThreeBought = false;
    public static int modeOnePaid;
    public static int modeTwoPaid;
    public static int modeThreePaid;
    /**
     * Set by resetCredits and cleared by getPaidCount once the matching result has been counted,
     * so each delivered message adds to a counter only once.
     */
    public static boolean firstSmsPending = false;
    public static boolean secondSmsPending = false;
    public static boolean thirdSmsPending = false;
    /**
     * Selects which SmsTask result slots getPaidCount checks in mode 3.
     */
    public static int fullSmsStage;

    /**
     * 从RMS中读取游戏数据
     */
    public static void loadRecord() {
        // Opening with create set to true makes an empty store the first time, which keeps
        // saveRecord's later delete from failing for lack of a store.
        try {
            byte[] data = new byte[12];
            RecordStore rs = RecordStore.openRecordStore("BubblePopperDeluxe_reg", true);
            if (rs.getNumRecords() > 0) {
                // saveRecord always rebuilds the store with a single record, so that record has ID
                // 1. Bytes are read back as signed values, matching how they were written.
                data = rs.getRecord(1);
                modeOneBought = data[0] != 0;
                modeTwoBought = data[1] != 0;
                modeThreeBought = data[2] != 0;
                savedCount = data[3];
                savedScores[0] = data[4];
                savedScores[1] = data[5];
                savedScores[2] = data[6];
                savedScores[3] = data[7];
                savedScores[4] = data[8];
                modeOnePaid = data[9];
                modeTwoPaid = data[10];
                modeThreePaid = data[11];
            } else {
                // With no record, only the five scores are zeroed; the ownership flags and paid
                // counters keep whatever values they hold in memory.
                data[0] = 0;
                data[1] = 0;
                data[2] = 0;
                savedScores[0] = 0;
                savedScores[1] = 0;
                savedScores[2] = 0;
                savedScores[3] = 0;
                savedScores[4] = 0;
            }

            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            // On a store error the fields keep their previous values and the failure is only
            // printed.
            ex.printStackTrace();
        }
    }

    /**
     * 整理游戏数据用来保存到RMS中
     */
    public static void saveRecord() {
        // Byte layout, shared with loadRecord: 0-2 ownership of modes 1-3, 3 the score count, 4-8
        // the scores, 9-11 the paid counters of modes 1-3.
        try {
            byte[] data = new byte[12];
            data[0] = (byte) (modeOneBought ? 1 : 0);
            data[1] = (byte) (modeTwoBought ? 1 : 0);
            data[2] = (byte) (modeThreeBought ? 1 : 0);
            data[3] = (byte) savedCount;
            data[4] = (byte) savedScores[0];
            data[5] = (byte) savedScores[1];
            data[6] = (byte) savedScores[2];
            data[7] = (byte) savedScores[3];
            data[8] = (byte) savedScores[4];
            data[9] = (byte) modeOnePaid;
            data[10] = (byte) modeTwoPaid;
            data[11] = (byte) modeThreePaid;

            // The whole store is deleted and recreated so the new record gets ID 1 again. If the
            // store is absent, the RecordStoreNotFoundException thrown here is a
            // RecordStoreException, so control goes to the catch and nothing is written.
            RecordStore.deleteRecordStore("BubblePopperDeluxe_reg");
            RecordStore rs = RecordStore.openRecordStore("BubblePopperDeluxe_reg", true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 选出高度最接近targetHeight的字体大小
     */
    public static int pickFontSize(int targetHeight) {
        // Heights are measured at run time because each device maps the three logical sizes to its
        // own pixel heights.
        int[] sizes = new int[3];
        sizes[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        sizes[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
        sizes[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();

        int minDiff = 100;
        int sizeIndex = -1;
        for (int i = 0; i < 3; i++) {
            // The strict comparison makes a tie keep the smaller size. For example, heights 12, 15
            // and 20 against a target of 18 give differences 6, 3 and 2, so SIZE_LARGE is chosen.
            if (Math.abs(sizes[i] - targetHeight) < minDiff) {
                sizeIndex = i;
                minDiff = Math.abs(sizes[i] - targetHeight);
            }
        }

        // If every height is 100 or more away from the target, sizeIndex stays -1 and SIZE_LARGE is
        // returned.
        return sizeIndex == 0 ? Font.SIZE_SMALL : (sizeIndex == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    }

    public static void initSingletons() {
        // paintIntro sets imgBackground back to null once it is done, so after that only
        // resourcesLoaded keeps a later call from loading the images again.
        if (imgBackground == null && !resourcesLoaded) {
            loadImages();
        }
        if (instance == null) {
            instance = new BubblePopperGame();
        }
        if (smsDialog == null) {
            smsDialog = new SmsDialog();
        }
    }

    /**
     * 启动画面：显示背景图若干帧后释放
     */
    public static void paintIntro(Graphics g) {
        // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
        clearScreen(0xffffff, g);
        g.drawImage(imgBackground, screenWidth >> 1, screenHeight >> 1, 3);

        // Entering at 0 moves to 2, which counts ten calls and then releases the background,
        // leaving animState and animFrames at 0; paintOutro starts from exactly that state. States
        // 10, 1 and 20 run a countdown from 5 that also ends in 2.
        switch (animState) {
            case 0:
                animState = 2;
                break;
            case 2:
                animFrames++;
                if (animFrames == 10) {
                    imgBackground = null;
                    System.gc();
                    animState = 0;
                    animFrames = 0;
                }
                break;
            case 10:
                animCounter = 5;
                animState = 1;
                break;
            case 20:
                animState = 2;
                break;
            case 1:
                animCounter--;
                if (animCounter < 0) {
                    animState = 20;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 图片滑入后停留的动画
     */
    public static void paintOutro(Graphics g) {
        clearScreen(0x000000, g);

        //animState:
        //0:开始
        //10:初始化滑入计数
        //1:图片从右侧滑入
        //20:滑入结束，居中绘制
        //2:居中绘制并计帧，结束后释放图片

        switch (animState) {
            case 0:
                animState = 10;
                break;
            case 10:
                animCounter = 5;
                animState = 1;
                break;
            case 20:
                g.drawImage(imgGame, screenWidth >> 1, screenHeight >> 1, 3);
                animState = 2;
                break;
            case 1:
                // The counter runs 5, 4, ..., 0, so the slide lasts six calls; at width 240 the x
                // offsets are 125, 100, 75, 50, 25 and 0.
                g.drawImage(imgGame, (screenWidth >> 1) + animCounter * fontPad, screenHeight >> 1, 3);

                animCounter--;
                if (animCounter < 0) {
                    animState = 20;
                }
                break;
            case 2:
                g.drawImage(imgGame, screenWidth >> 1, screenHeight >> 1, 3);

                animFrames++;
                // The equality test needs animFrames to enter below 310; starting from the 0 left
                // by paintIntro, the image stays for 310 calls. State -100 then matches no case,
                // so later calls only clear the screen to black.
                if (animFrames == 310) {
                    imgGame = null;
                    System.gc();
                    animState = -100;
                }
                break;
            default:
        }

    }

    /**
     * Returns a byte array where element 0 is the number of lines and elements 1..n are the
     * character counts of each line. lineHeight acts as the minimum characters per line: the
     * stride grows one character at a time until the next character would exceed maxWidth. Because
     * every line but the last has at least lineHeight characters, len / lineHeight + 2 slots are
     * enough. For example, 20 characters 10 pixels wide, lineHeight 4 and maxWidth 60 give {4, 6,
     * 6, 6, 2}. An empty string gives one line of length 0, and line lengths above 127 do not fit
     * in a byte.
     */
    public static byte[] splitLines(String content, int maxWidth, int lineHeight) {
        int i = 0;
        int stride = lineHeight;
        int len = content.length();
        byte[] result = new byte[len / lineHeight + 2];

        // The loop condition keeps i + stride + 1 within the string, so substringWidth never reads
        // past the end; the first lineHeight characters of each line are taken without checking
        // their width.
        while (len > i + stride) {
            if (font.substringWidth(content, i, stride + 1) > maxWidth) {
                result[++result[0]] = (byte) stride;
                i += stride;
                stride = lineHeight;
                continue;
            }
            stride++;
        }

        // The remaining characters always form the last line.
        result[++result[0]] = (byte) (len - i);

        return result;
    }

    public static void clearScreen(int color, Graphics g) {
        //clear screen
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);


        //resort to default font
        g.setFont(font);
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int fontColor, int outlineColor) {
        //outline
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);

        //text
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawLeftLabel(String label, int fontColor, int tick, Graphics g) {
        // tick shifts the label vertically from bottomY; the callers shown here pass 0.
        int y = bottomY + tick;

        g.setColor(fontColor);
        // Drawn 6 pixels in from the left edge with its top-left corner as the anchor.
        drawOutlinedString(g, label, 6, y, Graphics.LEFT | Graphics.TOP, fontColor, 0x024165);
    }

    public static void drawRightLabel(String label, int fontColor, int tick, Graphics g) {
        int y = bottomY + tick;

        g.setColor(fontColor);
        // Anchored at its top-right corner, 6 pixels in from the right edge, so the text grows
        // leftward whatever its width.
        drawOutlinedString(g, label, screenWidth - 6, y, Graphics.RIGHT | Graphics.TOP, fontColor, 0x024165);
    }

    /**
     * gameMode
     * 1:剧情模式
     * 2:挑战模式
     * 3:完整版
     * 7:玩家投票
     */
    public static void setGameMode(int newMode) {
        gameMode = newMode;
    }

    public boolean onMenuSelection(int enterMode) {
        // gameMode is set first because buildPaidText and getPaidCount, called while the text is
        // built, branch on it.
        setGameMode(enterMode);

        String s = "";
        String t = "";

        boolean flag = false;

        switch (enterMode) {
            case 1:
                if (!modeOneBought) {
                    flag = true;
                    // Modes 1 and 2 cost 4 in two messages of 2 each, so the message count shown
                    // is 2 minus the messages already confirmed for that mode.
                    s = new StringBuffer().append("\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u5267\u60c5\u6a21\u5f0f\uff0c\u591a\u8fbe64\u4e2a\u7cbe\u5f69\u5173\u5361\u7b49\u4f60\u968f\u65f6\u6311\u6218\uff01\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c").append(buildPaidText(4)).append("\u4ed8\u8d39\u540e\u672c\u6a21\u5f0f\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\uff0c\u662f\u5426\u7ee7\u7eed\uff1f").append(serviceHotline).toString();
                    // getPaidCount is called again here, but it already consumed any pending
                    // results while buildPaidText ran, so this call counts nothing twice.
                    t = new StringBuffer().append("\u9700\u53d1\u9001\u77ed\u4fe1").append(2 - getPaidCount()).append("\u6761\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002").toString();
                }
                break;
            case 2:
                if (!modeTwoBought) {
                    s = new StringBuffer().append("\u5f00\u542f\u6311\u6218\u6a21\u5f0f\uff0c\u4f53\u9a8c\u5168\u65b0\u7684\u6781\u9650\u73a9\u6cd5\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c").append(buildPaidText(4)).append("\u4ed8\u8d39\u540e\u672c\u6a21\u5f0f\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\uff0c\u662f\u5426\u7ee7\u7eed\uff1f").append(serviceHotline).toString();
                    t = new StringBuffer().append("\u9700\u53d1\u9001\u77ed\u4fe1").append(2 - getPaidCount()).append("\u6761\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002").toString();
                    flag = true;
                }
                break;
            case 3:
                if (!modeThreeBought) {
                    // The full version takes three messages, and getTotalPaid adds the messages
                    // paid toward every mode, so messages bought for modes 1 or 2 reduce what
                    // remains. With a total of 3 or more, no case matches and the dialog gets two
                    // empty strings, since flag is still set.
                    switch (getTotalPaid()) {
                        case 0:
                        case 1:
                            s = new StringBuffer().append("\u672c\u6e38\u620f\u539f\u4ef7\u4fe1\u606f\u8d398\u5143\uff0c\u73b0\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d396\u5143\uff0c").append(buildPaidText(6)).append("\u5373\u53ef\u4f18\u60e0\u83b7\u5f97\u5b8c\u6574\u7248\u6e38\u620f\u3002\u5b8c\u6574\u7248\u6e38\u620f\u53ef\u6c38\u4e45\u4f7f\u7528\uff0c\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002\u662f\u5426\u7ee7\u7eed\uff1f").append(serviceHotline).toString();
                            t = new StringBuffer().append("\u9700\u53d1\u9001\u77ed\u4fe1").append(3 - getTotalPaid()).append("\u6761\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002").toString();
                            break;
                        case 2:
                            s = new StringBuffer().append("\u60a8\u5df2\u652f\u4ed84\u5143\uff0c\u73b0\u4ec5\u9700\u518d\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u5373\u53ef\u4f18\u60e0\u83b7\u5f97\u5b8c\u6574\u7248\u6e38\u620f\uff0c\u5b8c\u6574\u7248\u6e38\u620f\u53ef\u6c38\u4e45\u4f7f\u7528\uff0c\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002\u662f\u5426\u7ee7\u7eed\uff1f").append(serviceHotline).toString();
                            t = "\u73b0\u53ea\u9700\u518d\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002";
                            break;
                    }
                    flag = true;
                }
                break;
        }

        // The dialog is filled, and true returned, only when the chosen mode is not yet owned.
        if (flag) {
            smsDialog.setContent(s, t);
            return true;
        }

        return false;
    }

    /**
     * Converts message counts into money at 2 per message; for example, in mode 1 with one
     * confirmed message, paid is 2 and a total of 4 leaves 2. For any other gameMode, paid stays
     * 0.
     */
    public static String buildPaidText(int total) {
        int paid = 0;
        switch (gameMode) {
            case 1:
            case 2:
                paid = getPaidCount() * 2;
                break;
            case 3:
                paid = getTotalPaid() * 2;
                break;
        }
        return new StringBuffer().append("\u60a8\u5df2\u652f\u4ed8").append(paid).append("\u5143\uff0c\u8fd8\u9700\u652f\u4ed8").append(total - paid).append("\u5143\u3002").toString();
    }

    /**
     * Arming all three pending flags and clearing the result slots means the next getPaidCount
     * counts only results that arrive after this call. In mode 7 the flags are left alone, but the
     * slots are still cleared.
     */
    public static void resetCredits() {
        switch (gameMode) {
            case 1:
            case 2:
            case 3:
                firstSmsPending = true;
                secondSmsPending = true;
                thirdSmsPending = true;
                break;
        }

        SmsTask.results[0] = 0;
        SmsTask.results[1] = 0;
        SmsTask.results[2] = 0;
    }

    /**
     * A result slot equal to 1 counts once: the matching pending flag is cleared and the record
     * saved immediately, so a counted message survives a restart. The return value is the counter
     * of the current mode only, and any other gameMode returns 0 without side effects.
     */
    public static int getPaidCount() {
        int paidCount = 0;

        switch (gameMode) {
            case 1:
                if (SmsTask.results[0] == 1 && firstSmsPending) {
                    modeOnePaid++;
                    firstSmsPending = false;
                    persistState();
                }
                if (SmsTask.results[1] == 1 && secondSmsPending) {
                    modeOnePaid++;
                    secondSmsPending = false;
                    persistState();
                }
                paidCount = modeOnePaid;
                break;
            case 2:
                if (SmsTask.results[0] == 1 && firstSmsPending) {
                    modeTwoPaid++;
                    firstSmsPending = false;
                    persistState();
                }
                if (SmsTask.results[1] == 1 && secondSmsPending) {
                    modeTwoPaid++;
                    secondSmsPending = false;
                    persistState();
                }
                paidCount = modeTwoPaid;
                break;
            case 3:
                // fullSmsStage selects the slots checked in mode 3: stage 0 checks all three,
                // stage 1 the first two, and stage 2 only slot 2, which is gated by
                // firstSmsPending.
                switch (fullSmsStage) {
                    case 0:
                        if (SmsTask.results[0] == 1 && firstSmsPending) {
                            modeThreePaid++;
                            firstSmsPending = false;
                            persistState();
                        }
                        if (SmsTask.results[1] == 1 && secondSmsPending) {
                            modeThreePaid++;
                            secondSmsPending = false;
                            persistState();
                        }
                        if (SmsTask.results[2] == 1 && thirdSmsPending) {
                            modeThreePaid++;
                            thirdSmsPending = false;
                            persistState();
                        }
                        break;
                    case 1:
                        if (SmsTask.results[0] == 1 && firstSmsPending) {
                            modeThreePaid++;
                            firstSmsPending = false;
                            persistState();
                        }
                        if (SmsTask.results[1] == 1 && secondSmsPending) {
                            modeThreePaid++;
                            secondSmsPending = false;
                            persistState();
                        }
                        break;
                    case 2:
                        if (SmsTask.results[2] == 1 && firstSmsPending) {
                            modeThreePaid++;
                            firstSmsPending = false;
                            persistState();
                        }
                        break;
                }
                paidCount = modeThreePaid;
                break;
        }

        return paidCount;
    }

    public static int getTotalPaid() {
        // Only reads the stored counters; unlike getPaidCount, it never absorbs new SmsTask
        // results.
        return modeTwoPaid + modeOnePaid + modeThreePaid;
    }

    /**
     * 按当前模式和已发送条数发送剩余的扣费短信
     */
    public static void sendPurchaseSms() {

        // With the constant selector 2, no Network object is created here, and each inner switch
        // below takes its case 2 branch through SmsTask.sendTo.
        switch (2) {
            case 1:
                if (smsSender == null) {
                    smsSender = new Network();
                }
                break;
        }
        switch (gameMode) {
            case 3:
                // The number of messages sent is whatever the full version still needs, and
                // purchaseState records that count; for example, a total of 1 sets purchaseState
                // to 2 and sends messages 0 and 1. A total of 3 or more sends nothing and leaves
                // purchaseState unchanged.
                switch (getTotalPaid()) {
                    case 0:
                        SmsDialog.purchaseState = 3;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 1);
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 2);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 1);
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 2);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                SmsTask.sendWithAppProperties(1);
                                SmsTask.sendWithAppProperties(2);
                                break;
                        }
                        break;
                    case 1:
                        SmsDialog.purchaseState = 2;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 1);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 1);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                SmsTask.sendWithAppProperties(1);
                                break;
                        }
                        break;
                    case 2:
                        SmsDialog.purchaseState = 1;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // getPaidCount first folds in any delivered results, then 2 minus its value gives
                // the number of messages sent. With 2 or more already paid, nothing is sent.
                switch (getPaidCount()) {
                    case 0:
                        SmsDialog.purchaseState = 2;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 1);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 1);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                SmsTask.sendWithAppProperties(1);
                                break;
                        }
                        break;
                    case 1:
                        SmsDialog.purchaseState = 1;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (getPaidCount()) {
                    case 0:
                        SmsDialog.purchaseState = 2;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 1);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 1);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                SmsTask.sendWithAppProperties(1);
                                break;
                        }
                        break;
                    case 1:
                        SmsDialog.purchaseState = 1;
                        switch (2) {
                            case 1:
                                smsSender.sendRequest(2, 103183, gameMode, 0, 0, 1, 0);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                SmsTask.sendTo("1060000000", "SERVICE_CODE", 0);
                                break;
                            case 5:
                                SmsTask.sendWithAppProperties(0);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                SmsDialog.purchaseState = 1;
                // The vote is a single request carrying the chosen score, selectedIndex + 1, from
                // 1 to 5.
                smsSender.sendRequest(2, 103183, gameMode, 0, selectedIndex + 1, 1, 0);
                break;
        }
    }

    public static void persistState() {
        // All changes to purchase state are saved through this wrapper, and each call rewrites the
        // whole record.
        saveRecord();
    }

    public static void restoreState() {
        loadRecord();
    }

    /**
     * 用户付费成功后更新购买状态
     */
    public void onPurchaseConfirmed() {
        // Owning both modes 1 and 2 also grants the full version, and each branch saves the flags
        // before returning.
        switch (gameMode) {
            case 1:
                modeOneBought = true;
                if (modeTwoBought) {
                    modeThreeBought = true;
                }
                storyOffer = false;
                persistState();
                break;
            case 2:
                modeTwoBought = true;
                if (modeOneBought) {
                    modeThreeBought = true;
                }
                purchaseSaved = true;
                challengeOffer = false;
                persistState();
                break;
            case 3:
                modeThreeBought = true;
                // Every path through this block leaves modes 1 and 2 owned, so the full version
                // always unlocks both.
                if (modeTwoBought || modeOneBought) {
                    if (modeTwoBought) {
                        modeOneBought = true;
                    } else if (modeOneBought) {
                        modeTwoBought = true;
                    }
                } else {
                    modeOneBought = true;
                    modeTwoBought = true;
                }
                purchaseSaved = true;
                fullVersionOffer = false;
                persistState();
                break;
            case 7:
                // The vote result returns to screen 3. The key fields are reset so the key that
                // confirmed the vote does not act again, and result slot 0 is cleared for the next
                // vote.
                nextScreen = 3;
                resetTimers();
                selectedIndex = 3;
                SmsTask.results[0] = 0;
                break;
        }
    }

    /**
     * Opens the purchase dialog of a mode (1 story, 2 challenge, 3 full version) unless the mode
     * is already owned.
     */
    public void tryPurchase(int mode) {
        // The offer flag is raised only when onMenuSelection actually filled the dialog, meaning
        // the mode is not owned yet.
        if (onMenuSelection(mode)) {
            switch (mode) {
                case 1:
                    storyOffer = true;
                    break;
                case 2:
                    challengeOffer = true;
                    break;
                case 3:
                    fullVersionOffer = true;
                    break;
            }
        }
    }

    /**
     * 取消付款
     */
    public void onPurchaseCancelled() {
        // Only the offer flags are cleared; the paid counters and SmsTask results keep any
        // messages already delivered.
        switch (gameMode) {
            case 1:
                storyOffer = false;
                break;
            case 2:
                purchaseSaved = true;
                challengeOffer = false;
                break;
            case 3:
                purchaseSaved = true;
                fullVersionOffer = false;
                break;
            case 7:
                nextScreen = 3;
                resetTimers();
                selectedIndex = 3;
                SmsTask.results[0] = 0;
                break;
        }
    }

    public void closeDialog() {
        switch (gameMode) {
            default:
                // Every mode goes through the same dialog handling.
                smsDialog.handleAction();
                break;
        }
    }

    public static void resetTimers() {
        // Restores the no-key value in all six fields, so a handler switching on any of them
        // matches no case until a new key arrives.
        touchLockD = 0x0fffffff;
        touchLockA = 0x0fffffff;
        touchLockB = 0x0fffffff;
        touchLockC = 0x0fffffff;
        touchLockE = 0x0fffffff;
        touchLockF = 0x0fffffff;
    }

    public static int nextIndex(int current, int total, boolean wrap) {
        int i = current + 1;

        // Past the end it wraps to 0 or stays at the last index; with total 5, current 4 gives 0
        // with wrap and 4 without.
        return i >= total ? (wrap ? 0 : total - 1) : i;
    }

    public static int prevIndex(int current, int total, boolean wrap) {
        int i = current - 1;
        // Before the start it wraps to total - 1 or stays at 0; with total 5, current 0 gives 4
        // with wrap and 0 without.
        return i < 0 ? (wrap ? total - 1 : 0) : i;
    }
}
