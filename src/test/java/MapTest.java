import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprites (.av), tile maps and the hero's walking against the map's collision rectangles.
 * Test data: /av/t_sprite.av (bounds -6,-20,20,24; anim 0 with 2 frames and a tag-1 and a tag-2
 * box, anim 1 with 1 frame and no boxes), /av/t_v2.av (the same as version 2), /map/t_map.map
 * (100 x 80, byte-sized collision fields: type 1 at -4,10,200,20 and type 2 at 50,40,20,20).
 */
public class MapTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    /** An .av loads as actors load it and gives its animations, frames, bounds and tag-1 boxes. */
    @Test
    public void spriteDefinitionLoads() {
        AnimatedSprite a = new AnimatedSprite();
        assertTrue(a.load("/av/t_sprite.av"));
        assertEquals(2, a.sprite.getAnimCount());
        assertEquals(2, a.getFrameCount(0));
        assertEquals(1, a.getFrameCount(1));
        assertArrayEquals(new short[] {-6, -20, 20, 24}, a.getBounds());
        a.setPosition(100, 50);
        a.setFrame(1);
        assertArrayEquals(new short[] {94, 36, 16, 16}, a.getFrameRect(0));
        // the body box (tag 1) only, at the position: what actors and scene objects collide with
        assertArrayEquals(new short[] {92, 44, 16, 6}, a.getAttackBoxes(0, 1));
        assertArrayEquals(new short[] {92, 44, 16, 6}, a.sprite.getCollision(100, 50, 1));
        assertNull(a.getAttackBoxes(1, 1));
        // a missing file or another version loads nothing
        assertFalse(a.load("/av/none.av"));
        assertFalse(new AnimationDef().loadDefinition("/av/t_v2.av"));
    }

    /** Byte-sized collision fields (signed x/y, unsigned w/h) and only type 1 blocking. */
    @Test
    public void tileMapCollisionRules() {
        TileMap map = new TileMap();
        assertTrue(map.loadFile("/map/t_map.map"));
        assertEquals(100, map.getMapWidth());
        assertEquals(80, map.getMapHeight());
        // inside -4..196 only when x is signed and the width unsigned
        assertTrue(map.intersectsCollision(new short[] {190, 15, 4, 4}, 1));
        assertFalse(map.intersectsCollision(new short[] {55, 45, 4, 4}, 1));
    }

    /** The hero walks in the open and stops at the edge of a wall of the scene-1 map. */
    @Test
    public void heroStopsAtWall() throws Exception {
        Main.self.newGame();
        Emu.untilPlaying();
        GameScene scene = Game.instance.scene;
        assertEquals(2, scene.mode);
        // the entry dialog opens after a few frames; fire closes it page by page
        Emu.frames(30);
        for (int i = 0; i < 30 && scene.scriptRunner.running; i++) {
            Emu.key(Game.instance.getKeyCode(Canvas.FIRE));
            Emu.frames(10);
        }
        assertTrue(scene.canMove);
        GameActor hero = GameData2.roles[0];
        assertEquals(120, hero.x);
        assertEquals(288, hero.y);

        // left is open: 18 steps of 3 bring him under the left wall 0,160,80,16
        hold(Canvas.LEFT, 18);
        assertEquals(66, hero.x);
        assertEquals(288, hero.y);

        // up: his body box (y - 8 .. y) stops at the wall's lower edge 176; y 186 is the last
        // step of 3 from 288 that keeps it clear, and holding on does not take him further
        hold(Canvas.UP, 60);
        assertEquals(186, hero.y);
        assertEquals(66, hero.x);
    }

    private static void hold(int action, int frames) {
        int raw = Game.instance.getKeyCode(action);
        Game.instance.keyPressed(raw);
        Emu.frames(frames);
        Game.instance.keyReleased(raw);
    }
}
