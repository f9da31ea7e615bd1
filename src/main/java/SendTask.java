/**
 * Sends an in-game purchase by SMS and, once the send reports success, applies what was bought.
 * sendMessage builds the message body from GameStrings settings, stores it with an action text,
 * and hands one or several copies to SmsSender.start2 together with this task. When confirmation
 * is switched off, it applies the purchase at once instead. onSendFailure receives the result
 * code: 0 runs runPendingAction, and 1 and 2 show a failure text. runPendingAction reads the
 * static actionCode to pick the reward, changes shared state in ShopMenu, GameData2 and the
 * current scene, then adds to the spend total and saves the purchase record.
 */
public final class SendTask {
    private String action; 
    private String messageBody;
    /**
     * Selects the branch of runPendingAction; being static, it is read when the result arrives and
     * is shared by every instance.
     */
    public static int actionCode;
		
	/**
	 * 调用{@link SmsSender#start2}发送短信
	 */
	public final void sendMessage(int smsType) {
		// smsType is 1-based, so type 1 reads ShopMenu.channelCodes[0] when composing the billing
		// body.
		String smsBody = null;
		// Only billing mode 1 composes the body from prefix, sender, center and area codes plus an
		// optional appendix. Any other mode uses the first configured text line, and the body
		// stays null if there are no lines.
		if (GameStrings.billingMode != 1) {
			if (GameStrings.textLines != null)
				smsBody = GameStrings.textLines[0];
		} else {
			// 按扣费点序号拼接短信内容
			smsBody = GameStrings.prefix + "D"
					+ GameStrings.senderNumber + GameStrings.centerCode
					+ DeviceInfo.dataAreaCode + "S"
					+ ShopMenu.channelCodes[smsType - 1]
					+ "00";
			if (GameStrings.appendixText != null)
				smsBody = smsBody + GameStrings.appendixText;
		}
		// Both fields are kept on the task so the arrays built below repeat the same body and
		// action.
		messageBody = smsBody;
		action = GameStrings.sendRewards;

		// With confirmation ignored, no SMS is handed to SmsSender and the purchase is applied
		// immediately.
		if (GameStrings.ignoreConfirm) {
			runPendingAction();
			return;
		}

		// Several sends queue the body and action sendCount times, each with amount 100; the
		// arrays start null and grow through TextUtil.append. A single send passes one-element
		// arrays with amount 200.
		if (GameStrings.sendCount > 1) {
			String[] messages = null;
			String[] actions = null;
			short[] amounts = null;
			for (int i = 0; i < GameStrings.sendCount; i++) {
				messages = TextUtil.append(messages, messageBody);
				actions = TextUtil.append(actions, action);
				amounts = TextUtil.append(amounts, 100);
			}
			SmsSender.start2(messages, actions, amounts, this);
		} else
			SmsSender.start2(new String[] { messageBody },
					new String[] { action },
					new short[] { 200 }, this);
	}

