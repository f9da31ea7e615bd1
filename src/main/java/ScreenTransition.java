/*
 * Draws a black screen transition over each frame, either sliding bars (mode 0) or a grid of
 * squares (STATE_GRID). start resets offset for the chosen mode and begins the closing phase. draw
 * must then be called each frame; it moves offset by 20 or 30 pixels for bars or 3 or 5 for
 * squares, using the larger steps on a listed set of device models. isRunning reports whether
 * either phase is still under way.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two phases. While closing, the black area slides right (mode 0) or the squares shrink (grid).
 * While opening, offset climbs to 0 or past cellSize, then the phase ends.
 */
public final class ScreenTransition {
   private byte mode;
   /**
    * STATE_NONE equals 0, the mode draw treats as sliding bars; STATE_SLIDE and STATE_WIPE select
    * no drawing.
    */
   private static byte STATE_NONE = 0;
   private static byte STATE_GRID = 1;
   private static byte STATE_SLIDE = 2;
   private static byte STATE_WIPE = 3;
   public static byte defaultStyle = 2;
   /** Number of styles start() can be given: only modes 0 and STATE_GRID draw and finish. */
   static int styleCount = 2;
   /** True once the closing phase has ended. */
   private boolean remainingUses;
   private boolean closing;
   private boolean opening;
   /**
    * Bar mode: left edge of the bars, rising from 0 past the screen width while closing and from a
    * negative value up to 0 while opening. Grid mode: side length of each square.
    */
   private int offset;
   /**
    * Grid pitch in pixels; also the starting square size for closing and the limit for opening.
    */
   private int cellSize = 30;

   public final void setMode(int newMode) {
      mode = (byte)newMode;
   }

   public final void start() {
      closing = true;
      opening = false;
      // Other modes leave offset unchanged.
      if(mode == 0) {
         offset = 0;
      } else if(mode == STATE_GRID) {
         offset = cellSize;
      }

   }

   public final boolean isRunning() {
      return closing || opening;
   }

   public final void draw(Graphics graphics) {
      if(mode == 0) {
         if(closing) {
            remainingUses = false;
            graphics.setColor(0);
            // Four bars 4 to 16 pixels wide at 20-pixel spacing, then solid black from offset + 80
            // to the right edge.
            graphics.fillRect(offset, 0, 4, Game.instance.getHeight());
            graphics.fillRect(offset + 20, 0, 8, Game.instance.getHeight());
            graphics.fillRect(offset + 40, 0, 12, Game.instance.getHeight());
            graphics.fillRect(offset + 60, 0, 16, Game.instance.getHeight());
            graphics.fillRect(offset + 80, 0, Game.instance.getWidth(), Game.instance.getHeight());
            if(DeviceInfo.model.equals("D608") || DeviceInfo.model.equals("N7610") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("N6230i")) {
               offset += 30;
            } else {
               offset += 20;
            }

            // E.g. width 240 with step 20 draws at 0, 20, ... 240, then offset 260 ends the phase
            // after 13 frames.
            if(offset > Game.instance.getWidth()) {
               closing = false;
               remainingUses = true;
            }

            return;
         }

         if(opening) {
            // The check comes before drawing, so the frame that reaches offset 0 is still drawn
            // after the phase ends.
            if(offset >= 0) {
               opening = false;
            }

            graphics.setColor(0);
            graphics.fillRect(offset, 0, 4, Game.instance.getHeight());
            graphics.fillRect(offset + 20, 0, 8, Game.instance.getHeight());
            graphics.fillRect(offset + 40, 0, 12, Game.instance.getHeight());
            graphics.fillRect(offset + 60, 0, 16, Game.instance.getHeight());
            // Solid black from offset across one screen width, with bars on both sides that get
            // thinner away from it.
            graphics.fillRect(offset, 0, Game.instance.getWidth(), Game.instance.getHeight());
            graphics.fillRect(offset + (Game.instance.getWidth()) + 20 - 16, 0, 16, Game.instance.getHeight());
            graphics.fillRect(offset + (Game.instance.getWidth() + 40) - 12, 0, 12, Game.instance.getHeight());
            graphics.fillRect(offset + (Game.instance.getWidth() + 60) - 8, 0, 8, Game.instance.getHeight());
            graphics.fillRect(offset + (Game.instance.getWidth() + 80) - 4, 0, 4, Game.instance.getHeight());
            if(DeviceInfo.model.equals("D608") || DeviceInfo.model.equals("N7610") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("N6230i")) {
               // Step while the result stays at or below 0, otherwise clamp to 0 so the last frame
               // lands exactly there; e.g. -50 with step 30 goes -20, then 0.
               if(offset + 30 <= 0) {
                  offset += 30;
                  return;
               }

               offset = 0;
               return;
            }

            // Same clamp with the 20-pixel step, e.g. -50 goes -30, -10, then 0.
            if(offset + 20 > 0) {
               offset = 0;
               return;
            }

            offset += 20;
         }
      } else if(mode == STATE_GRID) {
         // One extra column and row cover the partial cell at each edge, e.g. width 240 and height
         // 320 give 9 columns and 11 rows.
         byte cols = (byte)(Game.instance.width / cellSize + 1);
         byte rows = (byte)(Game.instance.height / cellSize + 1);
         graphics.setColor(0);
         if(closing) {
            remainingUses = false;

            int col;
            for(col = 0; col < cols; ++col) {
               for(int row = 0; row < rows; ++row) {
                  // Each square sits at its cell's top-left corner; at offset 0 it has no area.
                  graphics.fillRect(col * cellSize, row * cellSize, offset, offset);
               }
            }

            if(DeviceInfo.model.equals("D608") || DeviceInfo.model.equals("N7610") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("N6230i")) {
               offset -= 5;
            } else {
               offset -= 3;
            }

            // From 30 with step 3 the squares draw at 30, 27, ... 0, and the phase ends after 11
            // frames when offset becomes -3.
            if(offset < 0) {
               closing = false;
               remainingUses = true;
            }

            return;
         }

         if(opening) {
            for(int col = 0; col < cols; ++col) {
               for(int row = 0; row < rows; ++row) {
                  graphics.fillRect(col * cellSize, row * cellSize, offset, offset);
               }
            }

            if(DeviceInfo.model.equals("D608") || DeviceInfo.model.equals("N7610") || DeviceInfo.model.equals("E398") || DeviceInfo.model.equals("L6") || DeviceInfo.model.equals("L7") || DeviceInfo.model.equals("K1") || DeviceInfo.model.equals("N6230i")) {
               offset += 5;
            } else {
               offset += 3;
            }

            // Squares grow until they exceed cellSize; offset then returns to 0 as the phase
            // ends.
            if(offset > cellSize) {
               opening = false;
               offset = 0;
            }
         }
      }

   }
}
