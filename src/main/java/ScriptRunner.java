/*
 * Loads map events and their scripts, and runs one script at a time, row by row, from the frame
 * loop. loadEvents fills events from the event file, the map exit strings and the scene-change
 * table. checkTrigger matches the player's rectangle against those events, and startScript arms a
 * run. updateScript then walks the rows, executeCommand interprets each row's first token, and
 * advance moves scriptPointer. Rows that wait, such as dialogs, battles, shops and scene changes,
 * leave scriptPointer in place until advance is called again. Condition rows record a pass or
 * fail, which advance folds into conditionMet; '{' and '}' rows push and pop that result per brace
 * depth, so blocks under a failed test are skipped.
 */
import java.util.Vector;

public final class ScriptRunner {
	
    // 当前所在区域的事件
    private PageData activeEvent;  
    PageData pendingEvent;  
    // 本次检测到的事件
    private PageData matchedEvent;  
    // 瞬移后的标记
    private boolean pendingMove;   
    // 当前执行的脚本行
    private short scriptPointer;  
    // 连续执行剩余的步数
    private short waitFrames;
    // 上一次执行的脚本行
    private short lastPointer = -1;   
    // 战斗结果: 0 失败, 1 逃跑, 2 胜利
    byte branchMode;
    // 是否运行脚本
    public boolean running;      
    // 随机数指令的结果
    public static int randomResult;    
    // 连胜的次数,脚本修改 
    public int winStreak;    
    // 脚本数据
    PageData currentScript;     
    // 必败战斗标记
	public boolean mustWin;   
    public boolean hasPending;      
    // 是否处于 /* */ 注释中
    private boolean inComment;    
    // 括号深度
    private short braceDepth;   
    /**
     * Flat array read in pairs, where trimLabels parses the first entry of each pair as a brace
     * depth. Every '}' row cuts it back, and it is null when empty.
     */
    private String[] branchLabels;
    // 各括号深度的条件结果
    private short[] branchFlags;   
    // 最近一次条件判断的结果
    private boolean conditionMet;  
    // 是否有脚本在执行
    public boolean busy;
    // 连续执行的计数
    private short waitTotal;
    // 本条指令的条件状态: 0 未判断, 1 成立, 2 不成立
    private byte conditionState;     
    // 场景事件列表
    public PageData[] events;
    
    // 移除当前括号深度及更深层的分支标签
    private void trimLabels() {
        // Drops the label pair recorded for the current braceDepth and every pair after it. The
        // loop walks the pairs from the end and keeps the lowest index whose depth text equals
        // braceDepth, and the array is then cut to that length. Example: pairs for depths 1, 2 and
        // 3 with braceDepth 2 give index 2, so only the depth-1 pair is kept. A match at index 0
        // sets the array to null, and no match leaves it unchanged.
        if (branchLabels == null) return;
        short insertPos = -1;
        for (int i = branchLabels.length - 1; i > 0; i -= 2) {
            if (TextUtil.parseInt(branchLabels[i - 1]) == braceDepth) {
                insertPos = (short)(i - 1);
            }
        }
        if (insertPos > 0) {
            String[] updated = new String[insertPos];
            System.arraycopy(branchLabels, 0, updated, 0, updated.length);
            branchLabels = updated;
        } else if (insertPos == 0) {
            branchLabels = null;
        }
    }
    
    // 记录当前括号深度的条件结果
    private void pushFlag(boolean condition) {
        // Keeps branchFlags as flat (depth, flag) pairs with at most one pair per depth. The first
        // call creates a two-slot array, a depth already present is overwritten, and otherwise the
        // array grows by two at the end. Flag 1 means the test before the '{' held. Example: pairs
        // [1,1] followed by a '{' at depth 2 after a failed test give [1,1,2,0].
        if (branchFlags == null) {
            branchFlags = new short[2];
            branchFlags[0] = braceDepth;
            branchFlags[1] = condition ? (short)1 : (short)0;
            return;
        }
        // 查找当前深度的记录
        for (int i = 0; i < branchFlags.length; i += 2) {
            if (branchFlags[i] == braceDepth) {
                branchFlags[i + 1] = condition ? (short)1 : (short)0;
                return;
            }
        }
        short[] updated = new short[branchFlags.length + 2];
        System.arraycopy(branchFlags, 0, updated, 0, branchFlags.length);
        branchFlags = updated;
        branchFlags[branchFlags.length - 2] = braceDepth;
        branchFlags[branchFlags.length - 1] = condition ? (short)1 : (short)0;
    }
    
    /**
     * Mirror of trimLabels for branchFlags. It is called on '}' before braceDepth is lowered, so
     * the current depth is still the one being closed. The lowest pair index with that depth is
     * kept, and the array is cut there: [1,1,2,0] at depth 2 becomes [1,1]. A match at index 0
     * sets the array to null, so isRunnable then sees no blocks at all.
     */
    private void popFlag() {
        if (branchFlags == null) return;
        short removeIndex = -1;
        for (int i = branchFlags.length - 1; i > 0; i -= 2) {
            if (branchFlags[i - 1] == braceDepth) {
                removeIndex = (short)(i - 1);
            }
        }
        if (removeIndex > 0) {
            short[] updated = new short[removeIndex];
            System.arraycopy(branchFlags, 0, updated, 0, updated.length);
            branchFlags = updated;
        } else if (removeIndex == 0) {
            branchFlags = null;
        }
    }
    
