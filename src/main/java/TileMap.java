/*
 * Reads a binary tile map, builds the images its tiles and buildings need, and paints the map
 * through a view window. loadFile parses the header, the tile source rectangles, the cell list of
 * each layer and the collision rectangles. loadImageData then fetches the encoded bytes for each
 * image name, recolorImage and addBuilding may act on that state, and buildImages decodes it into
 * Images and per-tile sprites. setBounds places the view, after which paintLayers draws the lower
 * layers plus the buildings and paintUpperLayers draws the rest. layerCount is the split between
 * lower and upper layers, and both paint calls share the same origin and tile tables.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one map at a time; parse overwrites the tables in place and reset clears most of them, so
 * calls to one instance must follow the load, build, paint order.
 */
public final class TileMap {
    /**
     * The view window in map pixels, set by setBounds; painting puts map point (originX, originY)
     * at the caller's (x, y), and the visible-cell range is cut to this window.
     */
    private short originX;
    private short originY;
    private short viewWidth;
    private short viewHeight;
    private short mapWidth;
    private short mapHeight;
    private byte tileWidth;
    private byte tileHeight;
    private String[] imageNames;
    private Image[] images;
    /**
     * Parallel tables indexed by tile number: which entry of images the tile comes from, its
     * source rectangle in that image, and the MIDP transform passed to drawRegion or createImage.
     */
    private byte[] sourceImageIndex;
    private short[] sourceX;
    private short[] sourceY;
    private short[] sourceWidth;
    private short[] sourceHeight;
    private byte[] transform;
    /**
     * Pre-cut tile images indexed by tile number, filled by buildImages in sprite modes 1 and 2; a
     * null entry makes paintCells fall back to drawRegion on the source image.
     */
    private Image[] sprites;
    /**
     * One row per layer: the column, row and tile number of each placed cell; a layer with no
     * cells keeps a null row, which paintCells skips.
     */
    private byte[][] cellX;
    private byte[][] cellY;
    private short[][] cellTileIndex;
    /**
     * Count of lower layers drawn by paintLayers; layers from this index on are drawn by
     * paintUpperLayers, and a negative value makes paintLayers draw every layer.
     */
    private byte layerCount;
    /**
     * Parallel collision rectangles in map pixels, with a type byte each; only type 1 blocks in
     * intersectsCollision.
     */
    private short[] collisionX;
    private short[] collisionY;
    private short[] collisionWidth;
    private short[] collisionHeight;
    private byte[] collisionType;
    private String basePath;
    /**
     * parse rejects any file whose version byte differs from this.
     */
    private byte formatVersion = (byte)1;
    /**
     * Encoded image files, one per image name, held only between loadImageData and buildImages.
     */
    private byte[][] imageData;
    // directory given to loadImageData, where the building images are found too
    private String imageDir;
    // whole images drawn over the lower layers at each of their positions
    private String[] buildingNames;
    /**
     * One row per building, parallel to buildingNames; row k lists the x or y of every copy of
     * building k.
     */
    private int[][] buildingX;
    private int[][] buildingY;
    private Image[] buildingImages;

    /**
     * Adds a building image, drawn with its top-left corner at each (xs[k], ys[k]). Call it between
     * loadImageData and buildImages; null arrays place nothing.
     */
    public final void addBuilding(String gfName, int[] xs, int[] ys) {
        // The three lists grow together, so index i in each refers to the same building.
        this.buildingNames = TextUtil.append(this.buildingNames, gfName);
        this.buildingX = TextUtil.appendIntRow(this.buildingX, xs);
        this.buildingY = TextUtil.appendIntRow(this.buildingY, ys);
    }

    /**
     * Works on the encoded bytes, so it only has an effect after loadImageData and before
     * buildImages; only the first image with a matching name is changed.
     */
    public final void recolorImage(String name, int[] srcColors, int[] destColors) {
        for(int idx = 0; (this.imageNames != null) && (idx < this.imageNames.length); idx++) {
            if (this.imageNames[idx].equals(name)) {
                this.imageData[idx] = Palette.recolor(this.imageData[idx], srcColors, destColors);
                return;
            }
        }
    }

