/**
 * Toggles the lead role's ground mount and flying mount, and opens the craft screen. init builds a
 * CraftScreen, loads its equip and law lists into statics, then opens it, unless a dialog is
 * pending. onKeySeven and onKeyNine each first scan GameData2.pets for a required pet kind, then
 * check ShopMenu.code4Owned, then GameData2.rideMode; only then do they change roles[0]. Failures
 * either show a timed message (duration 30) or set dialogLines with sceneType 3 so the scene shows
 * a dialog.
 */
public final class RideActions {
   static GameActor state;

   public static void init() {
      // While dialogLines is set, a dialog is pending and the craft screen is not opened.
      if(Game.instance.scene.dialogLines != null) {
         return;
      }

      // On devices flagged gcOnSwitch, garbage is collected and the thread pauses 200 ms before
      // the new screen is allocated; an interrupt is only logged.
      if(DeviceInfo.gcOnSwitch) {
         try {
            System.gc();
            Thread.sleep(200L);
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }

      Game.instance.scene.petPanel = new CraftScreen();
      Game.instance.scene.sceneType = 4;
      CraftScreen.equipList = GameData2.loadEquipList();
      CraftScreen.lawList = GameData2.loadLawList();
      // open runs only after both static lists have been assigned.
      Game.instance.scene.petPanel.open();
      // On low-memory devices the map scene's resources are released once the craft screen is
      // open.
      if(DeviceInfo.lowMemory) {
         Game.instance.scene.releaseScene();
      }

   }

   public static void onKeySeven() {
      int hasRide = 0;

      int idx;
      // The whole list is scanned; any pet of kind 193 enables riding, and a null list counts as
      // none.
      for(idx = 0; GameData2.pets != null && idx < GameData2.pets.length; ++idx) {
         if(GameData2.pets[idx].kind == 193) {
            hasRide = 1;
         }
      }

      if(hasRide != 0) {
         // Without the code4Owned flag, notice 4 is raised along with a dialog.
         if(!ShopMenu.code4Owned) {
            GameScene.noticeId = 4;
            GameScene.showNotice = true;
            Game.instance.scene.dialogLines = new String[]{"骑宠功能末开启！"};
            Game.instance.scene.dialogIndex = 0;
            Game.instance.scene.sceneType = 3;
            return;
         }

         // Riding is refused when rideMode is 0 or 2, so it works for any other value, such as 1.
         if(GameData2.rideMode == 0) {
            Game.instance.scene.showMessage("当前不能使用坐骑", (short)30);
            return;
         }

         if(GameData2.rideMode == 2) {
            Game.instance.scene.showMessage("当前不能使用坐骑", (short)30);
            return;
         }

         // The toggle is silently skipped if the lead's trail bounds hit map collision or another
         // actor on the layer.
         if(Game.instance.scene.mapView.intersectsCollision(GameData2.roles[0].getTrailBounds(1), 1) || Game.instance.scene.mapLayer.collides(GameData2.roles[0].getTrailBounds(1), GameData2.roles[0], 1)) {
            return;
         }

         // Dismount: step 4 and the role's own sprite, indexed by id - 1. Each follower is then
         // moved onto the lead and set to follow again.
         if(GameData2.roles[0].mounted) {
            GameData2.roles[0].step = 4;
            GameData2.roles[0].anim.loadAnimationAt(GameData2.actorSprites[GameData2.roles[0].id - 1], 1);

            for(idx = 0; idx < GameData2.roles.length; ++idx) {
               if(idx != 0) {
                  GameData2.roles[idx].setPosition(GameData2.roles[0].x, GameData2.roles[0].y);
                  GameData2.roles[idx].following = true;
               }
            }

            GameData2.roles[0].mounted = false;
            return;
         }

         // Mount: step 5 with the shared ride animation; facing direction 0 also resets frame and
         // animation index to 0.
         GameData2.roles[0].step = 5;
         GameData2.roles[0].anim.loadAnimationAt(GameData2.rideAnim, 1);
         if(GameData2.roles[0].direction == 0) {
            GameData2.roles[0].anim.setFrame(0);
            GameData2.roles[0].anim.setAnimIndex(0);
         }

         GameData2.roles[0].mounted = true;
         // Mounting while flying takes the lead off mapLayer and clears both flight flags, so it
         // lands straight onto the mount.
         if(GameData2.roles[0].flying) {
            Game.instance.scene.mapLayer.remove(GameData2.roles[0]);
            GameData2.roles[0].flying = false;
            GameData2.roles[0].escaping = false;
            return;
         }
      } else {
         Game.instance.scene.dialogLines = new String[]{"没有骑宠: 迅猛龙，不能进行骑宠操作"};
         Game.instance.scene.dialogIndex = 0;
         Game.instance.scene.sceneType = 3;
      }

   }

   /**
    * Mirrors onKeySeven for pet kind 229, but blocks rideMode 0 and 1 instead, and has no
    * collision check.
    */
   public static void onKeyNine() {
      int hasFly = 0;

      int idx;
      for(idx = 0; GameData2.pets != null && idx < GameData2.pets.length; ++idx) {
         if(GameData2.pets[idx].kind == 229) {
            hasFly = 1;
         }
      }

      if(hasFly != 0) {
         if(ShopMenu.code4Owned) {
            if(GameData2.rideMode == 0) {
               Game.instance.scene.showMessage("当前不能使用飞骑", (short)30);
               return;
            }

            if(GameData2.rideMode == 1) {
               Game.instance.scene.showMessage("当前不能使用飞骑", (short)30);
               return;
            }

            // The flying flag selects landing versus take-off. Fleeing is cleared before
            // startFlying.
            if(GameData2.roles[0].flying) {
               GameData2.roles[0].endEscape();
            } else {
               // The ground mount is dropped before take-off, so the role is never both mounted
               // and flying.
               GameData2.roles[0].mounted = false;
               GameData2.roles[0].startEscape();
            }

            return;
         }

         // The pet is owned but code4Owned is unset.
         GameScene.noticeId = 4;
         GameScene.showNotice = true;
         Game.instance.scene.dialogLines = new String[]{"骑宠功能末开启！"};
         Game.instance.scene.dialogIndex = 0;
         Game.instance.scene.sceneType = 3;
         return;
      }

      Game.instance.scene.dialogLines = new String[]{"没有飞宠:双足空霸，不能进行飞宠操作"};
      Game.instance.scene.dialogIndex = 0;
      Game.instance.scene.sceneType = 3;
   }
}
