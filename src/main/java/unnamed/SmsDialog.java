/*
 * Runs the pay-by-SMS dialog in two modes: a scrollable confirmation page, then a status page that
 * follows the outcome of one, two or three messages. setContent wraps the title and body and opens
 * the confirmation. Confirming calls setMode(1), which rewraps the permission notice into
 * bodyLines, before the game sends the message. Each paint call draws the current page and then
 * acts on the key values it reads from BubblePopperGame, so a keypress takes effect during a
 * repaint. The status pages read SmsTask.results, and purchaseState picks how many of its entries
 * count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SmsDialog {
    /**
     * Wrap data for the title in the layout drawWrappedText reads: element 0 is the line count and
     * elements 1 onward are the character counts of successive lines.
     */
    private byte[] titleLines;
    /**
     * Wrap data for whatever text the current mode shows below the title: the body in mode 0, the
     * permission notice in mode 1.
     */
    private byte[] bodyLines;
    private String title = null;
    private String body = "";
    /**
     * Permission notice that setMode(1) wraps and the failure screens show under the failure
     * heading.
     */
    private String smsNotice = "请检查手机，设置本程序允许发送短信。";
    /**
     * 0 selects the confirmation page and 1 the send-status page; paint draws nothing for any
     * other value.
     */
    private int mode = 0;
    /**
     * Index of the first body line shown on the confirmation page, counted in wrapped lines rather
     * than pixels.
     */
    private int scrollOffset = 0;
    /**
     * Animation counter for the trailing dots on the sending screen; it cycles 0 to 10 while that
     * screen is painted.
     */
    private int sendingTick = 0;
    /**
     * Selects the status painter: 2 and 3 wait on that many entries of SmsTask.results, and any
     * other value uses entry 0 alone.
     */
    public static int purchaseState = 1;
    public static int noneState = -1;

    /**
     * Each construction overwrites the shared BubblePopperGame.downloadUrl static.
     */
    public SmsDialog() {
        BubblePopperGame.downloadUrl = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=RES_ID_PLACEHOLDER&chargeMethod=S&feeType=F&brand=Nokia&series=N73";
    }

    /**
     * Draws text as rows fontHeight+2 pixels apart, cut from wrapData. Row i starts at the sum of
     * wrapData[1..i] and runs for wrapData[i+1] characters. The last row always runs to the end of
     * the text, so its own count is never read. For example, a 10-character text with {3,4,3,3}
     * yields [0,4), [4,7) and [7,10).
     */
    private void drawWrappedText(Graphics g, String text, int centerX, int startY, int align, byte[] wrapData) {
        int startIdx = 0;
        int endIdx = 0;

        for (int i = 0; i < wrapData[0]; i++) {
            if (i == 0) {
                startIdx = 0;
            } else {
                startIdx += wrapData[i];
            }
            // Compute endIdx
            if (i + 1 >= wrapData[0]) {
                endIdx = text.length();
            } else {
                endIdx = startIdx + wrapData[i + 1];
            }
            // Clamps the end when the stored counts run past the text, so substring never goes out
            // of range.
            if (endIdx >= text.length()) {
                endIdx = text.length();
            }

            // Skips empty or inverted ranges, such as a row whose start lies beyond a shorter
            // text; substring would otherwise throw.
            if (startIdx < endIdx) {
                g.setFont(BubblePopperGame.font);
                String line = text.substring(startIdx, endIdx);
                g.drawString(line, centerX, startY + ((BubblePopperGame.fontHeight + 2) * i), align);
            }
        }
    }

    /**
     * The text must be assigned before setMode(0), because that call wraps this.title and
     * this.body. A null title would fail there and again at title.length() in paintConfirm.
     */
    public void setContent(String text, String body) {
        BubblePopperGame.resetTimers();
        this.title = text;
        this.body = body;
        this.sendingTick = 0;
        this.setMode(0);
        this.scrollOffset = 0;
    }

    /**
     * Mode 0 wraps the title and body to the screen width minus 20 pixels. Mode 1 resets the
     * credits and replaces bodyLines with the notice's wrap data. Any code that later reads
     * bodyLines gets whichever text the last mode change wrapped.
     */
    public void setMode(int newMode) {
        this.mode = newMode;
        switch (this.mode) {
            case 0:
                this.titleLines = BubblePopperGame.splitLines(this.title, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight);
                this.bodyLines = BubblePopperGame.splitLines(this.body, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight);
                this.scrollOffset = 0;
                break;
            case 1:
                BubblePopperGame.resetCredits();
                this.bodyLines = BubblePopperGame.splitLines(this.smsNotice, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight);
        }
    }

    /**
     * Also processes input, because the paint methods read the game's key fields after drawing.
     */
    public void paint(Graphics g) {
        switch (this.mode) {
            case 0:
                this.paintConfirm(g);
                break;
            case 1:
                this.paintByMode(g);
        }
    }

    /**
     * Layout: a header at y=5, a rule just above startY, the optional title, then a clipped body
     * area and a second rule. A strip of fontHeight+10 pixels is left free at the bottom of the
     * screen. With fontHeight 16 and screenHeight 208, startY is 26, and a two-line title moves it
     * to 26+36+10=72.
     */
    private void paintConfirm(Graphics g) {
        BubblePopperGame.clearScreen(0, g);
        int startY = BubblePopperGame.fontHeight + 10;
        g.setFont(BubblePopperGame.font);
        
        g.setColor(0xffffff);
        
        // Anchor 17 is HCENTER|TOP in MIDP Graphics, so the x value is the midpoint of the string.
        g.drawString("*温馨提示*", BubblePopperGame.screenWidth >> 1, 5, 17);
        g.setColor(16777215);
        g.drawLine(0, startY - 3, BubblePopperGame.screenWidth - 1, startY - 3);

        // An empty title draws nothing and leaves startY unchanged, so the body starts right under
        // the rule.
        if (this.title.length() > 0) {
            g.setColor(16777215);
            this.drawWrappedText(g, this.title, BubblePopperGame.screenWidth >> 1, startY, 17, this.titleLines);
            startY += this.titleLines[0] * (BubblePopperGame.fontHeight + 2) + 10;
        }

        // Body height is what is left after the bottom strip. Continuing the example, 208-26-72
        // gives 110 pixels, which holds 110/18=6 whole rows; a 9-row body then needs scrolling.
        int contentHeight = BubblePopperGame.screenHeight - (BubblePopperGame.fontHeight + 10) - startY;
        int visibleLines = contentHeight / (BubblePopperGame.fontHeight + 2);
        boolean needScroll = visibleLines < this.bodyLines[0];

        g.setColor(16777215);
        g.drawLine(0, startY + contentHeight + 3, BubblePopperGame.screenWidth - 1, startY + contentHeight + 3);
        // Clipping to whole rows stops a partly visible extra row from showing at the bottom edge.
        int clipHeight = visibleLines * (BubblePopperGame.fontHeight + 2);

        g.setClip(0, startY, BubblePopperGame.screenWidth, clipHeight);
        g.setColor(16777215);
        // When scrolling, the text is left-aligned at x=5 (anchor 20 is TOP|LEFT), leaving room
        // for the bar on the right; otherwise it is centred. Shifting the start up by scrollOffset
        // rows lets the clip hide the rows above.
        this.drawWrappedText(g, this.body, needScroll ? 5 : BubblePopperGame.screenWidth >> 1, startY - this.scrollOffset * (BubblePopperGame.fontHeight + 2), needScroll ? 20 : 17, this.bodyLines);
        // The clip is restored before the bar, rules and labels are drawn, or they would be cut
        // off.
        g.setClip(0, 0, BubblePopperGame.screenWidth, BubblePopperGame.screenHeight);

        // drawScrollBar divides by the line count. It is only reached when the count exceeds
        // visibleLines, so that count is at least 1.
        if (needScroll) {
            this.drawScrollBar(g, BubblePopperGame.screenWidth - 10, startY, contentHeight, this.scrollOffset, this.bodyLines[0]);
        }

        switch (BubblePopperGame.touchLockA) {
            case -7: // 取消
                BubblePopperGame.instance.onPurchaseCancelled();
                break;
            case -6: // 确定
                // The mode changes before the send, so the next frame already shows the status
                // page with the notice wrapped for the failure screen.
                this.setMode(1);
                BubblePopperGame.sendPurchaseSms();
        }

        // 50 and 56 equal MIDP's Canvas.KEY_NUM2 and KEY_NUM8. The scroll moves one row per
        // painted frame and takes effect on the next frame.
        switch (BubblePopperGame.touchLockC) {
            case 50:
            case -1:
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
                break;
            case 56:
            case -2:
                // Stops when the last row reaches the bottom of the view. For 9 rows with 6
                // visible, the largest offset is 3.
                if (this.scrollOffset + visibleLines < this.bodyLines[0]) {
                    this.scrollOffset++;
                }
        }

        BubblePopperGame.drawLeftLabel("确定", 0xFFFFFF, 0,g);
        BubblePopperGame.drawRightLabel("取消", 0xFFFFFF, 0,g);
    }

    /**
     * Single-message status. results[0] of -1 shows failure, 0 shows the sending animation and 1
     * shows success. Any other value leaves only the header on screen.
     */
    private void paintByMode(Graphics g) {
        if (purchaseState == 2) {
            this.paintTwoStep(g);
            return;
        }
        if (purchaseState == 3) {
            this.paintThreeStep(g);
            return;
        }

        BubblePopperGame.getPaidCount();
        BubblePopperGame.clearScreen(0, g);
        g.setFont(BubblePopperGame.font);
        
        g.setColor(0xffffff);
        
        g.drawString("*温馨提示*", BubblePopperGame.screenWidth >> 1, 5, 17);
        switch (SmsTask.results[0]) {
            case -1: // 失败
                g.setColor(16777215);
                // The failure block counts one heading row plus the notice rows and is centred
                // vertically. A 2-row notice at fontHeight 16 is 54 pixels tall and starts at
                // (208-54)/2=77.
                int contentHeight = (this.bodyLines[0] + 1) * (BubblePopperGame.fontHeight + 2);
                int startY = (BubblePopperGame.screenHeight - contentHeight) / 2;
                g.drawString("发送失败！", BubblePopperGame.screenWidth >> 1, startY, 17);
                startY += BubblePopperGame.fontHeight + 2;
                this.drawWrappedText(g, this.smsNotice, BubblePopperGame.screenWidth >> 1, startY, 17, this.bodyLines);

                BubblePopperGame.drawLeftLabel("重试", 0xFFFFFF, 0,g);
                BubblePopperGame.drawRightLabel("返回", 0xFFFFFF, 0,g);

                // Both -6 and -5 take the retry path through closeDialog, and -7 leaves through
                // onPurchaseCancelled.
                switch (BubblePopperGame.touchLockA) {
                    case -7: // 返回
                        BubblePopperGame.instance.onPurchaseCancelled();
                        break;
                    case -6: // 重试
                    case -5:
                        BubblePopperGame.instance.closeDialog();
                }
                break;
            case 0: // 发送中
                g.setColor(16777215);
                String dotsText = "发送中";
                // sendingTick/2 gives 0 to 5 dots, so each dot count stays for two frames.
                for (int k = 0; k < this.sendingTick / 2; k++) {
                    dotsText = dotsText + ".";
                }
                // The left anchor sits at a fixed offset left of centre, so the word stays still
                // while the dots grow to its right.
                g.drawString(dotsText, (BubblePopperGame.screenWidth >> 1) - BubblePopperGame.fontHeight * 2, (BubblePopperGame.screenHeight / 2) - BubblePopperGame.fontHeight, 20);
                this.sendingTick++;
                // Resets after the frame drawn at tick 10, so the next frame starts with no dots.
                if (this.sendingTick > 10) {
                    this.sendingTick = 0;
                }
                break;
            case 1: // 成功
                switch (BubblePopperGame.gameMode) {
                    case 1: // 剧情
                        g.setColor(0xFFFFFF);
                        
                        String successMsg1 = "感谢您的购买！剧情模式已经永久开通。";

                        // The message is rewrapped on every frame instead of being cached in a
                        // field.
                        this.drawWrappedText(g, successMsg1, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg1, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        // The upgrade hint appears only when neither mode flag is set and
                        // getTotalPaid() is below 3. Its heading and text use fixed row offsets,
                        // whatever the number of rows the success message wraps to.
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1,  5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 2: // 挑战
                        g.setColor(0xFFFFFF);

                        String successMsg2 = "感谢您的购买！挑战模式已经永久开通。";

                        this.drawWrappedText(g, successMsg2, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg2, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1,  5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 3: // 完整版
                        g.setColor(0xFFFFFF);
                        // The full-version message is centred vertically, unlike the mode
                        // messages, which start just under the header.
                        g.drawString("感谢您的购买！", BubblePopperGame.screenWidth >> 1, (BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2, 17);

                        String completeMsg = "本游戏已转为完整版游戏，可永久使用，不再收取任何费用。";

                        this.drawWrappedText(g, completeMsg, BubblePopperGame.screenWidth >> 1, (BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(completeMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        break;
                    case 7: // 上传分数
                        g.setColor(0xFFFFFF);
                        g.drawString("评分上传成功！", BubblePopperGame.screenWidth >> 1, (BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2, 17);
                }

                // The continue label is drawn for every gameMode, including values with no message
                // branch.
                BubblePopperGame.drawLeftLabel("继续游戏", 0xFFFFFF, 0,g);

                switch (BubblePopperGame.touchLockA) {
                    case -6:
                    case -5:
                        BubblePopperGame.instance.onPurchaseConfirmed();
                }
        }
    }

    /**
     * Two-message status. A 0 in either entry keeps the sending animation, so the failure screen
     * only appears once neither entry is pending. Success needs both entries at 1. Any other
     * combination draws only the header.
     */
    private void paintTwoStep(Graphics g) {
        BubblePopperGame.getPaidCount();
        BubblePopperGame.clearScreen(0, g);
        g.setFont(BubblePopperGame.font);
        
        g.setColor(0xffffff);
        
        g.drawString("*温馨提示*", BubblePopperGame.screenWidth >> 1, 5, 17);
        if (SmsTask.results[0] == 0 || SmsTask.results[1] == 0) { // 发送中

            g.setColor(16777215);
            String dotsText = "发送中";
            for (int k = 0; k < this.sendingTick / 2; k++) {
                dotsText = dotsText + ".";
            }
            g.drawString(dotsText, (BubblePopperGame.screenWidth >> 1) - BubblePopperGame.fontHeight * 2, (BubblePopperGame.screenHeight / 2) - BubblePopperGame.fontHeight, 20);
            this.sendingTick++;
            if (this.sendingTick > 10) {
                this.sendingTick = 0;
            }
        }
        else {
            // A single -1 is enough to show failure, even when the other message succeeded.
            if (SmsTask.results[0] == -1 || SmsTask.results[1] == -1) { // 失败
                g.setColor(16777215);
                int contentHeight = (this.bodyLines[0] + 1) * (BubblePopperGame.fontHeight + 2);
                int startY = (BubblePopperGame.screenHeight - contentHeight) / 2;
                g.drawString("发送失败！", BubblePopperGame.screenWidth >> 1, startY, 17);
                startY += BubblePopperGame.fontHeight + 2;
                this.drawWrappedText(g, this.smsNotice, BubblePopperGame.screenWidth >> 1, startY, 17, this.bodyLines);

                BubblePopperGame.drawLeftLabel("重试",0xFFFFFF, 0, g);
                BubblePopperGame.drawRightLabel("返回", 0xFFFFFF, 0, g);

                switch (BubblePopperGame.touchLockA) {
                    case -7: // 返回
                        BubblePopperGame.instance.onPurchaseCancelled();
                        break;
                    case -6: // 重试
                    case -5:
                        BubblePopperGame.instance.closeDialog();
                }
            }
            else if (SmsTask.results[0] == 1 && SmsTask.results[1] == 1) {
                // Unlike the single-message page, there is no gameMode 7 branch here, so other
                // modes show only the continue label.
                switch (BubblePopperGame.gameMode) {
                    case 1: // 剧情
                        g.setColor(0xFFFFFF);
                        
                        String successMsg1 = "感谢您的购买！剧情模式已经永久开通。";

                        this.drawWrappedText(g, successMsg1, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg1, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1,  5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 2: // 挑战
                        g.setColor(0xFFFFFF);

                        String successMsg2 = "感谢您的购买！挑战模式已经永久开通。";

                        this.drawWrappedText(g, successMsg2, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg2, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1, 5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 3: // 完整版
                        g.setColor(0xFFFFFF);
                        g.drawString("感谢您的购买！", BubblePopperGame.screenWidth >> 1, (BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2, 17);

                        String completeMsg = "本游戏已转为完整版游戏，可永久使用，不再收取任何费用。";

                        this.drawWrappedText(g, completeMsg, BubblePopperGame.screenWidth >> 1, ((BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2) + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(completeMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                }

                BubblePopperGame.drawLeftLabel("继续游戏", 0xFFFFFF, 0, g);

                switch (BubblePopperGame.touchLockA) {
                    case -6:
                    case -5:
                        BubblePopperGame.instance.onPurchaseConfirmed();
                }
            }
            
        }
    }

    /**
     * Three-message status, with the same rules as the two-message page extended to results[0..2].
     * Any pending entry means sending, then any -1 means failure, and all three at 1 means
     * success.
     */
    private void paintThreeStep(Graphics g) {
        BubblePopperGame.getPaidCount();
        g.setColor(0x00FF0000);
        BubblePopperGame.clearScreen(0, g);
        g.setFont(BubblePopperGame.font);
        
        g.setColor(0xffffff);
        
        g.drawString("*温馨提示*", BubblePopperGame.screenWidth >> 1, 5, 17);
        // Pending has priority: a failure in one entry stays hidden while another entry is still
        // 0.
        if (SmsTask.results[0] == 0 || SmsTask.results[1] == 0 || SmsTask.results[2] == 0) { // 发送中

            g.setColor(0xFFFFFF);
            String dotsText = "发送中";
            for (int k = 0; k < this.sendingTick / 2; k++) {
                dotsText = dotsText + ".";
            }
            g.drawString(dotsText, (BubblePopperGame.screenWidth >> 1) - BubblePopperGame.fontHeight * 2, (BubblePopperGame.screenHeight / 2) - BubblePopperGame.fontHeight, 20);
            this.sendingTick++;
            if (this.sendingTick > 10) {
                this.sendingTick = 0;
            }
        }
        else {
            if (SmsTask.results[0] == -1 || SmsTask.results[1] == -1 || SmsTask.results[2] == -1) { // 失败
                g.setColor(0xFFFFFF);
                int contentHeight = (this.bodyLines[0] + 1) * (BubblePopperGame.fontHeight + 2);
                int startY = (BubblePopperGame.screenHeight - contentHeight) / 2;
                g.drawString("发送失败！",BubblePopperGame.screenWidth >> 1, startY, 17);
                startY += BubblePopperGame.fontHeight + 2;
                this.drawWrappedText(g, this.smsNotice, BubblePopperGame.screenWidth >> 1, startY, 17, this.bodyLines);

                BubblePopperGame.drawLeftLabel("重试", 0xFFFFFF, 0, g);
                BubblePopperGame.drawRightLabel("返回", 0xFFFFFF, 0, g);

                switch (BubblePopperGame.touchLockA) {
                    case -7: // 返回
                        BubblePopperGame.instance.onPurchaseCancelled();
                        break;
                    case -6: // 重试
                    case -5:
                        BubblePopperGame.instance.closeDialog();
                }
            }
            else if(SmsTask.results[0] == 1 && SmsTask.results[1] == 1 && SmsTask.results[2] == 1) {
                switch (BubblePopperGame.gameMode) {
                    case 1: // 剧情
                        g.setColor(0xFFFFFF);
                        
                        String successMsg1 = "感谢您的购买！剧情模式已经永久开通。";

                        this.drawWrappedText(g, successMsg1, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg1, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1,  5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 2: // 挑战
                        g.setColor(0xFFFFFF);

                        String successMsg2 = "感谢您的购买！挑战模式已经永久开通。";

                        this.drawWrappedText(g, successMsg2, BubblePopperGame.screenWidth >> 1, 5 + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(successMsg2, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        
                        if (!BubblePopperGame.modeOneBought && !BubblePopperGame.modeTwoBought && BubblePopperGame.getTotalPaid() < 3) {
                            g.drawString("友情提示：", BubblePopperGame.screenWidth >> 1,  5 + (3 * BubblePopperGame.fontHeight) + 2, 17);
                            String promoMsg = "只需于“优惠价购买”中再支付2元即可获得完整版游戏，完整版游戏可永久使用，不再收取任何费用。";
                            this.drawWrappedText(g, promoMsg, BubblePopperGame.screenWidth >> 1, 5 + (4 * BubblePopperGame.fontHeight) + 2, 17, BubblePopperGame.splitLines(promoMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                        }
                        break;
                    case 3: // 完整版
                        g.setColor(0xFFFFFF);
                        g.drawString("感谢您的购买！", BubblePopperGame.screenWidth >> 1, (BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2, 17);

                        String completeMsg = "本游戏已转为完整版游戏，可永久使用，不再收取任何费用。";

                        this.drawWrappedText(g, completeMsg, BubblePopperGame.screenWidth >> 1, ((BubblePopperGame.screenHeight - BubblePopperGame.fontHeight) / 2) + BubblePopperGame.fontHeight + 2, 17, BubblePopperGame.splitLines(completeMsg, BubblePopperGame.screenWidth - 20, (BubblePopperGame.screenWidth - 20) / BubblePopperGame.fontHeight));
                }

                BubblePopperGame.drawLeftLabel("继续游戏", 0xFFFFFF, 0, g);

                switch (BubblePopperGame.touchLockA) {
                    case -6:
                    case -5:
                        BubblePopperGame.instance.onPurchaseConfirmed();
                }
            }
            
        }
    }

    /**
     * gameMode values 1 to 3 are passed straight to tryPurchase. Mode 7 sets the next screen and
     * selection and resets the timers. It then sets results[0] to 0, the value the status pages
     * treat as still sending.
     */
    public void handleAction() {
        switch (BubblePopperGame.gameMode) {
            case 1: // 剧情
                BubblePopperGame.instance.tryPurchase(1);
                break;
            case 2: // 挑战
                BubblePopperGame.instance.tryPurchase(2);
                break;
            case 3: // 完整版
                BubblePopperGame.instance.tryPurchase(3);
                break;
            case 7: // 上传分数
                BubblePopperGame.nextScreen = 3;
                BubblePopperGame.resetTimers();
                BubblePopperGame.selectedIndex = 3;
                SmsTask.results[0] = 0;
        }
    }

    /**
     * Draws a 6-pixel-wide track of the given height with a 3-pixel thumb inset 2 pixels. The
     * thumb height is min(visible, total) × height / total, and its top is offset × height /
     * total. For height 110, 6 visible of 9 and offset 3, the thumb is 73 pixels tall at y+36 and
     * ends at 109, inside the track. totalLines must be non-zero.
     */
    private void drawScrollBar(Graphics g, int x, int y, int height, int offset, int totalLines) {
        int visibleLines = height / (BubblePopperGame.fontHeight + 2);
        int rectX = x;
        int totalHeight = height;
        int cursorHeight = 0;
        int cursorY = 0;
        g.setColor(11501077);
        g.drawRect(rectX, y, 6, totalHeight);
        g.setColor(11501077);
        cursorHeight = (visibleLines > totalLines ? totalLines : visibleLines) * totalHeight / totalLines;
        cursorY = offset * totalHeight / totalLines;
        g.fillRect(rectX + 2, y + cursorY, 3, cursorHeight);
    }
}
