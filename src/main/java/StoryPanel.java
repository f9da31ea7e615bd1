/*
 * Shows a numbered story block from /bin/story.bin, either as a block scrolling upward or as
 * typewriter text. load must run first: it extracts and wraps the text, sets the start positions
 * and picks the frame rate in Game.instance.scene.dialogScroll. paint, called each frame, draws
 * and advances the effect. When the text runs out, paint clears storyOpen, calls
 * scriptRunner.advance(5) and nulls lines. Both modes draw a skip label in a corner chosen by
 * device model.
 */
import javax.microedition.lcdui.Graphics;

public final class StoryPanel {
   private String text;
   String[] lines;
   private short areaHeight;
   private short scrollLimit;
   private short areaX;
   private short areaY;
   private short scrollY;
   short mode;
   private byte lineIndex;
   private byte charIndex;
   private boolean scrolling = false;
   private short scrollOffset = 0;
   private short visibleLines = 4;

   public final void paint(Graphics g) {
      // One font line height spaces every row in both modes.
      int height = TextUtil.font.getHeight();
      int i;
      if(this.mode == 1) {
         g.setColor(16711680);
         // For the six listed models, the skip label moves from the bottom-right to the
         // bottom-left corner.
         if(!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("E398") && !DeviceInfo.model.equals("L6") && !DeviceInfo.model.equals("L7") && !DeviceInfo.model.equals("K1") && !DeviceInfo.model.equals("V8")) {
            g.drawString("跳过", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.RIGHT);
         } else {
            g.drawString("跳过", 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.LEFT);
         }

         g.setClip(this.areaX, this.areaY, DeviceInfo.screenSize[0], this.areaHeight);
         if(Game.instance.frameCounter % 2 == 0) {
            this.scrollY -= Game.instance.scene.dialogScroll;
         }

         // Example: with y 20, viewHeight 100 and five 16-px lines, scrollY starts at 120 and the
         // limit is -60, so about 180 pixels of travel pass before the block ends, when its bottom
         // reaches y.
         if(this.scrollY > this.scrollLimit) {
            for(i = 0; this.lines != null && i < this.lines.length; ++i) {
               g.setColor(16777215);
               g.drawString(this.lines[i], DeviceInfo.screenSize[0] / 2, this.scrollY + i * height, Graphics.HCENTER | Graphics.TOP);
            }
         } else {
            Game.instance.scene.storyOpen = false;
            Game.instance.scene.scriptRunner.advance(5);
            this.lines = null;
         }
      } else {
         g.setColor(0);
         g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
         g.setColor(16711680);
         if(!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("E398") && !DeviceInfo.model.equals("L6") && !DeviceInfo.model.equals("L7") && !DeviceInfo.model.equals("K1") && !DeviceInfo.model.equals("V8")) {
            g.drawString("跳过", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.RIGHT);
         } else {
            g.drawString("跳过", 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.LEFT);
         }

         // The window is vertically centred and visibleLines rows tall; a 320-px screen with 4
         // rows of 16 px gives rows 128 to 192.
         g.setClip(this.areaX, DeviceInfo.screenSize[1] / 2 - this.visibleLines * height / 2, DeviceInfo.screenSize[0], height * this.visibleLines);
         if(this.lineIndex <= this.lines.length - 1) {
            if(this.lineIndex <= this.visibleLines - 1) {
               g.setColor(16777215);
               // x comes from the full line's width, so partly revealed text stays in place as it
               // grows.
               g.drawString(this.lines[this.lineIndex].substring(0, this.charIndex + 1), DeviceInfo.screenSize[0] / 2 - TextUtil.font.stringWidth(this.lines[this.lineIndex]) / 2, DeviceInfo.screenSize[1] / 2 - this.visibleLines * height / 2 + this.lineIndex * height, Graphics.TOP | Graphics.LEFT);
            } else {
               g.setColor(16777215);
               g.drawString(this.lines[this.lineIndex].substring(0, this.charIndex + 1), DeviceInfo.screenSize[0] / 2 - TextUtil.font.stringWidth(this.lines[this.lineIndex]) / 2, DeviceInfo.screenSize[1] / 2 - this.visibleLines * height / 2 + (this.visibleLines - 1) * height, Graphics.TOP | Graphics.LEFT);
            }
         }

         if(this.scrolling) {
            // Finished lines are drawn whole, shifted by scrollOffset, so they move up and are
            // clipped out above the window.
            for(i = 0; this.lines != null && i < this.lineIndex; ++i) {
               g.setColor(16777215);
               g.drawString(this.lines[i], DeviceInfo.screenSize[0] / 2, this.scrollOffset + DeviceInfo.screenSize[1] / 2 - this.visibleLines * height / 2 + i * height, Graphics.HCENTER | Graphics.TOP);
            }
         }

         // Clip is restored so later drawing is not confined to the window.
         g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
         // typewriter effect: reveal one character per tick, then move to the next line
         if(this.charIndex < this.lines[this.lineIndex].length() - 1) {
            if(Game.instance.frameCounter % Game.instance.scene.dialogScroll == 0) {
               ++this.charIndex;
            }
         } else if(Game.instance.frameCounter % Game.instance.scene.dialogScroll == 0) {
            this.scrolling = true;
            ++this.lineIndex;
            if(this.lineIndex >= this.visibleLines) {
               this.scrollOffset -= height;
            }

            this.charIndex = 0;
         }

         if(this.lineIndex > this.lines.length - 1) {
            Game.instance.scene.storyOpen = false;
            Game.instance.scene.scriptRunner.advance(5);
            this.lines = null;
            this.scrolling = false;
            this.scrollOffset = 0;
         }
      }

   }

   public final void load(int id, int x, int y, int viewHeight, int displayMode) {
      this.areaX = (short)x;
      this.areaY = (short)y;
      // scrollY starts at the area's bottom edge, so scrolling text enters from below.
      this.scrollY = (short)(viewHeight + y);
      this.mode = (short)displayMode;
      // story text sits between the "StoryN:" and "StoryNEnd" markers
      this.text = TextUtil.extractBlock(TextUtil.readFile("/bin/story.bin"), "Story" + id + ":", "Story" + id + "End");
      // Each "&" placeholder becomes the lead role's name.
      if(this.text.indexOf("&") != -1) {
         this.text = GameUtils.replaceAll(this.text, "&", GameData2.roleNames[0]);
      }

      // Lines break on CRLF and wrap 10 px narrower than the screen.
      this.lines = TextUtil.wrap(this.text, "\r\n", DeviceInfo.screenSize[0] - 10);
      this.text = null;
      this.areaHeight = (short)viewHeight;
      // The limit is y minus the block height, the point where the last line has scrolled past the
      // top.
      this.scrollLimit = (short)(-(this.lines.length * TextUtil.font.getHeight()) + y);
      this.lineIndex = 0;
      this.charIndex = 0;
      if(this.mode == 1) {
         // Scrolling mode rises 2 pixels every 2 ticks; typewriter mode shows a character every 8.
         Game.instance.scene.dialogScroll = 2;
      } else {
         Game.instance.scene.dialogScroll = 8;
      }

   }
}