    /**
     * rect holds rectangles as x, y, width, height groups of four; true as soon as any group
     * overlaps a type-1 collision rectangle. The layer argument is not used by the test.
     */
    public final boolean intersectsCollision(short[] rect, int layer) {
        for(int i = 0; (rect != null) && (i < rect.length); i += 4) {
            for(int j = 0; (this.collisionX != null) && (j < this.collisionX.length); j++) {
                if (1 == this.collisionType[j]
                        && TextUtil.rectsIntersect(rect[i], rect[(i + 1)], rect[(i + 2)], rect[(i + 3)], this.collisionX[j], this.collisionY[j], this.collisionWidth[j], this.collisionHeight[j])) {
                    return true;
                }
            }

        }

        return false;
    }
    /**
     * Clears geometry, images and buildings, but leaves imageNames, the view bounds and the
     * directories as they were; layerCount -1 means no lower/upper split.
     */
    public final void reset() {
        this.mapWidth = 0;
        this.mapHeight = 0;
        this.tileWidth = 0;
        this.tileHeight = 0;
        this.images = null;
        this.sourceImageIndex = null;
        this.sourceX = null;
        this.sourceY = null;
        this.sourceWidth = null;
        this.sourceHeight = null;
        this.transform = null;
        this.sprites = null;
        this.cellX = null;
        this.cellY = null;
        this.cellTileIndex = null;
        this.layerCount = -1;
        this.collisionX = null;
        this.collisionY = null;
        this.collisionWidth = null;
        this.collisionHeight = null;
        this.collisionType = null;
        this.imageData = null;
        this.buildingNames = null;
        this.buildingX = null;
        this.buildingY = null;
        this.buildingImages = null;
    }
    /**
     * Drops decoded images, sprites and raw bytes but keeps the map tables, so loadImageData must
     * run again before buildImages, which reads imageData.
     */
    public final void releaseImages() {
        this.images = null;
        this.sprites = null;
        this.imageData = null;
        this.buildingImages = null;
    }

    /**
     * Needs loadImageData first, since it decodes imageData and loads buildings from imageDir.
     * Buildings are loaded even when the map has no image names.
     */
    public final void buildImages() {
        this.buildingImages = null;
        if (this.buildingNames != null) {
            this.buildingImages = new Image[this.buildingNames.length];
            for (int idx = 0; idx < this.buildingNames.length; idx++) {
                this.buildingImages[idx] = ImageLoader.load(this.imageDir + this.buildingNames[idx], 0);
            }
        }
        if (this.imageNames == null) {
			return;
		}
        this.images = new Image[this.imageNames.length];

        for(int idx = 0; idx < this.images.length; idx++) {
            this.images[idx] = Image.createImage(this.imageData[idx], 0, this.imageData[idx].length);
        }

        // The encoded bytes are no longer needed once decoded, and releasing them frees their
        // memory before sprites are cut.
        this.imageData = null;
		if (DeviceInfo.spriteMode == (byte)1) {
            // only transformed tiles get their own image; the source images are kept
            this.sprites = new Image[this.sourceX.length];

            for(int idx = 0; idx < this.sourceX.length; idx++) {
                if ((this.images[this.sourceImageIndex[idx]] != null) && (this.transform[idx] > 0)) {
                    this.sprites[idx] = Image.createImage(this.images[this.sourceImageIndex[idx]], this.sourceX[idx], this.sourceY[idx], this.sourceWidth[idx], this.sourceHeight[idx], this.transform[idx]);
                }
            }
        } else if (DeviceInfo.spriteMode == (byte)2) {
            // every tile gets its own image and the source images are dropped
            this.sprites = new Image[this.sourceX.length];

            for(int idx = 0; idx < this.sourceX.length; idx++) {
                if (this.images[this.sourceImageIndex[idx]] != null) {
                    this.sprites[idx] = Image.createImage(this.images[this.sourceImageIndex[idx]], this.sourceX[idx], this.sourceY[idx], this.sourceWidth[idx], this.sourceHeight[idx], this.transform[idx]);
                }
            }

            this.images = null;
        }

    }

