/**
 * Static entry points for mount actions. Failures show as a message box (sceneType 3) or a hint
 * rather than an exception.
 */
public final class RideActions {
   static GameState state;

   public static void init() {
      // While a text box still has lines, this does nothing, so the pet panel is never built over
      // open text.
      if(MainCanvas.current.lastBox.textLines != null) {
         return;
      }

      // On devices flagged gcOnSwitch, memory is collected and the thread pauses 200 ms before the
      // panel is allocated.
      if(DeviceConfig.gcOnSwitch) {
         try {
            System.gc();
            Thread.sleep(200L);
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }

      MainCanvas.current.lastBox.petPanel = new PetPanel();
      MainCanvas.current.lastBox.sceneType = 4;
      PetPanel.equipList = GameData.loadEquipList();
      PetPanel.lawList = GameData.loadLawList();
      MainCanvas.current.lastBox.petPanel.switchState();
      if(DeviceConfig.canRide) {
         MainCanvas.current.lastBox.clearResource();
      }

   }

   /**
    * Toggles the riding mount for party[0]. It needs a data block of kind 193, and rideMode 0 or 2
    * refuses with a hint. A set fleeing flag dismounts; otherwise it mounts.
    */
   public static void rideHorse() {
      int hasRide = 0;

      int idx;
      // Scans every block without stopping early. A null dataBlocks array counts as having no
      // mount.
      for(idx = 0; GameData.dataBlocks != null && idx < GameData.dataBlocks.length; ++idx) {
         if(GameData.dataBlocks[idx].kind == 193) {
            hasRide = 1;
         }
      }

      if(hasRide != 0) {
         if(!FeatureFlags.rideEnabled) {
            MessageState.stopCode = 4;
            MessageState.dialogOpen = true;
            MainCanvas.current.lastBox.messageLines = new String[]{"骑宠功能末开启！"};
            MainCanvas.current.lastBox.selectedTab = 0;
            MainCanvas.current.lastBox.sceneType = 3;
            return;
         }

         if(GameData.rideMode == 0) {
            MainCanvas.current.lastBox.showHint("当前不能使用坐骑", (short)30);
            return;
         }

         if(GameData.rideMode == 2) {
            MainCanvas.current.lastBox.showHint("当前不能使用坐骑", (short)30);
            return;
         }

         // If either check on the trail bounds is true, nothing changes and no hint is shown.
         if(MainCanvas.current.lastBox.mapView.checkPass(GameData.party[0].getTrailBounds(1), 1) || MainCanvas.current.lastBox.mapLayer.checkBlock(GameData.party[0].getTrailBounds(1), GameData.party[0], 1)) {
            return;
         }

         if(GameData.party[0].fleeing) {
            GameData.party[0].step = 4;
            GameData.party[0].model.setAnim(GameData.animFrames[GameData.party[0].animIndex - 1], 1);

            // Index 0 is the leader; every follower is moved onto the leader's position and set
            // following.
            for(idx = 0; idx < GameData.party.length; ++idx) {
               if(idx != 0) {
                  GameData.party[idx].moveTo(GameData.party[0].posX, GameData.party[0].posY);
                  GameData.party[idx].following = true;
               }
            }

            GameData.party[0].fleeing = false;
            return;
         }

         GameData.party[0].step = 5;
         GameData.party[0].model.setAnim(GameData.rideAnim, 1);
         // Facing direction 0 also resets the ride animation's frame and direction.
         if(GameData.party[0].direction == 0) {
            GameData.party[0].model.setFrame(0);
            GameData.party[0].model.setDirection(0);
         }

         GameData.party[0].fleeing = true;
         if(GameData.party[0].captured) {
            MainCanvas.current.lastBox.mapLayer.removeActor(GameData.party[0]);
            GameData.party[0].captured = false;
            GameData.party[0].escaping = false;
            return;
         }
      } else {
         MainCanvas.current.lastBox.messageLines = new String[]{"没有骑宠: 迅猛龙，不能进行骑宠操作"};
         MainCanvas.current.lastBox.selectedTab = 0;
         MainCanvas.current.lastBox.sceneType = 3;
      }

   }

   /**
    * Toggles the flying mount and needs block kind 229. rideMode 0 or 1 refuses, so mode 1 allows
    * riding but not flying, and mode 2 the reverse.
    */
   public static void flyRide() {
      int hasFly = 0;

      int idx;
      for(idx = 0; GameData.dataBlocks != null && idx < GameData.dataBlocks.length; ++idx) {
         if(GameData.dataBlocks[idx].kind == 229) {
            hasFly = 1;
         }
      }

      if(hasFly != 0) {
         if(FeatureFlags.rideEnabled) {
            if(GameData.rideMode == 0) {
               MainCanvas.current.lastBox.showHint("当前不能使用飞骑", (short)30);
               return;
            }

            if(GameData.rideMode == 1) {
               MainCanvas.current.lastBox.showHint("当前不能使用飞骑", (short)30);
               return;
            }

            // The captured flag selects landing versus take-off. Fleeing is cleared before
            // startFlying.
            if(GameData.party[0].captured) {
               GameData.party[0].stopFlying();
            } else {
               GameData.party[0].fleeing = false;
               GameData.party[0].startFlying();
            }

            return;
         }

         MessageState.stopCode = 4;
         MessageState.dialogOpen = true;
         MainCanvas.current.lastBox.messageLines = new String[]{"骑宠功能末开启！"};
         MainCanvas.current.lastBox.selectedTab = 0;
         MainCanvas.current.lastBox.sceneType = 3;
         return;
      }

      MainCanvas.current.lastBox.messageLines = new String[]{"没有飞宠:双足空霸，不能进行飞宠操作"};
      MainCanvas.current.lastBox.selectedTab = 0;
      MainCanvas.current.lastBox.sceneType = 3;
   }
}