    /**
     * A row runs only if no recorded pair with a depth at or below braceDepth has flag 0, so one
     * failed outer block silences everything nested inside it. Example: [1,0,2,1] at depth 2
     * returns false because of the depth-1 pair, even though depth 2 itself passed. With no flags
     * recorded, every row runs.
     */
    private boolean isRunnable() {
        for (int i = 0; branchFlags != null && i < branchFlags.length - 1; i += 2) {
            if (branchFlags[i] <= braceDepth && branchFlags[i + 1] == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Rebuilds events from three sources in this order: the event blocks of the file at path, one
     * 24-by-24 event per map exit string, and the teleport areas of the current scene in the
     * scene-change table. The array stays null when nothing was collected, and checkTrigger
     * tolerates that. maxPhase filters the file events through their optional phase lists.
     */
    public final void loadEvents(String path, int maxPhase) {
		// 读取事件文件
        this.events = null;
        String text = TextUtil.readFile(path);
		// 事件对象
		Vector events = new Vector();
        // eventAmount bounds the block search. Blocks are named event1 to eventN, and a missing
        // block is skipped without stopping the loop. When the file text is null, all blocks are
        // skipped, but the exit and teleport events are still added.
        short size = TextUtil.getShortValue(text, "eventAmount");
        for (int i = 0; text != null && i < size; i++) {
            // 获得数据块
            String fields;
            if ((fields = TextUtil.extractBlock(text, ("event" + (i + 1) + ":"), ("event" + (i + 1) + "End"))) == null) {
                continue;
            }
			// 创建事件
			PageData curEvent = null;
			// 事件ID
            short levelId = TextUtil.getShortValue(fields, "id");
            // 事件名称
            String eventTitle = TextUtil.getStringValue(fields, "name");
            // 事件区域
            short[] area = TextUtil.readShortArray(fields, "area");
            // 是否自动触发
            boolean isEnable = TextUtil.getBoolValue(fields, "auto");
            // 是否可重复触发
            boolean isLocked = TextUtil.getBoolValue(fields, "loop");
            // 事件脚本
            String[][] rewards = TextUtil.getStringTable(fields, "script:", "scriptEnd", null);

            // 添加到事件列表如果当前阶段在阶段列表中
            int[] phaseList;
            // An event is kept when it has no phase list or its list contains maxPhase, and only
            // if it has an area to test against. 'auto' becomes enabled, which both triggering and
            // runEvent require. 'loop' becomes locked, which stops updateScript from removing the
            // event after its script ends.
            if (((phaseList = TextUtil.getIntArray(fields, "phase")) == null || TextUtil.containsInt(phaseList, maxPhase)) && area != null) {
                curEvent = new PageData();
                // 设置相关属性
				curEvent.level = levelId;
                curEvent.title = eventTitle;
                curEvent.levels = area;
                curEvent.enabled = isEnable;
                curEvent.locked = isLocked;
				curEvent.rewards = rewards;
                events.addElement(curEvent);
            }
        }
        // 添加地图传出点事件
        if (GameData2.exitStrings != null) {
            PageData mEvent = null;
            for (int i = 0; i < GameData2.exitStrings.length; i++) {
    			// 获取出口坐标
                short[] positions = TextUtil.parseShortArray(GameData2.exitStrings[i], ",");
                // 构建事件
                mEvent = new PageData();
                // 设置相关属性
                mEvent.title = "换场景" + (i + 1);
                // Each exit string holds a centre point, so the area is a 24-square box around it:
                // an exit at 100,200 becomes x 88, y 188, width 24, height 24. Its one-row script
                // is a 换场景 command with the exit name as the target and 1 as the entry direction.
                // locked keeps it reusable.
                mEvent.levels = new short[] { (short) (positions[0] - 12), (short) (positions[1] - 12), 24, 24 };
                mEvent.enabled = true;
                mEvent.locked = true;
                mEvent.rewards = new String[][] { { "换场景", GameData2.exitNames[i], "1" } };
                events.addElement(mEvent);
            }
        }
        // 载入场景文件
        if (GameData2.sceneData == null) {
            // The scene-change table is read once and cached in GameData2.sceneData for all later
            // loads.
            GameData2.sceneData = TextUtil.readFile("/bin/sceneChange.bin");
        }
        // 获取传送点
        short[][] levels;
        // Area rows for the current scene sit between S<sceneId>A: and S<sceneId>AEnd, for example
        // S3A: for scene 3. Each row is used directly as an event rectangle in checkTrigger's x,
        // y, width, height order.
        if ((levels = TextUtil.getShortTable(GameData2.sceneData, ("S" + GameData2.sceneId + "A:"), ("S" + GameData2.sceneId + "AEnd"), "=")) != null) {
            // 获取传送点连接
            short[][] connectGrid = TextUtil.getShortTable(GameData2.sceneData, "Connect:", "ConnectEnd", "=");
            PageData plat = null;
            // 连接表中当前场景的起始索引
            int connectIndex = -1;
            for (int i = 0; i < levels.length; i++) {
    			// The first Connect row whose column 0 equals sceneId is located once. The i-th
    			// area then uses row connectIndex + i, so the table must list a scene's
    			// connections contiguously and in the same order as its areas. Columns 2 and 3
    			// become the target scene and entry direction of the 换场景 command.
    			if (connectIndex < 0) {
                    for (int j = 0; j < connectGrid.length; j++) {
                        if (connectGrid[j][0] == GameData2.sceneId) {
                            connectIndex = j;
                            break;
                        }
                    }
                }
    			// 构建事件
                plat = new PageData();
                // 设置事件属性
                plat.title = "换场景" + (i + 1);
                plat.levels = levels[i];
                plat.enabled = true;
                plat.locked = true;
                plat.rewards = new String[][] { { "换场景", String.valueOf(connectGrid[connectIndex + i][2]), String.valueOf(connectGrid[connectIndex + i][3]) } };
                events.addElement(plat);
            }

        }
        
        // copyInto keeps insertion order, so file events come before exit and teleport events and
        // win ties in checkTrigger's first-match search.
        if (events.size() > 0) {
            this.events = new PageData[events.size()];
            events.copyInto(this.events);
        }
    }
    
    // 检查场景的指定坐标中,是否有特殊事件发生
    public final void checkTrigger(short[] levels) {
        // Called with the player's rectangle to start the first overlapping event. No search
        // happens while a script is busy, outside sceneType 1, while the intro sprites run, or
        // before the leader exists. An event fires only when the player enters it: activeEvent
        // remembers the event that already ran, so standing still inside it does not restart it.
        if (this.busy) {
            return;
        }
        
        // 判断主角是否初始化完成
        if (Game.instance.scene.sceneType == 1 && !Game.instance.scene.introSprites.isRunning() && GameData2.roles[0] != null) {
            // 搜索指定座标中可执行的事件
            PageData mEvent = null;
            if (!this.busy && levels != null) {
                // The first event in list order that overlaps, is enabled and has not been removed
                // by its id in GameData2 is chosen. Any later overlapping events are ignored in
                // this frame.
                for (int i = 0; this.events != null && i < this.events.length; i++) {
                    // 判断指示的区域是否与事件所在区域重合
                    if (TextUtil.rectsIntersect(this.events[i].levels[0], this.events[i].levels[1], this.events[i].levels[2], this.events[i].levels[3], levels[0], levels[1], levels[2], levels[3]
                    ) && this.events[i].enabled && !GameData2.isEventRemoved(this.events[i].level)) {
                        mEvent = this.events[i];
                        break;
                    }
                }
            }
            this.matchedEvent = mEvent;

            if (this.matchedEvent != null) {
                // 瞬移后直接记录为当前事件
                if (this.pendingMove) {
                    this.activeEvent = this.matchedEvent;
                    this.pendingMove = false;
                }
                
                // Entering an event from outside runs it at once. Because activeEvent keeps that
                // event afterwards, the next frames match the same object and fall through without
                // rerunning it. This lasts until the player leaves, where a null match resets
                // activeEvent, or moves into a different event.
                if (this.activeEvent == null) {
                	// 没有存储运行事件则执行当前事件
                    this.activeEvent = this.matchedEvent;
                    // 自动触发的事件直接执行脚本
                    if (this.activeEvent.enabled) {
                        if (DeviceInfo.debug) {
                            System.out.println("执行事件:" + this.activeEvent.title);
                        }
                        this.runEvent(this.activeEvent);
                        return;
                    }
                    
                } else if (this.activeEvent != this.matchedEvent) {
                	// 进入了另一个事件区域
                    this.activeEvent = null;
                    this.activeEvent = this.matchedEvent;
                    if (this.activeEvent.enabled) {
                        if (DeviceInfo.debug) {
                            System.out.println("执行事件:" + this.activeEvent.title);
                        }
                        this.runEvent(this.activeEvent);
                    }
                }
                
            } else {
            	// 如果不在运行事件触发位置
                this.activeEvent = null;
                if (this.pendingMove) {
                    this.pendingMove = false;
                }
            }
        }
    }
    
    /**
     * Second guard in front of startScript: nothing starts while a script is busy or for an event
     * that is not enabled.
     */
    private void runEvent(PageData event) {
        if (this.busy) {
            return;
        }

        if (event.enabled) {
            startScript(event);
        }
    }
    
    /**
     * Arms a run rather than executing anything. It sets busy and running, and rewinds
     * scriptPointer to 0 and lastPointer to -1 so that row 0 counts as new. It also clears the
     * battle result, the last menu choice, the condition state and both continuous-run counters.
     * Player movement stays locked until finishScript. The call is ignored while another script is
     * busy or while a battle scene exists.
     */
    public final void startScript(PageData event) {
        if (this.busy || Game.instance.scene.battleScene != null) {
            return;
        }
        
        this.busy = true;
        this.currentScript = event;
        this.scriptPointer = 0;
        this.lastPointer = -1;
        Game.instance.scene.selectedChoice = null;
        this.branchMode = -1;
        
        for (int i = 0; i < GameData2.roles.length; i++) {
            GameData2.roles[i].setFrameOffset(0);
        }
        // conditionMet starts true, so a '{' that comes before any test opens a block that runs.
        this.conditionMet = true;
        this.conditionState = 0;
        this.waitFrames = 0;
        this.waitTotal = 0;
        this.running = true;
        
        Game.instance.scene.canMove = false;
    }
    
    /**
     * Ends the run and gives movement back. It does not remove the event itself, so a 结束脚本 row
     * leaves its event in place, while running off the last row in updateScript may remove it.
     */
    private void finishScript() {
        this.running = false;
        this.currentScript = null;
        this.busy = false;
        if (Game.instance.scene != null)
            Game.instance.scene.canMove = true;
    }
    
    /**
     * Runs from the frame loop. A row executes only when it is the current row and has not been
     * entered before (scriptPointer > lastPointer), so a row that does not call advance is entered
     * once and then waits. When a command does advance, the loop reaches the next index within the
     * same call, so a chain of rows that all advance completes in a single frame.
     */
    public final void updateScript() {
        if (!this.running)
            return;  
        for (int i = 0; this.currentScript != null && this.currentScript.rewards != null && i < this.currentScript.rewards.length; i++) {
            if (i == this.scriptPointer && this.scriptPointer > this.lastPointer) {
                 this.lastPointer = this.scriptPointer;
                // Each newly entered row, including skipped and comment rows, counts down
                // waitFrames, the budget that lets advance(1) rows pass without pausing.
                if (this.waitFrames > 0)
                    this.waitFrames--;
                if (!this.inComment) {
                    if (!this.currentScript.rewards[i][0].startsWith("/*")) {
                        this.executeCommand(this.currentScript.rewards[i], 0);
                        continue;
                    }
                    this.inComment = true;
                } else if (this.currentScript.rewards[i][0].startsWith("*/")) {
                    this.inComment = false;
                }
                this.scriptPointer++;
            }
        }
        // Past the last row, the script ends. An event that is not locked and has a positive id is
        // removed through GameData2.removeEvent, so one-shot events do not trigger again. Exit and
        // teleport events are locked, so they stay.
        if (this.currentScript != null && this.currentScript.rewards != null && this.scriptPointer > this.currentScript.rewards.length - 1) {
            if (this.currentScript != null && !this.currentScript.locked && this.currentScript.level > 0) {
                GameData2.removeEvent(this.currentScript.level);
            }
            this.finishScript();
        }
    }
    
    /**
     * Interprets one row: commands[idx] is the command word and the following tokens are its
     * arguments, read with the TextUtil parsers. Commands that finish at once call advance(0),
     * while waiting commands call advance(1) or nothing and rely on a later advance. Condition
     * commands set conditionState to 1 or 2. On success, the rest of the row from a fixed offset
     * runs recursively as another command, so several tests on one row act as an AND.
     */
    private void executeCommand(String[] commands, int idx) {
        // Braces are handled before the runnable check, so depth bookkeeping stays balanced inside
        // skipped blocks. On '}', the entries for the closing depth are dropped first and then the
        // depth is lowered, never below 0.
        if (commands[idx].equals("}")) {
            popFlag();
            trimLabels();
            if (this.braceDepth > 0)
                this.braceDepth--;
            advance(0);
            return;
        }
        // '{' opens a block guarded by the previous row's result. The new depth is recorded with
        // conditionMet, so a failed test before it makes isRunnable skip every row until the
        // matching '}'.
        if (commands[idx].equals("{")) {
            this.braceDepth++;
            pushFlag(this.conditionMet);
            advance(0);
            return;
        }
        // Inside a suppressed block, each row is stepped over without effect. advance(0) leaves
        // conditionMet untouched here because conditionState is still 0.
        if (!isRunnable()) {
            advance(0);
            return;
        }
        if (DeviceInfo.debug)
            System.out.println("执行事件:" + commands[idx]);
        // advance(1) pauses on the dialog unless waitFrames is still positive from a 连续执行 row.
        if (commands[idx].equals("对话")) {
            Game.instance.scene.showDialog(commands, idx + 1);
            advance(1);

        } else if (commands[idx].equals("角本战斗")) {
            Game.instance.scene.useFixedTeam = true; 
            Game.instance.scene.startEncounterFromScript(commands, idx + 1);
            
        } else if (commands[idx].equals("战斗")) {
            Game.instance.scene.startEncounterFromScript(commands, idx + 1);
            
        } else if (commands[idx].equals("死亡战斗")) { 
            // A 死亡战斗 row zeroes winStreak before it starts the arena battle whose id is given.
            this.winStreak = 0;
            Game.instance.scene.startArenaBattle(TextUtil.parseInt(commands[idx + 1]));
        } else if (commands[idx].equals("清除BOSS") || commands[idx].equals("清除敌人")) {
            Game.instance.scene.addToTeam(TextUtil.parseInt(commands[idx + 1]));
        } else if (commands[idx].equals("复活角色")) {
            Game.instance.scene.addHpItem(TextUtil.parseInt(commands[idx + 1]));
        } else if (commands[idx].equals("增加阶段")) {
            GameData2.phase++;
            advance(0);
        } else if (commands[idx].equals("更新阶段")) {
            GameData2.phase = TextUtil.parseByte(commands[idx + 1]);
            advance(0);
        } else if (commands[idx].equals("去除事件")) {
            GameData2.removeEvent(TextUtil.parseInt(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("恢复事件")) {
            GameData2.restoreEvent(TextUtil.parseInt(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("获取材料")) {
            GameData2.addMaterial(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]));
            advance(0);
        } else if (commands[idx].equals("获取道具")) {
            // Items are always added one at a time, while 获取材料 above takes its count from idx+2.
            GameData2.addItem(TextUtil.parseInt(commands[idx + 1]), 1);
            advance(0);
        } else if (commands[idx].equals("获取装备")) {
            GameData2.addEquipment(TextUtil.parseInt(commands[idx + 1]), -1);
            advance(0);
        } else if (commands[idx].equals("获取技能")) {
            // There are two forms. With two arguments, the skill goes to every type-1 map actor
            // whose id matches the first argument. With one argument, it goes to the party leader.
            // With none, nothing is learned, but the row still advances.
            if (idx + 2 <= commands.length - 1) {
                int roleType = TextUtil.parseInt(commands[idx + 1]);
                int value = TextUtil.parseInt(commands[idx + 2]);
                for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                    if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == roleType) {
                        GameData2.learnSkill((GameActor) Game.instance.scene.mapLayer.actors[i], value);
                    }
                }
            } else if (idx + 1 <= commands.length - 1) {
                GameData2.learnSkill(GameData2.roles[0], TextUtil.parseInt(commands[idx + 1]));
            }
            advance(0);
        } else if (commands[idx].equals("提示信息")) {
            // A notice shows a one-line dialog and switches to sceneType 3 without advancing, so
            // the script waits on it.
            Game.instance.scene.dialogLines = new String[] { commands[idx + 1] };
            Game.instance.scene.dialogIndex = 0;
            Game.instance.scene.sceneType = 3;
        } else if (commands[idx].equals("短信购买")) {
            // Only purchase code 130 opens the purchase menu; any other code just advances.
            if (TextUtil.parseInt(commands[idx + 1]) == 130) {
                ShopMenu.open("/bin/smsmenu.bin");
                ShopMenu.state = 2;
                ShopMenu.confirmText = ShopMenu.confirmNotes[5];
                ShopMenu.pendingCode = 6;
                ShopMenu.externalPurchase = true;
            }
            advance(0);
        } else if (commands[idx].equals("失败处理")) {
            GameData2.handleDefeat();
            advance(0);
        } else if (commands[idx].equals("换场景2") || commands[idx].equals("换场景")) {
            // Changing scene does not advance, and movement is re-enabled first. Token idx+1 is
            // the target stage and idx+2 the entry direction, the same layout that loadEvents
            // writes for exit and teleport events.
            Game.instance.scene.canMove = true;
            // 设置角色进入方向
            GameScene.entryDirection = (short) TextUtil.parseByte(commands[idx + 2]);
            Game.instance.scene.changeStage(TextUtil.parseShort(commands[idx + 1]));
        } else if (commands[idx].equals("瞬移")) {
            short newPosX = TextUtil.parseShort(commands[idx + 1]);
            short newPosY = TextUtil.parseShort(commands[idx + 2]);
            this.pendingMove = true;
            // Every party member gets the new x. The leader gets the new y, and each follower
            // stands one step behind the member before it. Example: y 100 with step 16 places
            // three members at 100, 84 and 68. pendingMove tells checkTrigger not to run an event
            // at the landing spot.
            for (int i = 0; GameData2.roles != null && i < GameData2.roles.length; i++) {
                GameData2.roles[i].x = newPosX;
                if (i == 0) {
                    GameData2.roles[i].y = newPosY;
                } else {
                    GameData2.roles[i].y = (short) (GameData2.roles[i - 1].y - GameData2.roles[0].step);
                }
                GameData2.roles[i].setDirection(0);
                GameData2.roles[0].buildPath();
            }
            advance(0);
        } else if (commands[idx].equals("转向")) {
            GameData2.roles[0].setDirection(TextUtil.parseInt(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("NPC转向")) {
            byte roleType = TextUtil.parseByte(commands[idx + 1]);
            byte dir = TextUtil.parseByte(commands[idx + 2]);
            for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == roleType) {
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).setDirection(dir);
                }
            }
            advance(0);
        } else if (commands[idx].equals("绘画章节")) {
            Game.instance.scene.openStory(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]), TextUtil.parseInt(commands[idx + 3]),
                    TextUtil.parseInt(commands[idx + 4]), TextUtil.parseInt(commands[idx + 5]));
            advance(1);
        } else if (commands[idx].equals("特写动画")) {
            Game.instance.scene.playEffect(String.valueOf(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]), TextUtil.parseInt(commands[idx + 3]),
                    TextUtil.parseInt(commands[idx + 4]));
            advance(1);
        } else if (commands[idx].equals("切换焦点")) {
            Game.instance.scene.startAutoMove(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]));
            advance(1);
        } else if (commands[idx].equals("还原焦点")) {
            DeviceInfo.cameraLocked = false;
            advance(0);
        } else if (commands[idx].equals("走动")) {
            // 主角的角色编号
            int idleAnim = GameData2.heroId;
            // Moves the actor found by heroId. Action codes below 4 take one more argument, and
            // higher codes take two more. The third argument to moveActor is 1 in scene 1 and 3
            // elsewhere. If no hero actor exists, nothing moves, but the row still pauses through
            // advance(1).
            int actionCode = TextUtil.parseInt(commands[idx + 1]);
            // 设置角色走动
            GameActor roleSpirit;
            if ((roleSpirit = Game.instance.scene.findRoleSprite(idleAnim)) != null) {
                if (actionCode < 4) {
                    if (GameData2.sceneId == 1) {
                        GameScene.moveActor(roleSpirit, actionCode, 1, TextUtil.parseInt(commands[idx + 2]), 0, 0);
                    } else {
                        GameScene.moveActor(roleSpirit, actionCode, 3, TextUtil.parseInt(commands[idx + 2]), 0, 0);
                    }
                } else if (GameData2.sceneId == 1) {
                    GameScene.moveActor(roleSpirit, actionCode, 1, TextUtil.parseInt(commands[idx + 2]), TextUtil.parseInt(commands[idx + 3]), TextUtil.parseInt(commands[idx + 4]));
                } else {
                    GameScene.moveActor(roleSpirit, actionCode, 3, TextUtil.parseInt(commands[idx + 2]), TextUtil.parseInt(commands[idx + 3]), TextUtil.parseInt(commands[idx + 4]));
                }
            }
            advance(1);
        } else if (commands[idx].equals("人物走动")) {
            // Works like 走动, but for any actor id from idx+1, and always passes 3. When the actor
            // is missing, advance(2) is used instead of advance(1). With no continuous count
            // pending, that steps on at once, so a missing actor does not leave the script stuck.
            int idleAnim = TextUtil.parseInt(commands[idx + 1]);
            int actionCode = TextUtil.parseInt(commands[idx + 2]);
            // 设置角色走动
            GameActor roleSpirit;
            if ((roleSpirit = Game.instance.scene.findRoleSprite(idleAnim)) != null) {
                if (actionCode < 4) {
                    GameScene.moveActor(roleSpirit, actionCode, 3, TextUtil.parseInt(commands[idx + 3]), 0, 0);
                } else {
                    GameScene.moveActor(roleSpirit, actionCode, 3, TextUtil.parseInt(commands[idx + 3]), TextUtil.parseInt(commands[idx + 4]), TextUtil.parseInt(commands[idx + 5]));
                }
            } else {
                advance(2);
                return;
            }
            advance(1);
        } else if (commands[idx].equals("战斗胜利") || commands[idx].equals("胜利动作")) {
            // The row passes only when branchMode holds the matching outcome; the -1 set by
            // startScript matches none of the three. On a match, the rest of the row from idx+1
            // runs as a command. Otherwise the row records a failure for a following '{'.
            if (this.branchMode == 2) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("战斗失败") || commands[idx].equals("失败动作")) {
            if (this.branchMode == 0) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("战斗逃跑") || commands[idx].equals("逃跑动作")) {
            if (this.branchMode == 1) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("对话中选择")) {
            // The choice box is created once and then reused. Every token after the command
            // becomes an option, sceneType 2 switches to choice input, and the row does not
            // advance, so the script waits. A later 选择了 row compares selectedChoice, which
            // startScript clears to null, with its argument.
            if (Game.instance.scene.textScroll == null) {
                Game.instance.scene.textScroll = new ScrollText();
                Game.instance.scene.textScroll.updateLayout();
            }
			// 初始化选项
            Game.instance.scene.textScroll.options = new String[commands.length - (idx + 1)];
            for (int i = idx + 1; i < commands.length; i++) {
                Game.instance.scene.textScroll.options[i - (idx + 1)] = commands[i];
            }
			// 对话模式为选择对话
            Game.instance.scene.textScroll.mode = ScrollText.MODE_CHOICE;
			// 设置场景模式为选择模式
            Game.instance.scene.sceneType = 2;
            Game.instance.scene.textScroll.active = true;
        } else if (commands[idx].equals("选择了")) {
            // Passes only when the stored choice equals the text at idx+1; a null choice always
            // fails. The conditional command starts at idx+2.
            if (Game.instance.scene.selectedChoice != null && Game.instance.scene.selectedChoice.equals(commands[idx + 1])) {
                // 初次进入成功条件,
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("加入任务")) {
            GameData2.addTask(TextUtil.parseShort(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("移除任务")) {
            GameData2.removeTask(TextUtil.parseShort(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("修改任务阶段")) {
            // The quest is found by its position in questIds, and that same index is used in
            // quests and questProgress. The new step is written only when it is not above the
            // quest's stepCount. An unknown quest or a step that is too large still advances
            // without any change.
            int taskCode = TextUtil.parseInt(commands[idx + 1]);
            int stageNum = -1;
            for (int i = 0; GameData2.questIds != null && i < GameData2.questIds.length; i++) {
                if (GameData2.questIds[i] == taskCode) {
                    stageNum = i;
                    break;
                }
            }
            if (stageNum >= 0 && GameData2.quests[stageNum] != null && TextUtil.parseInt(commands[idx + 2]) <= GameData2.quests[stageNum].stepCount) {
                GameData2.quests[stageNum].step = TextUtil.parseByte(commands[idx + 2]);
                GameData2.questProgress[stageNum] = TextUtil.parseShort(commands[idx + 2]);
            }
            advance(0);
        } else if (commands[idx].equals("任务阶段")) {
            // Compares a quest's step with the value at idx+3, using 等于 for equality or 小于 for
            // less than. The conditional command starts at idx+4. A quest that is not in questIds
            // counts as a failure.
            int taskCode = TextUtil.parseInt(commands[idx + 1]);
            String condition = commands[idx + 2];
            int threshold = TextUtil.parseInt(commands[idx + 3]);
            int taskIndex = -1;
            for (int i = 0; GameData2.questIds != null && i < GameData2.questIds.length; i++) {
                if (GameData2.questIds[i] == taskCode) {
                    taskIndex = i;
                    break;
                }
            }
            if (taskIndex >= 0) {
                if (condition.equals("等于")) {
                    if (GameData2.quests[taskIndex].step == threshold) {
                        if (this.conditionState == 0) {
                            this.conditionState = 1;
                        }
                        if (idx + 4 < commands.length) {
                            executeCommand(commands, idx + 4);
                        } else {
                            advance(0);
                        }

                    } else {
                        this.conditionState = 2;
                        advance(0);
                    }
                } else if (condition.equals("小于")) {
                    if (GameData2.quests[taskIndex].step < threshold) {
                        if (this.conditionState == 0) {
                            this.conditionState = 1;
                        }
                        if (idx + 4 < commands.length) {
                            executeCommand(commands, idx + 4);
                        } else {
                            advance(0);
                        }
                    } else {
                        this.conditionState = 2;
                        advance(0);
                    }
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("获取经验")) {
            // Experience is added to the leader's stat 1, and the same amount is shown in the
            // scene's popup starting at y 10.
            GameData2.roles[0].stats[1] += TextUtil.parseShort(commands[idx + 1]);
            Game.instance.scene.expShown = true;
            Game.instance.scene.expDisplayY = 10;
            Game.instance.scene.expAmount = TextUtil.parseShort(commands[idx + 1]);
            advance(0);
        } else if (commands[idx].equals("已发生事件")) {
            int eventCode = TextUtil.parseInt(commands[idx + 1]);
            if (TextUtil.containsInt(GameData2.eventsDone, eventCode)) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("未发生事件")) {
            int eventCode = TextUtil.parseInt(commands[idx + 1]);
            if (!TextUtil.containsInt(GameData2.eventsDone, eventCode)) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("有标志")) {
            if (ShopMenu.featureFlagD) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("无标志")) {
            if (!ShopMenu.featureFlagD) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("人物洗点")) {
            // The member number is 1-based. Stats 11 to 14 are emptied into stat 15, and the
            // derived values are then recomputed. Example: 3, 4, 5 and 6 with 2 already in stat 15
            // leave 20 there and zeros in stats 11 to 14.
            int charIndex = TextUtil.parseInt(commands[idx + 1]) - 1;
            GameData2.roles[charIndex].stats[15] += GameData2.roles[charIndex].stats[11];
            GameData2.roles[charIndex].stats[11] = 0;
            GameData2.roles[charIndex].stats[15] += GameData2.roles[charIndex].stats[12];
            GameData2.roles[charIndex].stats[12] = 0;
            GameData2.roles[charIndex].stats[15] += GameData2.roles[charIndex].stats[13];
            GameData2.roles[charIndex].stats[13] = 0;
            GameData2.roles[charIndex].stats[15] += GameData2.roles[charIndex].stats[14];
            GameData2.roles[charIndex].stats[14] = 0;
            GameData2.applyStats(GameData2.roles[charIndex]);
            advance(0);
        } else if (commands[idx].equals("连胜次数")) {
            // Tests winStreak against idx+2 with 大于等于 (at least), 小于 (less than) or 等于 (equal).
            // The conditional command starts at idx+3.
            String compare = commands[idx + 1];
            int expected = TextUtil.parseInt(commands[idx + 2]);
            if (compare.equals("大于等于")) {
                if (this.winStreak >= expected) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
                return;
            } else if (compare.equals("小于")) {
                if (this.winStreak < expected) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
                return;
            } else if (compare.equals("等于")) {
                if (this.winStreak == expected) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            }
            return;
        } else if (commands[idx].equals("清空回合")) {
            this.winStreak = 0;
            advance(0);
        } else if (commands[idx].equals("宠物数量")) {
            // Compares the number of owned pets with GameData2.petSlots rather than with a script
            // value, and a null pet array counts as zero. The conditional command still starts at
            // idx+3, so the token at idx+2 is not read.
            int petCount;
            String compare = commands[idx + 1];
            if (GameData2.pets != null) {
                petCount = GameData2.pets.length;
            } else {
                petCount = 0;
            }
            if (compare.equals("大于等于")) {
                if (petCount >= GameData2.petSlots) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            } else if (compare.equals("小于")) {
                if (petCount < GameData2.petSlots) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
                return;
            }
            return;
        } else if (commands[idx].equals("随机结果")) {
            // Tests randomResult, the value stored by the last 随机数 row. Because the field is
            // static, every runner shares it.
            String compare = commands[idx + 1];
            int threshold = TextUtil.parseInt(commands[idx + 2]);
            if (compare.equals("大于")) {
                if (randomResult > threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            } else if (compare.equals("小于")) {
                if (randomResult < threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            } else if (compare.equals("等于")) {
                if (randomResult == threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            }
            return;
        } else if (commands[idx].equals("随机数")) {
            // 在给定范围内取随机数
            randomResult = GameUtils.randomInt(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]));
            // advance(5) moves on at once unless a 连续执行 count is running. In that case it lowers
            // the count, and the pointer only moves when the count reaches 0.
            advance(5);
        } else if (commands[idx].equals("有道具")) {
            if (GameData2.itemCount(TextUtil.parseInt(commands[idx + 1])) > 0) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("无道具")) {
            if (GameData2.itemCount(TextUtil.parseInt(commands[idx + 1])) <= 0) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("有技能")) {
            // Passes when the member at index playerId in roles has learned the skill id at idx+2.
            // The conditional command starts at idx+3.
            boolean isFlying = false;
            int playerId = TextUtil.parseInt(commands[idx + 1]);
            int slotIndex = TextUtil.parseInt(commands[idx + 2]);
            if (TextUtil.containsShort(GameData2.roles[playerId].learnedSkills, slotIndex)) {
                isFlying = true;
            }
            if (isFlying) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 3 < commands.length) {
                    executeCommand(commands, idx + 3);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("无技能")) {
            // Inverted test: the row fails when GameScene.leaderHas reports the id at idx+1 and
            // passes otherwise, with the conditional command at idx+2.
            if (GameScene.leaderHas(TextUtil.parseInt(commands[idx + 1]))) {
                this.conditionState = 2;
                advance(0);
            } else {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            }
        } else if (commands[idx].equals("扣除道具")) {
            GameData2.deductItem(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]));
            advance(0);
        } else if (commands[idx].equals("扣除材料")) {
            GameData2.deductMaterial(TextUtil.parseInt(commands[idx + 1]), TextUtil.parseInt(commands[idx + 2]));
            advance(0);
        } else if (commands[idx].equals("扣除装备")) {
            GameData2.deductEquip(TextUtil.parseInt(commands[idx + 1]));
            advance(0);
        } else if (commands[idx].equals("结束任务") || commands[idx].equals("结束脚本")) {
            // Ends the run immediately, so later rows are not executed. Because updateScript's
            // removal step needs currentScript, the event is not removed.
            this.finishScript();
            return;
        } else if (commands[idx].equals("二周目")) {
            // Compares GameData2.cycle against idx+2 with 大于 (greater), 小于 (less) or 等于 (equal).
            // The conditional command starts at idx+3.
            String compare = commands[idx + 1];
            int threshold = TextUtil.parseInt(commands[idx + 2]);
            if (compare.equals("大于")) {
                if (GameData2.cycle > threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            } else if (compare.equals("小于")) {
                if (GameData2.cycle < threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            } else if (compare.equals("等于")) {
                if (GameData2.cycle == threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                } else {
                    this.conditionState = 2;
                    advance(0);
                }
            }
            return;
        } else if (commands[idx].equals("游戏存档")) {
            // 打包游戏数据
            GameData2.saveGame((byte) 0);
            // Both save calls use slot 0, and the row then steps with advance(5).
            GameData2.saveProgress((byte) 0);
            advance(5);
        } else if (commands[idx].equals("游戏结局")) {
            // The ending row stops the music, stores the ending index and switches the scene to
            // mode 3 before loading the story, and it does not advance. 游戏结局1 instead sets
            // endingActive on cycle 2, or sceneType 9 otherwise, and does advance.
            if (Game.instance.scene.music != null) {
                Game.instance.scene.music.stop();
            }
            Game.instance.scene.endingIndex = TextUtil.parseByte(commands[idx + 1]);
            Game.instance.scene.mode = 3;
            Game.instance.scene.loadStory();
        } else if (commands[idx].equals("游戏结局1")) {
            if (Game.instance.scene.music != null) {
                Game.instance.scene.music.stop();
            }
            Game.instance.scene.endingIndex = TextUtil.parseByte(commands[idx + 1]);
            if (GameData2.cycle == 2) {
                GameData2.endingActive = true;
            } else {
                Game.instance.scene.sceneType = 9;
            }
            Game.instance.scene.loadStory();
            advance(0);
        } else if (commands[idx].equals("隐藏队员")) {
            // Only followers, index 1 and up, are hidden or shown; the leader is never changed.
            for (int i = 0; i < GameData2.roles.length; i++) {
                if (i != 0) {
                    GameData2.roles[i].shown = false;
                }
            }
            advance(0);
        } else if (commands[idx].equals("显示队员")) {
            for (int i = 0; i < GameData2.roles.length; i++) {
                if (i != 0) {
                    GameData2.roles[i].shown = true;
                }
            }
            advance(0);
        } else if (commands[idx].equals("屏幕闪烁")) {
            // The flash also sets battleDelay to 5 and pauses through advance(1).
            Game.instance.scene.flashing = true;
            Game.instance.scene.battleDelay = 5;
            advance(1);
        } else if (commands[idx].equals("场景抖动")) {
            Game.instance.scene.shaking = true;
            advance(0);
        } else if (commands[idx].equals("场景抖动停")) {
            Game.instance.scene.shaking = false;
            advance(0);
        } else if (commands[idx].equals("加入队伍")) {
            GameActor roleSpirit;
            int newRoleId = TextUtil.parseInt(commands[idx + 1]);
            boolean foundRole = false;
            // Looks for the member among type-1 map actors first and adds it to the party. Ids 2
            // to 5 then get their stats recalculated, with stats 3 and 5 refilled from stats 16
            // and 17. When the member is not on the map, it is created, added to the map layer and
            // always gets that same refill.
            for (int i = 0; i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].id == newRoleId && Game.instance.scene.mapLayer.actors[i].type == 1) {
                    foundRole = true;
                    GameData2.joinParty(roleSpirit = (GameActor) Game.instance.scene.mapLayer.actors[i]);
                    GameData2.initMember(roleSpirit);
                    // 清除角色等待数据
                    roleSpirit.clearBlocked();
                    if (roleSpirit.id == 2 || roleSpirit.id == 3 || roleSpirit.id == 4 || roleSpirit.id == 5) {
                        GameData2.applyStats(roleSpirit);
                        roleSpirit.stats[3] = roleSpirit.stats[16];
                        roleSpirit.stats[5] = roleSpirit.stats[17];
                    }
                    break;
                }
            }
            if (!foundRole) {
                GameData2.initMember(roleSpirit = GameData2.createMember(newRoleId));
                // 增加到场景
                Game.instance.scene.mapLayer.add(roleSpirit);
                // 应用新角色属性
                GameData2.applyStats(roleSpirit);
                roleSpirit.stats[3] = roleSpirit.stats[16];
                roleSpirit.stats[5] = roleSpirit.stats[17];
            }
            advance(0);
        } else if (commands[idx].equals("播放指定音乐")) {
            Game.instance.scene.stopMusic();
            GameData2.musicName = String.valueOf(commands[idx + 1]);
            Game.instance.scene.playSceneMusic();
            advance(0);
        } else if (commands[idx].equals("还原音乐")) {
            Game.instance.scene.stopMusic();
            Game.instance.scene.playSceneMusic();
            advance(0);
        } else if (commands[idx].equals("离开队伍")) {
            GameData2.leaveParty(TextUtil.parseInt(commands[idx + 1]));
            // Leaving the party resets the scene state and does not advance.
            Game.instance.scene.resetState();
        } else if (commands[idx].equals("属性加点")) {
            // Point-allocation, pet, hire and shop commands open a panel and return without
            // advancing, so the script stays on this row while the panel is open.
            Game.instance.scene.extraFlag = true;
            RideActions.init();
            return;
        } else if (commands[idx].equals("元素加点")) {
            Game.instance.scene.auxFlag = true;
            RideActions.init();
            return;
        } else if (commands[idx].equals("宠物查看")) {
            Game.instance.scene.openPetMenu("宠物查看");
            return;
        } else if (commands[idx].equals("宠物技能")) {
            Game.instance.scene.openShop("宠物技能", TextUtil.parseInt(commands[idx + 1]));
            return;
        } else if (commands[idx].equals("寄宠物")) {
            Game.instance.scene.openPetMenu("寄宠物");
            return;
        } else if (commands[idx].equals("取宠物")) {
            Game.instance.scene.openPetMenu("取宠物");
            return;
        } else if (commands[idx].equals("雇佣")) {
            Game.instance.scene.openShop("雇佣", TextUtil.parseInt(commands[idx + 1]));
            return;
        } else if (commands[idx].equals("解雇")) {
            Game.instance.scene.openShop("解雇", 11);
            return;
        } else if (commands[idx].equals("买材料")) {
            Game.instance.scene.openShop("买材料", TextUtil.parseInt(commands[idx + 1]));
            return;
        } else if (commands[idx].equals("卖材料")) {
            Game.instance.scene.openShop("卖材料", 0);
            return;
        } else if (commands[idx].equals("买道具")) {
            Game.instance.scene.openShop("买道具", TextUtil.parseInt(commands[idx + 1]));
            return;
        } else if (commands[idx].equals("卖道具")) {
            Game.instance.scene.openShop("卖道具", 0);
            return;
        } else if (commands[idx].equals("买装备")) {
            Game.instance.scene.openShop("买装备", TextUtil.parseInt(commands[idx + 1]));
            return;
        } else if (commands[idx].equals("买特殊装备")) {
            Game.instance.scene.openShop("买特殊装备", TextUtil.parseInt(commands[idx + 1]));
            TextUtil.parseInt(commands[idx + 2]);
            return;
        } else if (commands[idx].equals("卖装备")) {
            Game.instance.scene.openShop("卖装备", 0);
            return;
        } else if (commands[idx].equals("升级武器")) {
            Game.instance.scene.openShop("升级武器", 11);
            return;
        } else if (commands[idx].equals("升级防具")) {
            Game.instance.scene.openShop("升级防具", 11);
            return;
        } else if (commands[idx].equals("升级首饰")) {
            Game.instance.scene.openShop("升级首饰", 11);
            return;
        } else if (commands[idx].equals("镶嵌")) {
            Game.instance.scene.openShop("镶嵌", 11);
            return;
        } else if (commands[idx].equals("拆卸")) {
            Game.instance.scene.openShop("拆卸", 11);
            return;
        } else if (commands[idx].equals("改变属性")) {
            // 增加角色属性值
            int roleType = TextUtil.parseInt(commands[idx + 1]);
            // Adds incAmount to stat attIndex of the first type-1 map actor with the id whose
            // stats array is long enough, then refreshes that actor. An index out of range prints
            // a message, and the search continues with the next matching actor.
            int attIndex = TextUtil.parseInt(commands[idx + 2]);
            int incAmount = TextUtil.parseInt(commands[idx + 3]);
            // 找到指定ID的角色并添加属性
            for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == roleType) {
                    if (attIndex < ((GameActor) Game.instance.scene.mapLayer.actors[i]).stats.length) {
                        ((GameActor) Game.instance.scene.mapLayer.actors[i]).stats[attIndex] += incAmount;
                        GameData2.refreshParty(new GameActor[] { (GameActor) Game.instance.scene.mapLayer.actors[i] });
                        break;
                    }
                    System.out.println("改变属性越界,越界属性index" + attIndex);
                }
            }
            advance(0);
        } else if (commands[idx].equals("移除NPC")) {
            short animIndex = TextUtil.parseShort(commands[idx + 1]);
            for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == animIndex) {
                    Game.instance.scene.mapLayer.remove(Game.instance.scene.mapLayer.actors[i]);
                    i--; // remove closes the gap: the next actor is now at i
                }
            }
            // After every matching actor has been removed, the layer is sorted and refreshed once.
            Game.instance.scene.mapLayer.sort();
            Game.instance.scene.mapLayer.refresh();
            advance(0);
        } else if (commands[idx].equals("改复活点")) {
            GameData2.respawnScene = TextUtil.parseShort(commands[idx + 1]);
            GameData2.respawnEntry = TextUtil.parseByte(commands[idx + 2]);
            advance(0);
        } else if (commands[idx].equals("道具数量")) {
            // Compares the count of item codeCheck with 大于 or 小于 against idx+3, and the
            // conditional command starts at idx+4. A pass returns after the chained command. A
            // failure or an unknown comparison word falls through to the single advance(0) at the
            // end; the unknown word leaves conditionMet unchanged.
            short codeCheck = TextUtil.parseShort(commands[idx + 1]);
            String compare = commands[idx + 2];
            int threshold = TextUtil.parseInt(commands[idx + 3]);
            if (compare.equals("大于")) {
                if (GameData2.itemCount(codeCheck) > threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }

                    if (idx + 4 < commands.length) {
                        executeCommand(commands, idx + 4);
                    } else {
                        advance(0);
                    }
                    return;

                } else {
                    this.conditionState = 2;
                }
            } else if (compare.equals("小于")) {
                if (GameData2.itemCount(codeCheck) < threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }

                    if (idx + 4 < commands.length) {
                        executeCommand(commands, idx + 4);
                    } else {
                        advance(0);
                    }
                    return;
                } else {
                    this.conditionState = 2;
                }
            }
            advance(0);
        } else if (commands[idx].equals("材料数量")) {
            // Same shape as 道具数量, but using materialCount.
            short codeCheck = TextUtil.parseShort(commands[idx + 1]);
            String compare = commands[idx + 2];
            int threshold = TextUtil.parseInt(commands[idx + 3]);
            if (compare.equals("大于")) {
                if (GameData2.materialCount(codeCheck) > threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 4 < commands.length) {
                        executeCommand(commands, idx + 4);
                    } else {
                        advance(0);
                    }
                    return;
                } else {
                    this.conditionState = 2;
                }
            } else if (compare.equals("小于")) {
                if (GameData2.materialCount(codeCheck) < threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 4 < commands.length) {
                        executeCommand(commands, idx + 4);
                    } else {
                        advance(0);
                    }
                    return;
                } else {
                    this.conditionState = 2;
                }
            }
            advance(0);
        } else if (commands[idx].equals("判断属性")) {
            // Checks stat attIndex of the party members whose id matches. The first passing member
            // runs the conditional command at idx+5 and stops the search, and each failing match
            // records a failure. If none passes, a single advance(0) follows, so an id that is not
            // in the party advances with conditionState still 0 and conditionMet unchanged.
            int roleType = TextUtil.parseInt(commands[idx + 1]);
            int attIndex = TextUtil.parseInt(commands[idx + 2]);
            String compare = commands[idx + 3];
            int threshold = TextUtil.parseInt(commands[idx + 4]);
            if (compare.equals("大于")) {
                boolean found = false;
                for (int i = 0; GameData2.roles != null && i < GameData2.roles.length; i++) {
                    if (GameData2.roles[i].id == roleType) {
                        if (GameData2.roles[i].stats[attIndex] > threshold) {
                            if (this.conditionState == 0) {
                                this.conditionState = 1;
                            }
                            if (idx + 5 < commands.length) {
                                executeCommand(commands, idx + 5);
                            } else {
                                advance(0);
                            }
                            found = true;
                            break;
                        }
                        this.conditionState = 2;
                    }
                }
                if (!found)
                    advance(0);
            } else if (compare.equals("小于")) {
                boolean found = false;
                for (int i = 0; GameData2.roles != null && i < GameData2.roles.length; i++) {
                    if (GameData2.roles[i].id == roleType) {
                        if (GameData2.roles[i].stats[attIndex] < threshold) {
                            if (this.conditionState == 0) {
                                this.conditionState = 1;
                            }
                            if (idx + 5 < commands.length) {
                                executeCommand(commands, idx + 5);
                            } else {
                                advance(0);
                            }
                            found = true;
                            break;
                        }
                        this.conditionState = 2;
                    }
                }
                if (!found)
                    advance(0);
            } else {
                advance(0);
            }
            return;
        } else if (commands[idx].equals("播放动作")) {
            int idleAnim = TextUtil.parseInt(commands[idx + 1]);
            int actionCode = TextUtil.parseInt(commands[idx + 2]);
            // The repeat count is optional and defaults to 1. The first matching actor restarts at
            // frame 0 in the given animation with looping set, and the row does not advance.
            int repeatCount = commands.length > idx + 3 ? TextUtil.parseInt(commands[idx + 3]) : 1;
            for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == idleAnim) {
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).anim.setFrame(0);
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).anim.setAnimIndex(actionCode);
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).loopAction = actionCode;
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).loopCount = repeatCount;
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).looping = true;
                    break;
                }
            }
            return;
        } else if (commands[idx].equals("飞行")) {
            // Flying swaps the leader's animation at slot 1, using flyTargetA in scene 1 and
            // hideAnimation elsewhere, and hides the followers.
            if (GameData2.sceneId == 1) {
                GameData2.roles[0].anim.loadAnimationAt(GameData2.flyTargetA, 1);
            } else {
                GameData2.roles[0].anim.loadAnimationAt(GameData2.hideAnimation, 1);
            }
            for (int i = 0; i < GameData2.roles.length; i++) {
                if (i != 0) {
                    GameData2.roles[i].shown = false;
                }
            }
            advance(5);
        } else if (commands[idx].equals("降落")) {
            // Outside scene 1, landing restores the leader's first sprite and moves every follower
            // onto the leader's position before showing them. In scene 1, only the animation
            // changes.
            if (GameData2.sceneId == 1) {
                GameData2.roles[0].anim.loadAnimationAt(GameData2.dropTarget, 1);
            } else {
                // 顺序播放一次动作,降落后将角色显示
                GameData2.roles[0].anim.loadAnimationAt(GameData2.actorSprites[0], 1);
                for (int i = 0; i < GameData2.roles.length; i++) {
                    if (i != 0) {
                        GameData2.roles[i].setPosition(GameData2.roles[0].x, GameData2.roles[0].y);
                        GameData2.roles[i].shown = true;
                    }
                }
            }
            advance(5);
        } else if (commands[idx].equals("高级休息")) {
            // Full rest copies stats 16 and 17 into stats 3 and 5 for every member, and copies pet
            // stats 2 and 19 into 1 and 18. 休息 below copies only stat 16 into 3 and pet stat 2
            // into 1. Both start a 30-tick rest and do not advance.
            for (int i = 0; i < GameData2.roles.length; i++) {
                GameData2.roles[i].stats[3] = GameData2.roles[i].stats[16];
                GameData2.roles[i].stats[5] = GameData2.roles[i].stats[17];
            }
            GameData2.refreshParty(GameData2.roles);
            for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
                GameData2.pets[i].stats[1] = GameData2.pets[i].stats[2];
                GameData2.pets[i].stats[18] = GameData2.pets[i].stats[19];
            }
            GameData2.refreshPets(GameData2.pets);
            Game.instance.scene.restTicks = 30;
            Game.instance.scene.resting = true;
        } else if (commands[idx].equals("休息")) {
            for (int i = 0; i < GameData2.roles.length; i++) {
                GameData2.roles[i].stats[3] = GameData2.roles[i].stats[16];
            }
            GameData2.refreshParty(GameData2.roles);
            for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
                GameData2.pets[i].stats[1] = GameData2.pets[i].stats[2];
            }
            GameData2.refreshPets(GameData2.pets);
            Game.instance.scene.restTicks = 30;
            Game.instance.scene.resting = true;
        } else if (commands[idx].equals("载入人物")) {
            int newRoleId = TextUtil.parseInt(commands[idx + 1]);
            int pX = TextUtil.parseInt(commands[idx + 2]);
            int pY = TextUtil.parseInt(commands[idx + 3]);
            int dir = TextUtil.parseInt(commands[idx + 4]);
            boolean foundRole = false;
            // Adds member newRoleId to the party at x, y, facing dir. An existing type-1 map actor
            // is reused; otherwise one is created, joined and added to the map layer. Unlike 加入队伍,
            // this command does not recalculate stats.
            for (int i = 0; i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].id == newRoleId && Game.instance.scene.mapLayer.actors[i].type == 1) {
                    foundRole = true;
                    GameData2.joinParty((GameActor) Game.instance.scene.mapLayer.actors[i]);
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).x = (short) pX;
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).y = (short) pY;
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).setDirection(dir);
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).clearBlocked();
                    break;
                }
            }
            // 场景中没有该角色时新建
            if (!foundRole) {
                GameActor roleSpirit = GameData2.createMember(newRoleId);
                GameData2.joinParty(roleSpirit);
                roleSpirit.x = (short) pX;
                roleSpirit.y = (short) pY;
                roleSpirit.setDirection(dir);
                roleSpirit.clearBlocked();
                Game.instance.scene.mapLayer.add(roleSpirit);
            }
            advance(0);
        } else if (commands[idx].equals("有装备")) {
            int r = TextUtil.parseInt(commands[idx + 1]);
            int e = TextUtil.parseInt(commands[idx + 2]);
            // Only the equipment id at idx+2 decides the result, and the conditional command
            // starts at idx+3.
            boolean found = GameData2.hasEquip(e);
            if (found) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 3 < commands.length) {
                    executeCommand(commands, idx + 3);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("无装备")) {
            int r = TextUtil.parseInt(commands[idx + 1]);
            int e = TextUtil.parseInt(commands[idx + 2]);
            boolean found = GameData2.hasEquip(e);
            if (!found) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 3 < commands.length) {
                    executeCommand(commands, idx + 3);
                } else {
                    advance(0);
                }

            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("有技能")) {
            if (GameData2.hasSkill(GameData2.roles[0], TextUtil.parseInt(commands[idx + 1]))) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 3 < commands.length) {
                    executeCommand(commands, idx + 3);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("有宠物")) {
            if (GameData2.hasPet(TextUtil.parseInt(commands[idx + 1]))) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("有战宠")) {
            // 检查当前是否有战宠
            if (GameData2.battlePets > 0) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("无战宠")) {
            if (GameData2.battlePets == 0) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
            return;
        } else if (commands[idx].equals("无任务")) {
            // Passes when the quest id at idx+1 is absent from questIds.
            if (!TextUtil.containsShort(GameData2.questIds, TextUtil.parseInt(commands[idx + 1]))) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("是否装备")) {
            // 检查装备是否已经穿戴
			if (GameData2.roles[0].equipment[2] != null && GameData2.roles[0].equipment[0] != null) {
                // Reached only when both equipment slots 0 and 2 of the leader are filled; the
                // conditional command starts at idx+1.
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 1 < commands.length) {
                    executeCommand(commands, idx + 1);
                } else {
                    advance(0);
                }

            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else if (commands[idx].equals("必败战斗")) {
            // mustWin is raised before the encounter starts, and like the other battle rows this
            // one waits.
            this.mustWin = true;
            Game.instance.scene.startEncounterFromScript(commands, idx + 1);
        } else if (commands[idx].equals("金钱数量")) {
			// Same shape as 道具数量. Money is compared with 大于 or 小于, and the conditional command
			// starts at idx+3. A failure or an unknown word ends in a single advance(0).
			String compare = commands[idx + 1];
            int threshold = TextUtil.parseInt(commands[idx + 2]);
            if (compare.equals("大于")) {
                if (GameData2.money > threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                    return;
                } else {
                    this.conditionState = 2;
                }
            } else if (compare.equals("小于")) {
                if (GameData2.money < threshold) {
                    if (this.conditionState == 0) {
                        this.conditionState = 1;
                    }
                    if (idx + 3 < commands.length) {
                        executeCommand(commands, idx + 3);
                    } else {
                        advance(0);
                    }
                    return;
                } else {
                    this.conditionState = 2;
                }
            }
            advance(0);
        } else if (commands[idx].equals("平移")) {
            short roleId = TextUtil.parseShort(commands[idx + 1]);
            byte d = TextUtil.parseByte(commands[idx + 2]);
            GameActor movingRole = null;
            for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].type == 1 && ((GameActor) Game.instance.scene.mapLayer.actors[i]).id == roleId) {
                    movingRole = (GameActor) Game.instance.scene.mapLayer.actors[i];
                    break;
                }
            }
            if (movingRole != null) {

                // Direction 0 adds the amount at idx+3 to y, 1 subtracts it from y, 2 subtracts it
                // from x and 3 adds it to x. Other values, or a missing actor, leave positions
                // unchanged.
                switch (d) {

                    case 0:
                        movingRole.y += TextUtil.parseInt(commands[idx + 3]);
                        break;

                    case 1:
                        movingRole.y -= TextUtil.parseInt(commands[idx + 3]);
                        break;

                    case 2:
                        movingRole.x -= TextUtil.parseInt(commands[idx + 3]);
                        break;

                    case 3:
                        movingRole.x += TextUtil.parseInt(commands[idx + 3]);
                        break;
                    }

            }
            advance(0);
        } else if (commands[idx].equals("连续执行")) {
            // 设置连续执行的步数
			advance(0);
            // advance(0) runs first, so the new count applies from the next row onward.
            // updateScript lowers waitFrames as each row is entered, so after a count of 3
            // followed by dialog rows, the first two pass and the third pauses. waitTotal makes an
            // advance(5) row step only when its decrement brings the count to 0.
            this.waitFrames = TextUtil.parseShort(commands[idx + 1]);
            this.waitTotal = this.waitFrames;
        } else if (commands[idx].equals("变速走动")) {
            int idleAnim = TextUtil.parseInt(commands[idx + 1]);
            int actionCode = TextUtil.parseInt(commands[idx + 2]);
            // The value at idx+3 chooses between the short and long argument forms and is passed
            // second to moveActor. The value at idx+2 goes in the third position, which 人物走动 fixes
            // at 3.
            int walkCount = TextUtil.parseInt(commands[idx + 3]);
            GameActor roleSpirit;
            if ((roleSpirit = Game.instance.scene.findRoleSprite(idleAnim)) != null) {
                if (walkCount < 4) {
                    GameScene.moveActor(roleSpirit, walkCount, actionCode, TextUtil.parseInt(commands[idx + 4]), 0, 0);
                } else {
                    GameScene.moveActor(roleSpirit, walkCount, actionCode, TextUtil.parseInt(commands[idx + 4]), TextUtil.parseInt(commands[idx + 5]), TextUtil.parseInt(commands[idx + 6]));
                }
            }
            advance(1);
        } else if (commands[idx].equals("改变金钱")) {
            int changeValue = TextUtil.parseInt(commands[idx + 1]);
            // A negative change can lower money, but the result is clamped at 0.
            GameData2.money += changeValue;
            if (GameData2.money < 0) {
                GameData2.money = 0;
            }
            advance(0);
        } else if (commands[idx].equals("继承条件")) {
            // Runs the rest of the row only if the previous row's test passed, so one condition
            // can guard several rows without braces.
            if (this.conditionMet) {
                executeCommand(commands, idx + 1);
            } else {
                advance(0);
            }
        } else if (commands[idx].equals("播放背景音乐")) {
            if (DeviceInfo.musicOn && Game.instance.scene.music != null) {
                Game.instance.scene.music.start();
            }
            advance(0);
        } else if (commands[idx].equals("停止背景音乐")) {
            if (DeviceInfo.musicOn && Game.instance.scene.music != null) {
                Game.instance.scene.music.stop();
            }
            advance(0);
        } else if (commands[idx].equals("自定义名称")) {
            // The custom-name panel opens without advancing, so the script waits on this row.
            Game.instance.scene.shopPanel = new CustomName();
            CustomName.apply();
        } else if (commands[idx].equals("显示封面")) {
            // Advances first and then returns to the cover: the cover event is removed, the scene
            // mode reset, the music stopped and GameData2.resetSession called. Menu music only
            // plays when music is on.
            advance(0);
            GameData2.coverShown = false;
            GameData2.coverPending = true;
            GameData2.removeEvent(GameData2.coverId);
            Game.instance.scene.mode = 0;
            if (Game.instance.scene != null)
                Game.instance.scene.stopMusic();
            Main.self.showCover();
            GameData2.resetSession();
            if (DeviceInfo.musicOn) {
                Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
            }

        } else if (commands[idx].equals("上下拉屏")) {
            // The screen-pull and rain rows set scene flags and use advance(1), so they pause
            // unless a continuous count is running.
            Game.instance.scene.rising = true;
            Game.instance.scene.moveLimit = TextUtil.parseShort(commands[idx + 1]);
            advance(1);
        } else if (commands[idx].equals("恢复拉屏")) {
            Game.instance.scene.falling = true;
            advance(1);
        } else if (commands[idx].equals("改变主角")) {
            // 设置新的主角
            if (GameData2.heroId != TextUtil.parseShort(commands[idx + 1])) {
                GameData2.heroId = TextUtil.parseShort(commands[idx + 1]);
            }
            advance(0);
        } else if (commands[idx].equals("控制抖动")) {
            int roleId = TextUtil.parseInt(commands[idx + 1]);
            // Flips visible on every matching type-1 actor, so two such rows restore the original
            // state.
            for (int i = 0; i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].id == roleId && Game.instance.scene.mapLayer.actors[i].type == 1) {
                    ((GameActor) Game.instance.scene.mapLayer.actors[i]).visible = !((GameActor) Game.instance.scene.mapLayer.actors[i]).visible;
                }
            }
            advance(0);
        } else if (commands[idx].equals("载入宠物")) {
			GameData2.addPet(TextUtil.parseInt(commands[idx + 1]), -1);
            advance(0);
        } else if (commands[idx].equals("移除宠物")) {
            int petCode = TextUtil.parseInt(commands[idx + 1]);
            // Only the first pet of the given kind is removed.
            for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
                if (GameData2.pets[i].kind == petCode) {
                    GameData2.removePet(GameData2.pets[i].actor, 0);
                    break;
                }
            }
            advance(0);
        } else if (commands[idx].equals("开始下雨")) {
            Game.instance.scene.startSparks();
            advance(1);
        } else if (commands[idx].equals("结束下雨")) {
            Game.instance.scene.sparksActive = false;
            Game.instance.scene.sparks = null;
            advance(0);
        } else if (commands[idx].equals("有同伴")) {
            boolean found = false;
            int teammateId = TextUtil.parseInt(commands[idx + 1]);
            // Passes when any type-1 map actor has the id, whether or not it is in the party.
            for (int i = 0; i < Game.instance.scene.mapLayer.actors.length; i++) {
                if (Game.instance.scene.mapLayer.actors[i].id == teammateId && Game.instance.scene.mapLayer.actors[i].type == 1) {
                    found = true;
                    break;
                }
            }
            if (found) {
                if (this.conditionState == 0) {
                    this.conditionState = 1;
                }
                if (idx + 2 < commands.length) {
                    executeCommand(commands, idx + 2);
                } else {
                    advance(0);
                }
            } else {
                this.conditionState = 2;
                advance(0);
            }
        } else {
            // Unknown command words are stepped over, so a misspelt row does not stall the script.
            advance(0);
        }
    }

    // 推进脚本: 0 执行下一行, 1 仅在连续执行时继续, 2 及以上按连续执行计数推进
    public final void advance(int mode) {
        // Nothing happens while a story is open or a scene is loading: the pointer stays, and
        // conditionState is kept for the next call. Mode 0 steps and uses up one continuous-run
        // count. Mode 1 steps only while waitFrames is positive. Mode 2 and above lower waitTotal
        // and step only once it is 0, which happens immediately when no count was set.
        if (!Game.instance.scene.storyOpen && !Game.instance.scene.sceneLoading) {
            if (mode == 0) {
                this.scriptPointer++;
                if (this.waitTotal > 0)
                    this.waitTotal--;
            } else if (mode == 1) {
                if (this.waitFrames > 0) {
                    this.scriptPointer++;
                    if (DeviceInfo.debug)
                        System.out.println("脚本继续执行");
                } else if (DeviceInfo.debug) {
                    System.out.println("脚本暂停");
                }
            } else if (mode >= 2) {
                if (this.waitTotal > 0)
                    this.waitTotal--;
                if (this.waitTotal == 0)
                    this.scriptPointer++;
            }
            // The row's test result is folded into conditionMet here, where '{' and 继承条件 read it.
            // A row with no test (state 0) keeps the previous value, so non-test rows can sit
            // between a condition and its '{'.
            if (this.conditionState == 1) {
                this.conditionMet = true;
            } else if (this.conditionState == 2) {
                this.conditionMet = false;
            }
            this.conditionState = 0;
        }
    }
}