	private static void runPendingAction() {
		// Code 3 handles one step of the consecutive money purchase and does nothing when that
		// panel is absent.
		if (3 == actionCode) {
			if (Game.instance.scene.skillPanel.consecutivePanel != null) {
				BuyMoneyPanel b = Game.instance.scene.skillPanel.consecutivePanel;
				b.flag = true;
				// Holds for any nonzero defaultIndex, e.g. -1 or 3, but not 0; it then adds 2 to
				// totalSpent on top of the 2 added at the end of this method.
				if ((ShopMenu.defaultIndex < 0)
						|| ((0 < ShopMenu.defaultIndex) && (ShopMenu.defaultIndex > 0))) {
					ShopMenu.totalSpent += 2;
					GameData2.saveRecord(GameData2.purchaseRecord);
				}
				// Money for this step is base plus bonus, e.g. 500 + 100 adds 600.
				int moneyBonus = b.moneyReward + b.bonusReward;
				GameData2.money += moneyBonus;
				// Clearing the existing panel keeps only this step's lines.
				if (b.menu != null) {
					b.menu.clear();
				} else {
					b.menu = new TextPanel();
				}
				// index counts completed sends; while it stays below streak + 1 more sends are
				// needed, otherwise the streak bonus is granted.
				b.index += 1;
				b.menu.addText("已获得银两 " + moneyBonus, ShopMenu.panelWidth - 45, null, 255);
				if (b.index < b.streak + 1) {
					String[] nextRewards = BuyMoneyPanel
							.describeRewards(b.buyRules[b.streak]);
					if (nextRewards != null) {
						b.menu.addText("已成功发送 " + b.index + "次",
								ShopMenu.panelWidth - 45, null, 255);
						b.menu.addText("还需发送 " + (b.streak + 1 - b.index)
								+ "次将获得以下奖励：", ShopMenu.panelWidth
								- 45, null, 16711680);
						b.menu.addTextArray(nextRewards, ShopMenu.panelWidth
								- 45, null, 16711680);
					}
					// Remaining messages equal (streak + 1 - index) * (2 / footer price) in
					// integer arithmetic, e.g. streak 2, index 1 and footer "1" give 2 * 2 = 4,
					// while footer "2" gives 2 * 1 = 2.
					b.menu.addText("是否继续购买？需发送"
							+ (b.streak + 1 - b.index)
							* (2 / TextUtil.parseInt(GameStrings.footer))
							+ "条短信，" + GameStrings.footer
							+ "元/条（不含通讯费）", ShopMenu.panelWidth - 45,
							"#", 0);
				} else {
					String[] nextRewards = BuyMoneyPanel
							.describeRewards(b.buyRules[b.streak]);
					if (nextRewards != null) {
						// Rewards from buyRules[streak] are granted only when they describe to a
						// non-null list.
						BuyMoneyPanel
								.grantRewards(b.buyRules[b.streak]);
						b.menu
								.addText("另外获得以下奖励：", ShopMenu.panelWidth
										- 45, null, 16711680);
						b.menu.addTextArray(nextRewards, ShopMenu.panelWidth
								- 45, null, 16711680);
						b.menu.addText("只需发送 1 条将获得以下奖励：",
								ShopMenu.panelWidth - 45, null, 255);
						b.menu.addText("银两 " + moneyBonus,
								ShopMenu.panelWidth - 45, null, 255);
						b.menu.addTextArray(nextRewards,
								ShopMenu.panelWidth - 45, null,
								255);
					}
					b.menu.addText("是否继续购买？" + GameStrings.footer
							+ "元/条（不含通讯费）", ShopMenu.panelWidth
							- 45, "#", 0);
				}
				// flag stays true from the start of this branch until after both saves, then the
				// panel switches to mode 1.
				b.selection = 0;
				GameData2.saveGame((byte) 0);
				GameData2.saveProgress((byte) 0);
				b.flag = false;
				b.mode = 1;
			}
		} else if (25 == actionCode) {
			ShopMenu.sankiSwitch = true;
			ShopMenu.close();
			// sceneType becomes 4 only while the pet panel exists.
			if (Game.instance.scene.petPanel != null) Game.instance.scene.sceneType = 4;
			Game.instance.scene.showMessage("购买成功！",
					(short) 10);
		} else if (24 == actionCode) {
			GameData2.addItem(251, 15);
			ShopMenu.state = 4;
		} else if (23 == actionCode) {
			for (int i = 0; i < 3; i++) {
				GameData2.gatherSkills[i][0] = 10;
				GameData2.gatherSkills[i][1] = 100;
				GameData2.gatherSkills[i][2] = 100;
			}
			ShopMenu.close();
		} else if (22 == actionCode) {
			// Codes 22, 21 and 20 set the first value of fixed gear rows and prompt to save, only
			// while the pet panel is open; otherwise only the final spend record changes.
			if (Game.instance.scene.petPanel != null) {
				GameData2.gearData[9][0] = 10;
				GameData2.gearData[10][0] = 6;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.petPanel.promptText = null;
				Game.instance.scene.petPanel.promptText = "购买成功，是否立即存档？";
				Game.instance.scene.petPanel.promptState = 4;
			}
		} else if (21 == actionCode) {
			if (Game.instance.scene.petPanel != null) {
				GameData2.gearData[6][0] = 6;
				GameData2.gearData[7][0] = 6;
				GameData2.gearData[8][0] = 6;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.petPanel.promptText = null;
				Game.instance.scene.petPanel.promptText = "购买成功，是否立即存档？";
				Game.instance.scene.petPanel.promptState = 4;
			}
		} else if (20 == actionCode) {
			if (Game.instance.scene.petPanel != null) {
				for (int i = 0; i < 6; i++)
					GameData2.gearData[i][0] = 10;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.petPanel.promptText = null;
				Game.instance.scene.petPanel.promptText = "购买成功，是否立即存档？";
				Game.instance.scene.petPanel.promptState = 4;
			}
		} else if (19 == actionCode) {
			// Both paths grant six pet slots; they differ only in how the shop is left.
			if (Game.instance.scene.petPanel != null) {
				GameData2.petSlots = 6;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.showMessage("购买成功！",
						(short) 10);
				CraftScreen.locked = false;
				CraftScreen.selectedIndex = 0;
				CraftScreen.scrollOffset2 = 0;
			} else {
				GameData2.petSlots = 6;
				ShopMenu.state  = 4;
			}
		} else if (18 == actionCode) {
			if (Game.instance.scene.petPanel != null) {
				ShopMenu.featureFlagK = true;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.showMessage("购买成功！",
						(short) 10);
			}
		} else if (17 == actionCode) {
			if (Game.instance.scene.petPanel != null) {
				GameData2.refineCount = 30;
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.showMessage("购买成功！",
						(short) 10);
				CraftScreen.cursorIndex = 0;
			}
		} else if (16 == actionCode) {
			// Codes 16 to 13 set an ownership flag and move the shop to state 4.
			ShopMenu.code16Owned = true;
			ShopMenu.state = 4;
		} else if (15 == actionCode) {
			ShopMenu.code15Owned = true;
			ShopMenu.state = 4;
		} else if (14 == actionCode) {
			ShopMenu.code14Owned = true;
			ShopMenu.state = 4;
		} else if (13 == actionCode) {
			ShopMenu.code13Owned = true;
			ShopMenu.state = 4;
		} else if (11 == actionCode) {
			// Five uses are added only with a skill panel, but state 4 is set either way.
			if (Game.instance.scene.skillPanel != null) {
				ShopMenu.remainingUses += 5;
			}
			ShopMenu.state = 4;
		} else if (1 == actionCode) {
			// Each purchase doubles the multiplier, e.g. 2 becomes 4.
			if (Game.instance.scene.skillPanel != null)
				ShopMenu.expMultiplier *= 2;
			ShopMenu.state = 4;
		} else if (7 == actionCode) {
			if (Game.instance.scene.skillPanel != null)
				ShopMenu.code7Owned = true;
			ShopMenu.state = 4;
		} else if (3 == actionCode) {
			if (Game.instance.scene.skillPanel != null) {
				GameData2.money += 8888;
				ShopMenu.state = 6;
				GameData2.saveGame((byte) 0);
				GameData2.saveProgress((byte) 0);
			}
		} else if (10 == actionCode) {
			// Code 10 reads the role block of the hero at the skill panel's slot from upgrade.bin,
			// then its status block for growth values.
			String gdat = TextUtil.readFile("/bin/upgrade.bin");
			String tdat = TextUtil.extractBlock(gdat, "role"
					+ ShopMenu.heroes[Game.instance.scene.skillPanel.slot].id + ":", "role"
					+ ShopMenu.heroes[Game.instance.scene.skillPanel.slot].id + "End");
			String headRatio = TextUtil.extractBlock(tdat, "status:", "statusEnd");

			for (int n = 0; n < ShopMenu.heroes.length; n++) {
				// Each hero gains three levels. Only heroes[0] also adds the file's hp, mp,
				// attack, def and speed values, 3 to stats[15] (5 with code14Owned) and 2 to
				// stats[10], capped at 100.
				for (int ii = 0; ii < 3; ii++) {
					if (n == 0) {
						ShopMenu.heroes[n].stats[0] += 1;

						ShopMenu.heroes[n].stats[15] += 3;
						if (ShopMenu.code14Owned == true)
							ShopMenu.heroes[n].stats[15] += 2;

						// The old threshold in stats[2] is copied to stats[25] and stats[1] before
						// the new one is computed.
						ShopMenu.heroes[n].stats[25] = ShopMenu.heroes[n].stats[2];
						ShopMenu.heroes[n].stats[1] = ShopMenu.heroes[n].stats[25];

						int hdat = ShopMenu.heroes[n].stats[0] + 1;

						// Up to level value 80 the threshold is 3 * (h^4 + 5) / 20 with integer
						// division, e.g. h = 10 gives 30015 / 20 = 1500. Above 80 it is h^3, and
						// stats[1] and stats[25] are zeroed.
						if (hdat <= 80) {
							ShopMenu.heroes[n].stats[2] = 3 * (hdat * hdat * hdat
									* hdat + 5) / 20;
						} else {
							ShopMenu.heroes[n].stats[1] = 0;
							ShopMenu.heroes[n].stats[25] = 0;

							ShopMenu.heroes[n].stats[2] = hdat * hdat * hdat;
						}

						ShopMenu.heroes[n].stats[4] += TextUtil.readInt(headRatio, "hp");

						ShopMenu.heroes[n].stats[6] += TextUtil.readInt(headRatio, "mp");

						ShopMenu.heroes[n].stats[7] += TextUtil.readInt(headRatio, "attack");

						ShopMenu.heroes[n].stats[8] += TextUtil.readInt(headRatio, "def");

						ShopMenu.heroes[n].stats[9] += TextUtil.readInt(headRatio, "speed");
						ShopMenu.heroes[n].stats[10] += 2;

						if (ShopMenu.heroes[n].stats[10] > 100)
							ShopMenu.heroes[n].stats[10] = 100;

						GameData2.applyStats(ShopMenu.heroes[n]);

						// After applyStats, stats[3] is refilled from stats[16]; other heroes also
						// refill stats[5] from stats[17].
						ShopMenu.heroes[n].stats[3] = ShopMenu.heroes[n].stats[16];
					} else {
						ShopMenu.heroes[n].stats[0] += 1;

						ShopMenu.heroes[n].stats[25] = ShopMenu.heroes[n].stats[2];
						ShopMenu.heroes[n].stats[1] = ShopMenu.heroes[n].stats[25];

						int hdat = ShopMenu.heroes[n].stats[0] + 1;

						if (hdat <= 80) {
							ShopMenu.heroes[n].stats[2] = 3 * (hdat * hdat * hdat
									* hdat + 5) / 20;
						} else {
							ShopMenu.heroes[n].stats[1] = 0;
							ShopMenu.heroes[n].stats[25] = 0;

							ShopMenu.heroes[n].stats[2] = hdat * hdat * hdat;
						}

						GameData2.applyStats(ShopMenu.heroes[n]);

						ShopMenu.heroes[n].stats[3] = ShopMenu.heroes[n].stats[16];
						ShopMenu.heroes[n].stats[5] = ShopMenu.heroes[n].stats[17];
					}
				}
			}

			ShopMenu.state = 4;
		} else if (2 == actionCode) {
			ShopMenu.code2Owned = true;
			if (Game.instance.scene.battleScene != null)
				Game.instance.scene.battleScene.refresh();
			ShopMenu.state = 4;
		} else if (4 == actionCode) {
			// The flag is set only with a skill panel present, while state 4 is always set.
			if ((Game.instance.scene.skillPanel != null) && (!ShopMenu.code4Owned))
				ShopMenu.code4Owned = true;
			ShopMenu.state = 4;
		} else if (5 == actionCode) {
			if (Game.instance.scene.skillPanel != null)
				ShopMenu.featureGate = true;
			ShopMenu.state = 4;
		} else if (6 == actionCode) {
			ShopMenu.featureFlagD = true;
			ShopMenu.close();
			// Code 6 closes the shop and resets the scene instead of setting a shop state.
			Game.instance.scene.resetState();
		} else if (12 == actionCode) {
			if (Game.instance.scene.battleScene != null) {
				// Zeroes counters[1] for every battle slot, then refreshes the battle.
				for (int i = 0; i < Game.instance.scene.battleScene.slots.length; i++) {
					Game.instance.scene.battleScene.slots[i].counters[1] = 0;
				}
				Game.instance.scene.battleScene.refresh();
			}
			ShopMenu.state = 4;
		} else if (8 == actionCode) {
			if (Game.instance.scene.battleScene != null) {
				// Every non-null party member gets stats[3] and shownHp from stats[16] and
				// stats[5] from stats[17], becomes visible and has its combat state reinitialised;
				// then the turn resets and the phase becomes 1.
				for (int i = 0; i < Game.instance.scene.battleScene.party.length; i++) {
					if (Game.instance.scene.battleScene.party[i] != null) {
						Game.instance.scene.battleScene.party[i].stats[3] = Game.instance.scene.battleScene.party[i].stats[16];
						Game.instance.scene.battleScene.party[i].shownHp = Game.instance.scene.battleScene.party[i].stats[16];
						Game.instance.scene.battleScene.party[i].stats[5] = Game.instance.scene.battleScene.party[i].stats[17];
						Game.instance.scene.battleScene.party[i].anim.shown = true;

						BattleScene.initCombatState(Game.instance.scene.battleScene.party[i]);
					}
				}
				Game.instance.scene.battleScene.resetTurn();
				Game.instance.scene.battleScene.phase = 1;
			}
			ShopMenu.state = 4;
		} else if (9 == actionCode) {
			// Code 9 grants the configured gift item, money and equipment together.
			GameData2.addItem(ShopMenu.giftItem, 1);
			GameData2.money += ShopMenu.giftMoney;
			GameData2.addEquipment(ShopMenu.giftEquip, -1);
			ShopMenu.state = 4;
		}
		// Every code, including unmatched ones and the code 3 panel path, adds 2 to totalSpent and
		// saves the purchase record.
		ShopMenu.totalSpent += 2;
		GameData2.saveRecord(GameData2.purchaseRecord);
	}

	public final void onSendFailure(int errCode) {
		// Code 0 is treated as success and applies the purchase. Codes 1 and 2 report failure,
		// either as a scene message after closing the shop while the pet panel is open, or as
		// failMessage with shop state 5. Any other code does nothing.
		if (errCode == 0) {
			SendTask.runPendingAction();
		} else if (errCode == 1) {
			if (Game.instance.scene.petPanel != null) {
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene.showMessage(
								"发送失败,请检查:手机是否欠费停机！",
								(short) 10);
			} else {
				ShopMenu.failMessage = "发送失败,请检查:手机是否欠费停机";
				ShopMenu.state = 5;
			}
		} else if (errCode == 2) {
			if (Game.instance.scene.petPanel != null) {
				ShopMenu.close();
				Game.instance.scene.sceneType = 4;
				Game.instance.scene
						.showMessage(
								"发送失败,请检查:短信发送权限是否被禁用！",
								(short) 10);
			} else {
				ShopMenu.failMessage = "发送失败,请检查:短信发送权限是否被禁用";
				ShopMenu.state = 5;
			}
		}
	}
}
