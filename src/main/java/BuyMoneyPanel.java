/*
 * Builds and draws a purchase panel whose rewards come from a text rule file, and turns rule
 * tables into display lines or granted rewards. The constructor parses every numbered rule table.
 * It then fills a TextPanel with the money per purchase, any bonus, the reward lines for the
 * current streak step and the message cost. paint draws one of three screens chosen by mode: the
 * menu (1), a failure message (2) or a sending notice (3). describeRewards and grantRewards read
 * the same row format, {kind, id, count}, so a table shown to the player can be granted from the
 * same data.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BuyMoneyPanel {

   /**
    * Selects the screen paint draws: 1 menu, 2 failure text, 3 sending notice; any other value
    * draws nothing.
    */
   public byte mode;
   /**
    * One reward table per streak step, indexed by streak; each row is {kind, id, count}.
    */
   short[][][] buyRules;
   byte count = 10;
   /**
    * Zero-based streak; the panel shows step streak + 1 and uses its rule table buyRules[streak].
    */
   byte streak;
   byte index;
   String hint;
   TextPanel menu;
   short selection;
   int moneyReward = 8888;
   int bonusReward = 0;
   boolean flag;


   public BuyMoneyPanel(int type, int limit) {
      String text = TextUtil.readFile("/bin/buymoney.txt");
      // The file gives the table count under the key counts, and the tables sit between
      // "buyMoney:" and "end"; only that block is searched below.
      count = TextUtil.readByte(text, "counts");
      text = TextUtil.extractBlock(text, "buyMoney:", "end");
      buyRules = new short[count][][];

      for(int i = 0; i < count; ++i) {
         // Table i is keyed by its one-based number, so buyRules[0] is read from the text after
         // "1{" up to "}".
         buyRules[i] = TextUtil.getShortTable(text, new StringBuffer().append(i + 1).append("{").toString(), "}", "");
      }

      if(menu != null) {
         menu.clear();
      } else {
         menu = new TextPanel();
      }

      menu.borderColor = 16102736;
      menu.trackColor = 14449168;
      menu.thumbColor = 15699236;
      // paint draws hint as a title above the menu, showing the one-based step number.
      hint = new StringBuffer().append("< 连续购买 ").append(streak + 1).append(" 次 >").toString();
      menu.addText(new StringBuffer().append("每次可获得金钱 ").append(moneyReward).toString(), ShopMenu.panelWidth - 45, null, 0xFF);
      if(bonusReward > 0) {
         menu.addText(new StringBuffer().append("另外每次额外奖励银两").append(bonusReward).toString(), ShopMenu.panelWidth - 45, null, 0xFF0000);
      }

      menu.addText(new StringBuffer().append("连续购买 ").append(streak + 1).append(" 次成功再次获得以下奖励：").toString(), ShopMenu.panelWidth - 45, null, 0xFF0000);
      String[] rewardLines;
      // Null when the table has no rows that produce text, so no reward lines are added.
      if((rewardLines = describeRewards(buyRules[streak])) != null) {
         menu.addTextArray(rewardLines, ShopMenu.panelWidth - 45, null, 0xFF0000);
      }

      // Integer division: with footer "1" each step needs 2 messages, so step 2 (streak 1) shows
      // 4; with "2" it needs 1 per step.
      menu.addText(new StringBuffer().append("需发送").append((streak + 1) * (2 / TextUtil.parseInt(GameStrings.footer))).append("条短信，").append(GameStrings.footer).append("元/条（不含通讯费）").toString(), ShopMenu.panelWidth - 45, null, 0);
      selection = 0;
      // Mode 1 makes the first paint draw the menu screen.
      mode = 1;
   }

   public final void paint(Graphics graphics) {
      if (mode == 1) {
         // Layout is reset on every paint from the shop panel size; the last argument is how many
         // text lines fit, e.g. height 285 leaves 200 pixels, which at lineHeight 20 gives 10
         // lines.
         menu.setLayout(18, 42, ShopMenu.panelWidth - 40, ShopMenu.panelHeight - 85, (ShopMenu.panelHeight - 85) / TextUtil.lineHeight);
         menu.draw(graphics, menu, selection, false, false);
         // Anchor 17 is HCENTER|TOP, so the hint is centred 15 pixels below the top.
         TextUtil.drawOutlined(graphics, hint, ShopMenu.panelWidth / 2, 15, 15913507, 11348265, 17);
         return;
      } else if (mode == 2) {
         // The failure text is wrapped to the panel width less 36 pixels and drawn one line per
         // lineHeight from y = 32; anchor 20 is LEFT|TOP.
         String[] errorMessage = TextUtil.wrap(ShopMenu.failMessage, ShopMenu.panelWidth - 36);
         graphics.setColor(0);
         graphics.drawString("失败提示", ShopMenu.panelWidth / 2, 7, 17);
         graphics.setColor(0xFF0000);
         for (int i = 0; i < errorMessage.length; ++i) {
            graphics.drawString(errorMessage[i], 18, 32 + TextUtil.lineHeight * i, 20);
         }
         return;
      } else if (mode == 3) {
         graphics.setColor(0xFF);
         graphics.drawString("发送等待", ShopMenu.panelWidth / 2, 7, 17);
         graphics.setColor(0);
         // Anchor 33 is HCENTER|BOTTOM, so the notice's bottom edge sits at half the panel height.
         graphics.drawString("发送中，请稍等", ShopMenu.panelWidth / 2, ShopMenu.panelHeight / 2, 33);
         return;
      }
   }

   public static String[] describeRewards(short[][] rewardConfig) {
      if (rewardConfig == null) {
         return null;
      } else {
         // Name tables are loaded before any row is turned into text.
         GameData2.loadItemNames();
         String[] result = null;
         Vector itemList = new Vector();

         for (int i = 0; i < rewardConfig.length; ++i) {
            // Null rows and unknown kinds are skipped and add no line.
            if (rewardConfig[i] != null) {
               // Kind 1 shows the money amount in row[1]; kinds 2 and 4 look up names at id - 1,
               // kind 3 at id / 10, e.g. row {3, 25, 4} reads materialNames[2] and shows count 4.
               if (rewardConfig[i][0] == 1) {
                  itemList.addElement(new StringBuffer().append("金钱：").append(rewardConfig[i][1]).toString());
               } else if (rewardConfig[i][0] == 2) {
                  itemList.addElement(new StringBuffer().append(GameData2.itemNames[rewardConfig[i][1] - 1]).append(rewardConfig[i][2]).append("个").toString());
               } else if (rewardConfig[i][0] == 3) {
                  itemList.addElement(new StringBuffer().append(GameData2.materialNames[rewardConfig[i][1] / 10]).append(rewardConfig[i][2]).append("个").toString());
               } else if (rewardConfig[i][0] == 4) {
                  itemList.addElement(new StringBuffer().append(Equip.names[rewardConfig[i][1] - 1]).append(rewardConfig[i][2]).append("件").toString());
               }
            }
         }

         // With no lines the method returns null rather than an empty array, and the constructor
         // tests for that null.
         if (itemList.size() > 0) {
            result = new String[itemList.size()];
            itemList.copyInto(result);
         }

         return result;
      }
   }

   public static void grantRewards(short[][] rewardConfig) {
      if (rewardConfig == null) {
         return;
      }
      for (int i = 0; i < rewardConfig.length; ++i) {
         if (rewardConfig[i] != null) {
            if (rewardConfig[i][0] == 1) {
               // Money is added straight from row[1]; kinds 2 and 3 pass id and count unchanged to
               // GameData2, without the id shifting used in describeRewards.
               GameData2.money += rewardConfig[i][1];
            } else if (rewardConfig[i][0] == 2) {
               GameData2.addItem(rewardConfig[i][1], rewardConfig[i][2]);
            } else if (rewardConfig[i][0] == 3) {
               GameData2.addMaterial(rewardConfig[i][1], rewardConfig[i][2]);
            } else if (rewardConfig[i][0] == 4) {
               // Equipment rows ignore the count column; -1 is passed as the second argument
               // instead.
               GameData2.addEquipment(rewardConfig[i][1], -1);
            }
         }
      }
   }
}
