/*
 * Shows a story dialog panel along the bottom of the screen: a typewriter-style text page with the
 * speaker's portrait and name, or a list of choices. The caller fills pageIds, sets active and
 * calls loadCurrentPage. That method parses the page id, wraps the text and resets the scroll and
 * typing cursor. paint advances the cursor every third frame and draws the frame, text and arrows.
 * scrollDown and nextPage first finish the typing of the visible lines, and only on a later press
 * scroll or load the next page. reset hides the panel and hands control back to the script runner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 剧情对话框
public final class ScrollText {
  /*
  ScrollText class represents an interactive panel
  that displays dialogs, supports keyboard scrolling,
  and shows choice selections.
 */
  private TextPanel textBlock;
  public boolean active;
  public String[] pageIds;
  /**
   * Index into pageIds of the page being shown; nextPage keeps it at or below the last index.
   */
  public byte pageIndex;
  private String title;
  public String[] options; // 选择
  public byte selected;
  /**
   * Selects what paint draws: MODE_TEXT for the typed page, MODE_CHOICE for the options list.
   */
  public byte mode;
  public static byte MODE_TEXT = 0, MODE_CHOICE = 1;
  private short panelWidth;
  private short panelHeight;
  private short textWidth;
  /**
   * Number of lines scrolled per step, and also the number of lines visible per page, because
   * loadCurrentPage copies it into linesPerPage.
   */
  private byte scrollStep;
  private short textX;
  private short panelY;
  /**
   * Index of the last wrapped line. The top line is clamped to it, and the arrows compare the last
   * visible line against it.
   */
  private byte maxLine;
  private byte linesPerPage;
  /**
   * Index of the first wrapped line shown in the panel.
   */
  private byte topLine;
  private boolean showUpArrow;
  private boolean showDownArrow;
  private boolean showEndArrow;
  private Image arrowImage;
  private Image titleImage;
  /**
   * Typing cursor: the line being typed and the index of its last revealed character. Lines above
   * cursorLine are drawn in full, and cursorLine is drawn up to cursorChar inclusive.
   */
  private byte cursorLine;
  private byte cursorChar;
  public GameActor speaker;
  private byte lineHeight = 18;
  private short speakerId; // 人物id

  public static byte tabIndex;
  /**
   * Index of the first option shown when there are more options than fit in the choice window.
   */
  short firstOption;
  static short visibleOptions = 3;

  private Image frameImage;
  private Image frameImageAlt;
  private Image tileImage;
  /**
   * Number of 14-pixel background tiles across and down the panel, worked out once in the
   * constructor.
   */
  private int tileCols = 0;
  private int tileRows = 0;
  private boolean typing;

  public ScrollText() {
    // The line height follows the font but is never below 18. With the minimum, panelHeight = 2 *
    // 18 + 24 = 60.
    this.lineHeight = (byte) TextUtil.font.getHeight();
    if (this.lineHeight < 18) {
      this.lineHeight = 18;
    }
    this.scrollStep = 2;
    this.panelHeight = (short) (this.scrollStep * this.lineHeight + 24);
    this.textX = 56;

    // A missing image yields a null field. Most drawing code checks for null, and paint's border
    // stripes use frameImage's size.
    this.arrowImage = ImageLoader.load("/tp/arrow.gf", 0);
    if (this.frameImage == null) {
      this.frameImage = ImageLoader.load("/tp/jiao.gf", 0);
    }
    if (this.frameImage != null) {
      // On this one device model a mirrored copy of the corner image is made once, and paint draws
      // it. Other models mirror the corner with drawRegion on every paint.
      if (DeviceInfo.model.equals("N7610")) {
        this.frameImageAlt = Image.createImage(this.frameImage, 0, 0, 29, 16, Sprite.TRANS_MIRROR);
      }
    }

    if (this.tileImage == null) {
      this.tileImage = ImageLoader.load("/tp/diwen.gf", 0);
    }
    // This is a ceiling division, so partial tiles still cover the panel. A 240-pixel-wide screen
    // gives (240-10)/14 = 16 remainder 6, so 17 columns. A 60-pixel panel gives 54/14 = 3
    // remainder 12, so 4 rows.
    if ((DeviceInfo.screenSize[0] - 10) % 14 > 0) {
      this.tileCols = (DeviceInfo.screenSize[0] - 10) / 14 + 1;
    } else {
      this.tileCols = (DeviceInfo.screenSize[0] - 10) / 14;
    }
    if ((this.panelHeight - 6) % 14 > 0) {
      this.tileRows = (this.panelHeight - 6) / 14 + 1;
    } else {
      this.tileRows = (this.panelHeight - 6) / 14;
    }
  }

  /**
   * Hides the panel, clears the page, choice and tab state, frees cached images except on two
   * device models, and advances the scene's script runner.
   */
  public final void reset() {
    this.active = false;
    this.pageIndex = 0;
    this.selected = 0;
    this.mode = 0;
    tabIndex = 0;

    if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
      ImageLoader.clearCache();
    }
    Game.instance.scene.scriptRunner.advance(3);
    System.gc();
  }

  /**
   * Moves the view up by one scroll step, stopping at the first line. The typing cursor is left
   * where it is.
   */
  public final void scrollUp() {
    this.topLine = (byte) (this.topLine - this.scrollStep);
    if (this.topLine < 0) {
      this.topLine = 0;
    }
  }

  /**
   * If typing has not yet reached the end of the last visible line, the cursor jumps to the end of
   * that line (capped at the last wrapped line) and nothing scrolls. Otherwise the view scrolls
   * down by one step, but only while lines remain below it, and topLine is clamped to maxLine.
   */
  public final void scrollDown() {
    if ((this.cursorLine < this.topLine + this.linesPerPage - 1 &&
        this.cursorLine < this.textBlock.plainLines.length - 1) ||
        this.cursorChar < this.textBlock.plainLines[this.cursorLine].length() - 1) {
      this.cursorLine = (byte) (this.topLine + this.linesPerPage - 1);
      if (this.cursorLine > this.textBlock.plainLines.length - 1) {
        this.cursorLine = (byte) (this.textBlock.plainLines.length - 1);
      }
      this.cursorChar = (byte) (this.textBlock.plainLines[this.cursorLine].length() - 1);
    } else {
      if (this.topLine + this.linesPerPage - 1 < this.maxLine) {
        this.topLine = (byte) (this.topLine + this.scrollStep);
      }
      if (this.topLine > this.maxLine) {
        this.topLine = this.maxLine;
      }
    }
  }

  /**
   * True once the last wrapped line is on screen and the cursor has reached the end of its line,
   * which means the whole page has been revealed.
   */
  public final boolean isAtEnd() {
    if (this.topLine + this.linesPerPage - 1 >= this.maxLine
        && this.cursorChar >= this.textBlock.plainLines[this.cursorLine].length() - 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * textWidth depends on textX, so this must run after textX has been set. loadCurrentPage does it
   * in that order.
   */
  public final void updateLayout() {
    this.panelY = 8;
    this.panelWidth = (short) (DeviceInfo.screenSize[0]);
    this.textWidth = (short) (DeviceInfo.screenSize[0] - this.textX);
  }

  /**
   * Rebuilds the text block for pageIds[pageIndex]. pageIds must contain that index, or
   * currentPageId stays null and the parsing below fails.
   */
  public final void loadCurrentPage() {
    if (this.textBlock != null) {
      this.textBlock = null;
    }
    this.textBlock = new TextPanel();

    String currentPageId = null;
    if (this.pageIndex >= 0 && this.pageIds != null && this.pageIndex < this.pageIds.length) {
      currentPageId = this.pageIds[this.pageIndex];
    }
    this.title = null;
    this.titleImage = null;

    // A page id can take the form tab$role.text. For example "2$5.Hello" gives tab index 2,
    // speaker 5 and the text "Hello". An id with no dot is shown as plain text.
    int dotPos = currentPageId.indexOf(".");
    int tabPos = currentPageId.indexOf("$");

    String contentText = null;
    String roleCode;
    // Every "@" is replaced with the script runner's last random result before parsing. The
    // positions are found again because the replacement can change the length.
    if (currentPageId.indexOf("@") != -1) {
      contentText = GameUtils.replaceAll(currentPageId, "@", String.valueOf(ScriptRunner.randomResult));
      currentPageId = contentText;
      dotPos = currentPageId.indexOf(".");
      tabPos = currentPageId.indexOf("$");
    }
    if (dotPos != -1) {
      // With no "$", tabPos is -1, so the role code becomes everything before the dot.
      roleCode = currentPageId.substring(tabPos + 1, dotPos);
      this.speakerId = TextUtil.parseShort(roleCode);

      String tabStr = currentPageId.substring(0, tabPos);
      if (tabPos == 0) {
        tabIndex = 0;
      } else {
        tabIndex = TextUtil.parseByte(tabStr);
      }
      // Tab indices above 6 fall back to 0, which keeps the effectIcons lookup below in range for
      // larger values.
      if (tabIndex > 6) {
        tabIndex = 0;
      }
      if (GameScene.effectIcons != null) {
        GameScene.effectIcons[tabIndex].shown = true;
        GameScene.effectIcons[tabIndex].setFrame(0);
      }

      // The camera or focus moves to the scene sprite that belongs to the speaker.
      Game.instance.scene.focusActor = Game.instance.scene.findRoleSprite(this.speakerId);

      contentText = currentPageId.substring(dotPos + 1);
      // Speaker ids are 1-based, so they index the portrait and name tables at speakerId - 1. In
      // both branches the displayed text becomes the speaker's name, a full-width colon, and then
      // the text.
      String imageFileName = GameData2.portraitFiles[this.speakerId - 1];
      this.title = GameData2.roleNames[this.speakerId - 1];
      if ((imageFileName != null) && (!imageFileName.equals(""))) {
        this.titleImage = ImageLoader.load(imageFileName, 0);
        this.textX = 5;

        currentPageId = this.title + "：" + contentText;
      } else {
        this.textX = 5;
        currentPageId = this.title + "：" + contentText;
      }
    } else {
      // Every branch sets textX to 5, so the 56 set in the constructor is replaced before any
      // layout is computed.
      this.textX = 5;
    }
    updateLayout();

    if (currentPageId != null) {
      // Wraps on the "%" marker to fit the text area less an 8-pixel margin. The result fills
      // plainLines, and paint looks up colorTags to colour parts of them.
      this.textBlock.wrapText(currentPageId, "%", this.textWidth - 8);
      this.maxLine = (byte) (this.textBlock.plainLines.length - 1);
    }

    // After a load the view is at the top, the cursor is on the first character of the first line,
    // and typing restarts.
    this.linesPerPage = this.scrollStep;
    this.mode = 0;
    this.topLine = 0;
    this.cursorLine = this.topLine;
    this.cursorChar = 0;
    this.typing = true;
  }

  public final void paint(Graphics g) {

    if (!this.active) {
      return;
    }
    // Typewriter step on every third frame: reveal one more character, or move to the start of the
    // next line if it is still on the visible page. The cursor never moves below the page, so it
    // waits there until scrollDown moves the view.
    if (Game.instance.frameCounter % 3 == 0 && this.typing) {

      if ((this.cursorChar < this.textBlock.plainLines[this.cursorLine].length() - 1)) {
        this.cursorChar++;
      } else if ((this.cursorLine < this.topLine + this.linesPerPage - 1 &&
          this.cursorLine < this.textBlock.plainLines.length - 1)) {
        this.cursorLine++;
        this.cursorChar = 0;
      }
      // Typing stops only when the cursor reaches the final character of the last wrapped line.
      if (this.cursorLine >= this.textBlock.plainLines.length - 1 &&
          this.cursorChar >= this.textBlock.plainLines[this.textBlock.plainLines.length - 1].length() - 1) {
        this.typing = false;
      }
    }

    // The panel occupies the bottom panelHeight pixels. The portrait is anchored by its bottom
    // edge to the panel top (anchors 40 and 36 are BOTTOM|RIGHT and BOTTOM|LEFT), so it sits above
    // the panel. Speaker 1 appears at the left edge and all other speakers at the right.
    int offsetY = DeviceInfo.screenSize[1] - this.panelHeight;
    if (this.titleImage != null) {
      if (this.speakerId != 1) {
        g.drawImage(this.titleImage, DeviceInfo.screenSize[0], offsetY, 40);
      } else {
        g.drawImage(this.titleImage, 0, offsetY, 36);
      }
    }

    // From here on, coordinates are relative to the panel's top-left corner; this is undone at the
    // end of paint.
    g.translate(0, offsetY);
    short width = (short) (DeviceInfo.screenSize[0]);
    short height = this.panelHeight;
    short x = 0;
    short y = 0;

    if (this.tileImage != null) {
      // Background tiles are clipped to the area inside the border. The clip is then set back to
      // the whole screen, which sits at -offsetY in translated coordinates.
      g.setClip(x + 5, y + 6, width - 10, height - 6);
      g.setColor(0xff0000);
      for (int i = 0; i < this.tileCols; i++) {
        for (int j = 0; j < this.tileRows; j++) {
          g.drawImage(this.tileImage, x + 5 + i * 14, y + 6 + j * 14, 20);
        }
      }
      g.setClip(0, -offsetY, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
    }
    if (this.frameImage != null) {
      // The corner image is drawn at the top left and a mirrored copy at the top right (anchor 24
      // is TOP|RIGHT, transform 2 is TRANS_MIRROR).
      g.drawImage(this.frameImage, x, y, 20);
      if (DeviceInfo.model.equals("N7610")) {
        g.drawImage(this.frameImageAlt, x + width, y, 24);
      } else {
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 2, x + width, y,
            24);
      }
    }

    g.setColor(5589055);
    // Thin coloured stripes make up the top border between the two corners, followed by the left
    // and right borders below the corner height.
    g.fillRect(x + this.frameImage.getWidth(), y, width - 2 * this.frameImage.getWidth(), 1);
    g.setColor(15370752);
    g.fillRect(x + this.frameImage.getWidth(), y + 1, width - 2 * this.frameImage.getWidth(), 1);
    g.fillRect(x + this.frameImage.getWidth(), y + 1 + 2, width - 2 * this.frameImage.getWidth(), 2);
    g.setColor(16374028);
    g.fillRect(x + this.frameImage.getWidth(), y + 2, width - 2 * this.frameImage.getWidth(), 1);
    g.setColor(9470555);
    g.fillRect(x + this.frameImage.getWidth(), y + 1 + 4, width - 2 * this.frameImage.getWidth(), 1);

    g.setColor(5589055);
    g.fillRect(x, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());
    g.setColor(16308746);
    g.fillRect(x + 1, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());
    g.setColor(15370241);
    g.fillRect(x + 2, y + this.frameImage.getHeight(), 2, height - this.frameImage.getHeight());
    g.setColor(9470555);
    g.fillRect(x + 4, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());

    g.setColor(5589055);
    g.fillRect(x + width - 5 + 4, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());
    g.setColor(16308746);
    g.fillRect(x + width - 5 + 3, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());
    g.setColor(15370241);
    g.fillRect(x + width - 5 + 1, y + this.frameImage.getHeight(), 2, height - this.frameImage.getHeight());
    g.setColor(9470555);
    g.fillRect(x + width - 5, y + this.frameImage.getHeight(), 1, height - this.frameImage.getHeight());

    if (this.mode == 0) {

      g.setColor(0x803320);
      // Only the visible page, topLine to topLine + linesPerPage - 1, is drawn. Each line is
      // placed lineHeight apart, starting 9 pixels below panelY.
      for (int i = this.topLine; i < this.topLine + this.linesPerPage; i++) {
        if (this.textBlock.plainLines != null && i < this.textBlock.plainLines.length) {
          if (i < this.cursorLine) {
            if (this.textBlock.plainLines != null) {
              this.textBlock.drawTaggedLine(g, this.textBlock.plainLines[i], i, this.textX + 5,
                  this.panelY + 9 + this.lineHeight * (i - this.topLine), 0);
            }
          } else if (i == this.cursorLine && this.textBlock.plainLines != null) {

            // The cursor line is drawn only up to cursorChar, so the text appears to be typed out.
            TextPanel tempBlock = this.textBlock;
            String lineText = tempBlock.plainLines[i].substring(0, this.cursorChar + 1);
            int charCount = this.cursorChar + 1;
            int lineX = this.textX + 5;
            int lineY = this.panelY + 9 + this.lineHeight * (i - this.topLine);

            // collect the colour tags that belong to this line
            boolean hasTags = false;
            String[][] lineTags = null;
            // Each colour tag row holds the line index, start and end character offsets, and a
            // colour: either a 1-based palette index or a hex value starting with "0x".
            for (int k = 0; tempBlock.colorTags != null && k < tempBlock.colorTags.length; k++) {
              if (i == TextUtil.parseInt(tempBlock.colorTags[k][0])) {
                hasTags = true;
                lineTags = GameUtils.appendRow(lineTags, tempBlock.colorTags[k]);
              }
            }
            if (hasTags) {
              if (charCount < tempBlock.plainLines[i].length()) {
                for (int k = 0; lineTags != null && k < lineTags.length; k++) {
                  if (TextUtil.parseInt(lineTags[k][0]) == i) {
                    int tagStart = TextUtil.parseInt(lineTags[k][1]);
                    int tagEnd = TextUtil.parseInt(lineTags[k][2]);
                    // the typing cursor is inside this tag: draw the tagged part up to the cursor in its colour
                    if (charCount >= tagStart && charCount <= tagEnd) {
                      tempBlock.drawTaggedLine(g, tempBlock.plainLines[i].substring(0, tagStart), i, lineX, lineY, 0);
                      if (!lineTags[k][3].startsWith("0x") && !lineTags[k][3].startsWith("0X")) {
                        g.setColor(tempBlock.palette[TextUtil.parseInt(lineTags[k][3]) - 1]);
                      } else {
                        g.setColor(TextUtil.parseHexInt(lineTags[k][3]));
                      }
                      g.drawString(tempBlock.plainLines[i].substring(tagStart, charCount),
                          lineX + TextUtil.font.stringWidth(tempBlock.plainLines[i].substring(0, tagStart)), lineY,
                          Graphics.TOP | Graphics.LEFT);
                      break;
                    }
                    tempBlock.drawTaggedLine(g, tempBlock.plainLines[i].substring(0, charCount), i, lineX, lineY, 0);
                  }
                }
              } else {
                tempBlock.drawTaggedLine(g, tempBlock.plainLines[i].substring(0, charCount), i, lineX, lineY, 0);
              }
            } else {
              // An untagged line is drawn in black.
              g.setColor(0);
              g.drawString(lineText, lineX, lineY, Graphics.TOP | Graphics.LEFT);
            }
          }
        }
      }
      // The up arrow appears when lines lie above the view. The down arrow appears while lines
      // remain below it. The end marker replaces the down arrow once the last line is visible.
      if (this.topLine > 0) {
        this.showUpArrow = true;
      }
      if (this.topLine + this.linesPerPage - 1 < this.maxLine) {
        this.showDownArrow = true;
        this.showEndArrow = false;
      }
      if (this.topLine == 0) {
        this.showUpArrow = false;
      }
      if (this.topLine + this.linesPerPage - 1 >= this.maxLine) {
        this.showDownArrow = false;
        this.showEndArrow = true;
      }
      if (this.showUpArrow) {
        // arrowImage is a strip of 10x7 icons: up at x 0, down at x 10 and end at x 20. Each is
        // centred horizontally in the panel.
        int arrowX = this.panelWidth / 2;
        int arrowY = this.panelY + 2;
        g.drawRegion(this.arrowImage, 0, 0, 10, 7, Sprite.TRANS_NONE, arrowX, arrowY,
            Graphics.HCENTER | Graphics.VCENTER);
      }
      if (this.showDownArrow) {
        int arrowX = this.panelWidth / 2;
        int arrowY = this.panelY + this.panelHeight - 10;
        g.drawRegion(this.arrowImage, 10, 0, 10, 7, Sprite.TRANS_NONE, arrowX, arrowY,
            Graphics.HCENTER | Graphics.VCENTER);
      }
      if (this.showEndArrow) {
        int arrowX = this.panelWidth / 2;
        int arrowY = this.panelY + this.panelHeight - 13;
        g.drawRegion(this.arrowImage, 20, 0, 10, 7, Sprite.TRANS_NONE, arrowX, arrowY,
            Graphics.HCENTER | Graphics.VCENTER);
      }

      // MODE CHOICE
    } else {
      if (this.mode == ScrollText.MODE_CHOICE) {
        // The choice window always shows two options, whatever value visibleOptions held before.
        visibleOptions = 2;
        if (this.options.length <= visibleOptions) {
          for (int i = 0; (this.options != null) && (i < this.options.length); i++) {
            if (i == this.selected) {
              if (this.options != null && this.options[i] != null) {
                TextUtil.drawOutlined(g, this.options[i], DeviceInfo.screenSize[0] / 2, 13 + i * TextUtil.font.getHeight(),
                    0xff0000, 0xffffff, Graphics.HCENTER | Graphics.TOP);
              }
            } else {
              if (this.options != null && this.options[i] != null) {
                g.setColor(0x803320);
                g.drawString(this.options[i], DeviceInfo.screenSize[0] / 2, 13 + i * TextUtil.font.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
              }
            }
          }
        } else {
          // With more options than fit, only the window that starts at firstOption is drawn, one
          // font height apart. A scroll bar sized and placed as percentages follows it.
          for (int i = this.firstOption; (this.options != null) && (i < this.firstOption + visibleOptions); i++) {
            if (i == this.selected) {
              if (this.options != null) {
                TextUtil.drawOutlined(g, this.options[i], DeviceInfo.screenSize[0] / 2,
                    13 + (i - this.firstOption) * TextUtil.font.getHeight(), 0xff0000, 0xffffff,
                    Graphics.HCENTER | Graphics.TOP);
              }
            } else {
              if (this.options != null) {
                g.setColor(0x803320);
                g.drawString(this.options[i], DeviceInfo.screenSize[0] / 2,
                    13 + (i - this.firstOption) * TextUtil.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
              }
            }
          }
          // The thumb size is visibleOptions * 100 / options.length, and its position is
          // firstOption * 100 / (options.length - visibleOptions). With 5 options and firstOption
          // 3 this gives 40 and 100.
          GameUtils.drawPercentBarStyled(g, 222, 16, 8, this.panelHeight - 2 - 16, 0x969A9A, 0xF5B550, 0x737676,
              visibleOptions * 100 / this.options.length, this.firstOption * 100 /
                  (this.options.length - visibleOptions),
              1);
        }
      }
    }
    g.translate(0, -offsetY);
  }

  /**
   * The first press while the visible text is still typing completes it to the end of the page and
   * stops typing. A later press loads the next page, and on the last page it does nothing.
   */
  public final void nextPage() {
    if (((this.cursorLine < this.topLine + this.linesPerPage - 1) &&
        (this.cursorLine < this.textBlock.plainLines.length - 1))
        || (this.cursorChar < this.textBlock.plainLines[this.cursorLine].length() - 1)) {
      this.cursorLine = (byte) (this.topLine + this.linesPerPage - 1);
      if (this.cursorLine > this.textBlock.plainLines.length - 1) {
        this.cursorLine = (byte) (this.textBlock.plainLines.length - 1);
      }
      this.cursorChar = (byte) (this.textBlock.plainLines[this.cursorLine].length() - 1);
      this.typing = false;
    } else {
      if (this.pageIndex < this.pageIds.length - 1) {
        // The upper bound was checked just above, so the clamp cannot take effect. topLine is
        // reset before the reload, and loadCurrentPage also resets it.
        this.pageIndex = (byte) (this.pageIndex + 1);
        if (this.pageIndex > this.pageIds.length - 1) {
          this.pageIndex = (byte) (this.pageIds.length - 1);
        }
        this.topLine = 0;
        loadCurrentPage();
      }
    }
  }
}
