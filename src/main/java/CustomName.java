import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The "自定义名称" screen (sceneType 5): names the hero, GameData2.roleNames[0], which dialogs
 * put in place of "&". OK keeps the name shown, back restores the stored one and any
 * other key opens the phone's text editor.
 */
public final class CustomName implements CommandListener {
  private String name;
  private TextBox editor;
  private Command okCommand;

  public CustomName() {
    this.name = GameData2.roleNames != null ? GameData2.roleNames[0] : "";
  }

  /** Shows the panel the script command just stored in scene.shopPanel. */
  static void apply() {
    Game.instance.scene.sceneType = 5;
  }

  public final void paint(Graphics g) {
    int w = DeviceInfo.screenSize[0];
    int h = DeviceInfo.screenSize[1];
    int lh = TextUtil.lineHeight;
    int top = h / 2 - lh * 2;
    GameUtils.drawDialogPanel(g, 10, top, w - 20, lh * 4);
    g.setColor(0);
    g.drawString("请输入主角名字：", w / 2, top + 6, Graphics.HCENTER | Graphics.TOP);
    g.setColor(0xFFFFFF);
    g.fillRect(20, top + 6 + lh, w - 40, lh);
    g.setColor(0);
    g.drawRect(20, top + 6 + lh, w - 40, lh);
    g.drawString(this.name, w / 2, top + 7 + lh, Graphics.HCENTER | Graphics.TOP);
    g.setColor(0xFF0000);
    g.drawString("确定键完成，其他键修改", w / 2, top + 8 + lh * 2, Graphics.HCENTER | Graphics.TOP);
  }

  public final void handleKey(int key) {
    if (key == Keys.confirm || key == Canvas.FIRE) {
      if (this.name == null || this.name.trim().length() == 0) {
        return;
      }
      if (GameData2.roleNames != null) {
        GameData2.roleNames[0] = this.name;
      }
      if (GameData2.roles != null && GameData2.roles[0] != null) {
        GameData2.roles[0].name = this.name;
      }
      Game.instance.scene.shopPanel = null;
      Game.instance.scene.sceneType = 1;
      Game.instance.scene.scriptRunner.advance(0);
      return;
    }
    if (key == Keys.back) {
      this.name = GameData2.roleNames != null ? GameData2.roleNames[0] : "";
      return;
    }
    if (this.editor == null) {
      this.editor = new TextBox("主角名字", this.name, 8, TextField.ANY);
      this.okCommand = new Command("确定", Command.OK, 1);
      this.editor.addCommand(this.okCommand);
      this.editor.setCommandListener(this);
    }
    this.editor.setString(this.name);
    Display.getDisplay(Main.self).setCurrent(this.editor);
  }

  /** The editor's OK: keep the typed text and return to the game canvas. */
  public final void commandAction(Command c, Displayable d) {
    if (c == this.okCommand) {
      this.name = this.editor.getString();
      Display.getDisplay(Main.self).setCurrent(Game.instance);
    }
  }

  /** Touch: area kind 1 acts as OK and kind 2 as back. */
  public final void onPointer(int x, int y) {
    DataBlock area;
    if (Game.instance.scene.sceneType == 5 && (area = HintOverlay.hitTest(x, y)) != null) {
      if (area.kind == 2) {
        handleKey(Keys.back);
        return;
      }
      if (area.kind == 1) {
        handleKey(Keys.confirm);
      }
    }
  }
}