    /**
     * Returns false on null data, on a version byte other than formatVersion, or on a read error;
     * a false return can leave the fields partly filled from this data.
     */
    private boolean parse(byte[] data) {
        if (data == null) {
            return false;
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
		
            try {
                // The first three bytes are read and not checked.
                byte[] ba = new byte[3];
                dis.read(ba);
                byte version = dis.readByte();

                if (version != this.formatVersion) {
                    return false;
                } else {
                    this.mapWidth = dis.readShort();
                    this.mapHeight = dis.readShort();
                    this.tileWidth = dis.readByte();
                    this.tileHeight = dis.readByte();
                    // The image count is an unsigned byte, so 0xFF gives 255 names, not -1.
                    short count = (short)(dis.readByte() & 255);
                    int idx;
                    if (count > 0) {
                        this.imageNames = new String[count];

                        for(idx = 0; idx < count; idx++) {
                            this.imageNames[idx] = dis.readUTF();
                        }
                    }

                    // count is reused here for the tile count, and the cell loop below still
                    // relies on it to pick the tile-index width.
                    count = dis.readShort();
                    if (count > 0) {
                        this.sourceImageIndex = new byte[count];
                        this.sourceX = new short[count];
                        this.sourceY = new short[count];
                        this.sourceWidth = new short[count];
                        this.sourceHeight = new short[count];
                        this.transform = new byte[count];
                        // a flag of 1 means the value is stored as a short, otherwise as one unsigned byte
                        byte[] flags = new byte[4];
                        dis.read(flags);

                        for(idx = 0; idx < count; idx++) {
                            this.sourceImageIndex[idx] = dis.readByte();
                            if (flags[0] == 1) {
                                this.sourceX[idx] = dis.readShort();
                            } else {
                                // Masking with 255 reads the byte as unsigned, so 0xF0 gives 240.
                                this.sourceX[idx] = (short)(dis.readByte() & 255);
                            }

                            if (flags[1] == 1) {
                                this.sourceY[idx] = dis.readShort();
                            } else {
                                this.sourceY[idx] = (short)(dis.readByte() & 255);
                            }

                            if (flags[2] == 1) {
                                this.sourceWidth[idx] = dis.readShort();
                            } else {
                                this.sourceWidth[idx] = (short)(dis.readByte() & 255);
                            }

                            if (flags[3] == 1) {
                                this.sourceHeight[idx] = dis.readShort();
                            } else {
                                this.sourceHeight[idx] = (short)(dis.readByte() & 255);
                            }

                            this.transform[idx] = dis.readByte();
                        }
                    }

                    // A layer count of zero or less leaves cellX, cellY and cellTileIndex unset.
                    byte layerCnt = dis.readByte();
                    if (layerCnt > 0) {
                        this.cellX = new byte[layerCnt][];
                        this.cellY = new byte[layerCnt][];
                        this.cellTileIndex = new short[layerCnt][];

                        for(int layerIdx = 0; layerIdx < layerCnt; layerIdx++) {
                            short cellCount = dis.readShort();
                            if (cellCount > 0) {
                                this.cellX[layerIdx] = new byte[cellCount];
                                this.cellY[layerIdx] = new byte[cellCount];
                                this.cellTileIndex[layerIdx] = new short[cellCount];

                                for(int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
                                    this.cellX[layerIdx][cellIdx] = dis.readByte();
                                    this.cellY[layerIdx][cellIdx] = dis.readByte();
                                    // tile indices need a short only when there are more than 255 tiles
                                    if (count > 255) {
                                        this.cellTileIndex[layerIdx][cellIdx] = dis.readShort();
                                    } else {
                                        this.cellTileIndex[layerIdx][cellIdx] = (short)(dis.readByte() & 255);
                                    }
                                }
                            }
                        }
                    }

                    // Split point between lower and upper layers, read after the cells.
                    this.layerCount = dis.readByte();
                    count = dis.readShort();
                    if (count > 0) {
                        byte[] winTileCount = new byte[4];
                        dis.read(winTileCount);
                        this.collisionX = new short[count];
                        this.collisionY = new short[count];
                        this.collisionWidth = new short[count];
                        this.collisionHeight = new short[count];
                        this.collisionType = new byte[count];

                        for(idx = 0; idx < count; idx++) {
                            if (winTileCount[0] == 1) {
                                this.collisionX[idx] = dis.readShort();
                            } else {
                                // Unlike the sizes below, collision x and y stored as bytes are
                                // signed, so 0xF0 gives -16 here but 240 as a width.
                                this.collisionX[idx] = dis.readByte();
                            }

                            if (winTileCount[1] == 1) {
                                this.collisionY[idx] = dis.readShort();
                            } else {
                                this.collisionY[idx] = dis.readByte();
                            }

                            if (winTileCount[2] == 1) {
                                this.collisionWidth[idx] = dis.readShort();
                            } else {
                                this.collisionWidth[idx] = (short)(dis.readByte() & 255);
                            }

                            if (winTileCount[3] == 1) {
                                this.collisionHeight[idx] = dis.readShort();
                            } else {
                                this.collisionHeight[idx] = (short)(dis.readByte() & 255);
                            }

                            this.collisionType[idx] = dis.readByte();
                        }
                    }

                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public final short getMapHeight() {
        return this.mapHeight;
    }

    public final short getMapWidth() {

        return this.mapWidth;
    }

	/**
	 * Collects garbage and pauses briefly before reading, so memory from earlier images can be
	 * reclaimed before the new bytes are allocated.
	 */
	public final void loadImageData(String[] wildImgFolders, String[] wildImgSuffix, String basePath, int quality) {
		System.gc();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    	// Stored before the null check so that buildImages can still find building images for a
    	// map with no tile images.
    	this.imageDir = basePath;
    	if(this.imageNames == null){ return; }

    	this.imageData = new byte[imageNames.length][];
    	for(int i=0;i<imageNames.length;i++){
    		String name=imageNames[i];
    		// Each image is looked up as basePath plus its name from the map file, with the
    		// quality value passed to ImageLoader.
    		imageData[i]=ImageLoader.loadBytes(basePath + name,quality);
    	}
	}


    /**
     * With layerCount 2 on a four-layer map, layers 0 and 1 are drawn here and 2 and 3 are left
     * for paintUpperLayers. With layerCount 0 no layers are drawn, only the buildings.
     */
    public final void paintLayers(Graphics g, int x, int y) {
        if (this.layerCount > 0) {
            short[] cellIndices = new short[this.layerCount];

            for(short i = 0; i < this.layerCount; i = (short)(i + 1)) {
				cellIndices[i] = i;
            }

			this.paintCells(g, cellIndices, x, y, null, true);

        } else if (this.layerCount < 0) {
            short[] cellIndices = new short[this.cellX.length];

            for(short i = 0; i < this.cellX.length; i = (short)(i + 1)) {
				cellIndices[i] = i;
            }

            this.paintCells(g, cellIndices, x, y, null, true);
        }
        // Buildings come after the lower layers, so they cover them and are covered by whatever
        // paintUpperLayers draws afterwards.
        this.paintBuildings(g, x, y);

    }

    // Buildings use the same placement as the cells: map point (originX, originY) at (x, y).
    private void paintBuildings(Graphics g, int x, int y) {
        for (int i = 0; this.buildingImages != null && i < this.buildingImages.length; i++) {
            for (int k = 0; this.buildingImages[i] != null && this.buildingX[i] != null && this.buildingY[i] != null && k < this.buildingX[i].length; k++) {
                g.drawImage(this.buildingImages[i], x - this.originX + this.buildingX[i][k], y - this.originY + this.buildingY[i][k], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the collision rectangles as outlines at their stored map coordinates with no origin
     * offset, unlike paintCells. Type 1 is 0xFF0000, type 2 is 0x0000FF and any other type is
     * 0xFF00FF.
     */
    public final void drawCollisionRects(Graphics g) {
        for(int i = 0; (this.collisionX != null) && (i < this.collisionX.length); i++) {
            if (this.collisionType[i] == 1) {
                g.setColor(16711680);
            } else if (this.collisionType[i] == 2) {
                g.setColor(255);
            } else {
                g.setColor(16711935);
            }

            g.drawRect((int)this.collisionX[i], (int)this.collisionY[i], (int)this.collisionWidth[i], (int)this.collisionHeight[i]);
        }
    }

    /**
     * Draws layers layerCount to the last one; with a negative layerCount nothing is drawn,
     * because paintLayers has already drawn every layer.
     */
    public final void paintUpperLayers(Graphics g, int x, int y) {
        if ((this.layerCount >= 0) && (this.cellX != null)) {
			short[] cellIndices = new short[this.cellX.length - this.layerCount];

            for(short i = this.layerCount; i < this.cellX.length; i = (short)(i + 1)) {
				cellIndices[(i - this.layerCount)] = i;
            }

            this.paintCells(g, cellIndices, x, y, null, true);
        }

    }

    /**
     * Callers here pass a null rect and add true, so every visible cell of the chosen layers is
     * drawn. With a rect given, cells of layer 0 are drawn only where they overlap one of its x,
     * y, width, height groups.
     */
    private void paintCells(Graphics g, short[] cellIndices, int x, int y, short[] rect, boolean add) {
        if ((add) || (rect != null)) {
            int srcX = this.originX;
            int srcWidth = (this.originX + this.viewWidth);
            int srcY = this.originY;
            int srcHeight = (this.originY + this.viewHeight);
            int destX = 0;
            int destY = 0;
            int destWidth = 0;
            int destHeight = 0;
            // After this translate, cell positions and the clip are both in map pixels, and the
            // matching translate at the end restores the caller's origin.
            g.translate(x - this.originX, y - this.originY);
            // visible range of cells, limited by the view and the clip
            short startx = (short)Math.max(srcX / this.tileWidth, g.getClipX() / this.tileWidth);
            short starty = (short)Math.max(srcY / this.tileHeight, g.getClipY() / this.tileHeight);
            // srcWidth is the right edge of the view. With tile width 16, originX 40 and viewWidth
            // 100 it is 140, so endx is 8 plus 1 for the partial tile, giving 9, unless the clip
            // ends sooner.
            short endx = (short)Math.min(srcWidth / this.tileWidth + (srcWidth % this.tileWidth != 0 ? 1 : 0), (g.getClipX() + g.getClipWidth()) / this.tileWidth);
            short endy = (short)Math.min(srcHeight / this.tileHeight + (srcHeight % this.tileHeight != 0 ? 1 : 0), (g.getClipY() + g.getClipHeight()) / this.tileHeight);

            for(int i = 0; i < cellIndices.length; i++) {
                for(int j = 0; (this.cellX[cellIndices[i]] != null) && (j < this.cellX[cellIndices[i]].length); j++) {
                    destX = this.cellX[cellIndices[i]][j] * this.tileWidth;
                    destY = this.cellY[cellIndices[i]][j] * this.tileHeight;
                    // Tiles no larger than a cell are culled by column and row, and endx and endy
                    // are inclusive.
                    if ((this.sourceWidth[this.cellTileIndex[cellIndices[i]][j]] <= this.tileWidth) && (this.sourceHeight[this.cellTileIndex[cellIndices[i]][j]] <= this.tileHeight)) {
                        if ((this.cellX[cellIndices[i]][j] < startx) || (this.cellX[cellIndices[i]][j] > endx) || (this.cellY[cellIndices[i]][j] < starty) || (this.cellY[cellIndices[i]][j] > endy)) {
                            continue;
                        }

                        int ppp = 0;

                        if ((rect == null) || (cellIndices[i] > 0)) {
                            ppp = 1;
                        } else {
                            for(int a = 0; a < rect.length - 3; a += 4) {
                                if (TextUtil.rectsIntersect(rect[a], rect[a + 1], rect[a + 2], rect[a + 3], destX, destY, this.tileWidth, this.tileHeight)) {
                                    ppp = 1;
                                    break;
                                }
                            }
                        }

                        if (ppp != 0) {
                            if ((this.sprites != null) && (this.sprites[this.cellTileIndex[cellIndices[i]][j]] != null)) {
                                // Anchor 20 is TOP|LEFT, so the tile's top-left corner lands on
                                // the cell's top-left corner.
                                g.drawImage(this.sprites[this.cellTileIndex[cellIndices[i]][j]], destX, destY, 20);
                            } else if ((this.images != null) && (this.images[this.sourceImageIndex[this.cellTileIndex[cellIndices[i]][j]]] != null)) {
                                // With no pre-cut sprite, the tile's rectangle is cut from its
                                // source image at draw time with its transform applied.
                                g.drawRegion(this.images[this.sourceImageIndex[this.cellTileIndex[cellIndices[i]][j]]], this.sourceX[this.cellTileIndex[cellIndices[i]][j]], this.sourceY[this.cellTileIndex[cellIndices[i]][j]], this.sourceWidth[this.cellTileIndex[cellIndices[i]][j]], this.sourceHeight[this.cellTileIndex[cellIndices[i]][j]], this.transform[this.cellTileIndex[cellIndices[i]][j]], destX, destY, 20);
                            }
                        }
                    } else if (TextUtil.rectsIntersect(this.originX, this.originY, this.viewWidth, this.viewHeight, destX, destY, this.sourceWidth[this.cellTileIndex[cellIndices[i]][j]], this.sourceHeight[this.cellTileIndex[cellIndices[i]][j]])) {
                        // tiles larger than a cell are tested against the view rectangle instead
                        int ppp = 0;

                        if ((rect == null) || (cellIndices[i] > 0)) {
                            ppp = 1;
                        } else {
                            for(int a = 0; a < rect.length - 3; a += 4) {
                                if (TextUtil.rectsIntersect(rect[a], rect[a + 1], rect[a + 2], rect[a + 3], destX, destY, this.sourceWidth[this.cellTileIndex[cellIndices[i]][j]], this.sourceHeight[this.cellTileIndex[cellIndices[i]][j]])) {
                                    ppp = 1;
                                    break;
                                }
                            }
                        }

                        if (ppp != 0) {
                            if ((this.sprites != null) && (this.sprites[this.cellTileIndex[cellIndices[i]][j]] != null)) {
                                g.drawImage(this.sprites[this.cellTileIndex[cellIndices[i]][j]], destX, destY, 20);
                            } else if ((this.images != null) && (this.images[this.sourceImageIndex[this.cellTileIndex[cellIndices[i]][j]]] != null)) {
                                g.drawRegion(this.images[this.sourceImageIndex[this.cellTileIndex[cellIndices[i]][j]]], this.sourceX[this.cellTileIndex[cellIndices[i]][j]], this.sourceY[this.cellTileIndex[cellIndices[i]][j]], this.sourceWidth[this.cellTileIndex[cellIndices[i]][j]], this.sourceHeight[this.cellTileIndex[cellIndices[i]][j]], this.transform[this.cellTileIndex[cellIndices[i]][j]], destX, destY, 20);
                            }
                        }
                    }
                }
            }

            // Undoes the translate above; without it the caller's later drawing would be shifted
            // by the map origin.
            g.translate(-(x - this.originX), -(y - this.originY));
        }

    }

    /**
     * Data comes from the packed-resource loader or from a plain read, depending on DeviceInfo.
     * The result is false when the file is missing or parse rejects it.
     */
    public final boolean loadFile(String fileName) {
        byte[] data = null;

		if (DeviceInfo.packedResources) {
			data = ImageLoader.loadBytes(fileName, DeviceInfo.loadMode);
		} else {
            data = TextUtil.readBytes(fileName, true);
        }

        // Keeps the directory part and forces a leading slash: "maps/town.bin" gives "/maps/", and
        // a bare "town.bin" gives "/".
        this.basePath = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        if (!this.basePath.startsWith("/")) {
			this.basePath = "/" + this.basePath;
		}
        
        if (data != null) {
            return this.parse(data);
        } else {
            System.out.println(new StringBuffer(String.valueOf(fileName)).append("文件找不到").toString());
            return false;
        }
    }

    /**
     * Values are cast to short, so inputs outside the short range wrap around.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.originX = (short)x;
        this.originY = (short)y;
        this.viewWidth = (short)width;
        this.viewHeight = (short)height;
    }
}
