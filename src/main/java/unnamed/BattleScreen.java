/*
 * Runs a turn-based battle between a party of allies and a group of enemies, and is advanced and
 * drawn once per frame. The caller constructs it, calls init to load images and sprite sheets,
 * then setupUnits, then calls update and paint each frame, and finally calls release. The integer
 * state controls both what update does with input and what paint draws, and setState resets the
 * per-state fields and prepares each phase. The battleMode field records which kind of action is
 * resolving. Turns rotate through nextTurn, which passes control from one side to the other once
 * every living unit on the current side has acted.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen
		implements Layout, Drawable {
  /**
   * Current phase, 0 to 13, read by both update and paint. Change it through setState so that
   * itemList, messageLines, layoutRects and the blink counter are reset and the phase is prepared.
   */
  public int state;
  private Image background;
  public Image slot0Image;
  public Image slot1Image;
  /**
   * Strip of 11 equal-width glyphs. drawUnitStats divides its width by 11 to get the width of one
   * glyph.
   */
  private Image slot2Image;
  /**
   * Two pointer images: index 0 is drawn over allies and index 1 over enemies by drawUnitSprite.
   */
  private Image[] effectImages;
  private Image returnImage;
  /**
   * Highlighted entry of the action menu in state 1. On confirm, 0 goes to target selection, 1 to
   * the skill list, 2 to the item list and 3 to a flee attempt.
   */
  public int selectedIndex;
  private boolean fled = false;
  /**
   * Set by setupUnits when any enemy reports boss. While it is set, the flee action only shows a
   * message.
   */
  private boolean hasBoss;
  /**
   * Position in Config.skillLists[teamIndex] during state 4. setState(5) also switches on it to
   * decide which cost to charge and whether the skill hits one enemy or all of them.
   */
  public int cursor;
  /**
   * Index of the first skill shown in the three-row window, so cursor - scrollOffset is the
   * highlighted row, 0 to 2.
   */
  private int scrollOffset;
  /**
   * Item-list counterparts of cursor and scrollOffset, used in state 6.
   */
  private int listIndex;
  private int listScroll;
  /**
   * Index of the current ally in allyUnits. It also selects the skill list and the area effect
   * animation, and during enemy turns it holds the index of the targeted ally.
   */
  private int teamIndex;
  /**
   * Index of the targeted or acting enemy in enemyUnits. In state 7 it is reused as an index into
   * allyUnits while an item target is chosen.
   */
  private int enemyIndex;
  private Vector allyUnits = new Vector();
  private Vector enemyUnits = new Vector();
  /**
   * Fighter whose turn it is. Its acted flag starts the end-of-action pause at the top of update.
   */
  public Fighter activeUnit;
  public Fighter targetUnit;
  /**
   * Skill confirmed in state 4. setState(5) charges its cost, and applyDamage reads its power for
   * damage type 1.
   */
  private Skill selectedSkill;
  private Item selectedItem;
  /**
   * Set when the enemy special (battleMode 4) has finished its own animation and the effect sheet
   * is playing. While it is set, paint draws the effect at the target.
   */
  private boolean specialReady = false;
  /**
   * For a single-target skill, records that the target has already been put into its reaction
   * state, so that the next finished frame applies the damage.
   */
  private boolean confirmPending = false;
  /**
   * Set while the area skill effect is playing at screen centre. When the effect finishes, damage
   * is applied to every fighter in activeUnit.effects.
   */
  private boolean areaPending = false;
  /**
   * Sprite sheet for skill effects. It is played at screen centre for area skills and at the
   * target for the enemy special.
   */
  private SpriteSheet effectPlayer;
  public SpriteSheet hitSpark;
  /**
   * Kind of action being resolved: 0 plain attack, 1 single-target skill, 2 area skill, 3 enemy
   * attack on every living ally, 4 enemy special with an effect animation, 5 enemy action where
   * the target reacts at the end frame, and 6 item use. Both update and setState(12) branch on it.
   */
  private int battleMode;
  /**
   * Frame counter for the pause after an action. Once it reaches 20, damage numbers are cleared
   * and the turn moves on. setState resets it to 0.
   */
  public int blinkCounter;
  private boolean allyDefeated = false;
  /**
   * Number of passes through the defeat branch of state 13. The first pass restores the party or
   * shows a message, and the next pass leaves for the map.
   */
  private int retryCount = 0;
  private boolean victory = false;
  /**
   * Reward page index: 0 shows experience, 1 shows loot and gold, and reaching 2 leaves the
   * battle.
   */
  private int rewardStep = 0;
  private Vector rewardLines;
  /**
   * Lines drawn by drawMessageScroll (skill or item descriptions) or by drawRewardBox (rewards).
   * setState sets it to null on every change.
   */
  private String[] messageLines;
  /**
   * Items offered in state 6. It is null in every other state, which hasNoItems treats as empty.
   */
  private Vector itemList;
  private SpriteSheet uiSprites;
  /**
   * Rectangles of the current menu frame, as offsets from screen centre. Only setState for states
   * 1, 4 and 6 sets them, so drawBackButton, drawMessageScroll and setMessage may run only in
   * those states. The last rect is the back button and the third from last is the description box.
   */
  public Frame[] layoutRects;
  /**
   * Rectangles from UI frame 0: index 0 places the portrait, 1 to 3 are the HP, MP and rage bars,
   * and the last one is the name box.
   */
  private Frame[] statusRects;
  private GameCanvas game;
  private boolean storyMode;
  /**
   * Upward pixel scroll of the description text. It grows by one per paint in drawMessageScroll
   * and is reset when a new description is shown.
   */
  private int scrollPos = 0;
  /**
   * Number of lines in messageLines, used for the scroll wrap and the reward box height.
   */
  private int lineCount = 0;
  /**
   * Width in pixels of the widest reward line, which sets the reward box width.
   */
  private int maxLineWidth = 0;

  /**
   * Only stores references. init and setupUnits must run before paint or update, because those
   * methods dereference the sheets, images and unit lists.
   */
  public BattleScreen(GameCanvas gameCanvas, boolean storyMode) {
    this.game = gameCanvas;
    this.storyMode = storyMode;
  }

  /**
   * Releases the sprite sheets, drops the images and releases every fighter, leaving the lists
   * null. It must follow init, because effectImages is iterated without a null check.
   */
  public final void release() {
    if (uiSprites != null) {
      uiSprites.release();
    }
    uiSprites = null;
    statusRects = null;
    layoutRects = null;
    messageLines = null;
    background = null;
    slot0Image = null;
    slot1Image = null;
    slot2Image = null;
    returnImage = null;
    for (int i = 0; i < effectImages.length; i++) {
      effectImages[i] = null;
    }
    effectImages = null;
    selectedSkill = null;
    selectedItem = null;
    activeUnit = null;
    targetUnit = null;
    for (int i = 0; i < allyUnits.size(); i++) {
      Fighter fighter = (Fighter) allyUnits.elementAt(i);
      fighter.release();
    }
    allyUnits.removeAllElements();
    allyUnits = null;
    for (int i = 0; i < enemyUnits.size(); i++) {
      Fighter fighter = (Fighter) enemyUnits.elementAt(i);
      fighter.release();
    }
    enemyUnits.removeAllElements();
    enemyUnits = null;
    // itemList is null outside state 6, so hasNoItems guards the clear.
    if (!hasNoItems()) {
      itemList.removeAllElements();
    }
    itemList = null;
    if (effectPlayer != null) {
      effectPlayer.release();
    }
    effectPlayer = null;
    rewardLines = null;
    if (hitSpark != null) {
      hitSpark.release();
    }
    hitSpark = null;
  }

  /**
   * Loads the UI, effect and spark sheets and the images. It then resets the team and enemy
   * indices and the boss flag. The background name is built from the map stage's backgroundId, so
   * id 3 gives /bg3.png.
   */
  public final void init() {
    uiSprites = new SpriteSheet("/UI01");
    effectPlayer = new SpriteSheet("/M03");
    hitSpark = new SpriteSheet("/M00");
    // drawFrame(graphics, 0) draws this same frame as the status panel, so these rects line up
    // with it.
    statusRects = uiSprites.getFrame(0).getRects();
    background = StringUtil.loadImage(new StringBuffer().append("/bg").append(game.mapScene.stage.backgroundId).append(".png").toString());
    slot0Image = StringUtil.loadImage("/sz0.png");
    slot1Image = StringUtil.loadImage("/sz1.png");
    slot2Image = StringUtil.loadImage("/sz2.png");
    returnImage = StringUtil.loadImage("/return.png");
    effectImages = new Image[2];
    for (int i = 0; i < effectImages.length; i++) {
      effectImages[i] = StringUtil.loadImage(new StringBuffer().append("/zz").append(i).append(".png").toString());
    }
    teamIndex = 0;
    this.enemyIndex = 0;
    hasBoss = false;
  }

  /**
   * Builds one Fighter per id, with side 0 for allies and 1 for enemies. Each fighter receives the
   * group size and its position so it can place itself.
   */
  public final void setupUnits(int[] units, int[] enemies) {
    for (int i = 0; i < units.length; i++) {
      Fighter fighter = new Fighter(this, 0, units[i], units.length, i);
      allyUnits.addElement(fighter);
    }
    // The first ally to act is index 0, or index 1 when index 0 is dead.
    teamIndex = ((Fighter) allyUnits.elementAt(0)).dead ? 1 : 0;
    activeUnit = (Fighter) allyUnits.elementAt(teamIndex);

    for (int i = 0; i < enemies.length; i++) {
      Fighter enemy = new Fighter(this, 1, enemies[i], enemies.length, i);
      if (enemy.boss) {
        hasBoss = true;
      }
      enemyUnits.addElement(enemy);
    }
  }

  /**
   * Calling it with the current state re-runs that state's preparation. State 13 relies on this to
   * build each reward page in turn.
   */
  public final void setState(int state) {
    this.state = state;
    itemList = null;
    messageLines = null;
    layoutRects = null;
    blinkCounter = 0;
    switch (state) {
      case 0:
        break;
      case 1:
        layoutRects = uiSprites.getFrame(8).getRects();
        selectedIndex = 0;
        selectedSkill = null;
        selectedItem = null;
        break;
      case 2:
        // first living enemy becomes the default target
        enemyIndex = -1;
        // enemyIndex starts at -1, so the first pass looks at enemy 0 and the loop stops on the
        // first living enemy.
        do {
          enemyIndex++;
          if (enemyIndex > enemyUnits.size() - 1) {
            enemyIndex = 0;
          }
          targetUnit = (Fighter) enemyUnits.elementAt(enemyIndex);
        } while (targetUnit.dead);
        break;
      case 3:
        // Puts the attacker into Fighter state 4 and the target into reaction state 1. Damage is
        // applied by update once the attacker's sprite finishes.
        activeUnit.setState(4);
        targetUnit.setState(1);
        break;
      case 4:
        layoutRects = uiSprites.getFrame(5).getRects();
        cursor = 0;
        scrollOffset = 0;
        showSelectedSkill();
        break;
      case 5:
        // Branches on the skill's list position. Positions 0, 1 and 3 are single-target, position
        // 3 is paid in rage instead of MP, and position 2 is the area skill. A cost larger than
        // the stock leaves 0 rather than a negative value.
        switch (cursor) {
          case 0:
            activeUnit.stats.mp -= selectedSkill.mpCost;
            if (activeUnit.stats.mp <= 0) {
              activeUnit.stats.mp = 0;
            }
            activeUnit.setState(5);
            confirmPending = false;
            break;
          case 1:
            activeUnit.stats.mp -= selectedSkill.mpCost;
            if (activeUnit.stats.mp <= 0) {
              activeUnit.stats.mp = 0;
            }
            activeUnit.setState(5);
            confirmPending = false;
            break;
          case 2:
            activeUnit.stats.mp -= selectedSkill.mpCost;
            if (activeUnit.stats.mp <= 0) {
              activeUnit.stats.mp = 0;
            }
            // Fills the area skill's target list with every living enemy. Update state 5 makes
            // these enemies react and then damages each of them.
            if (activeUnit.effects.size() > 0) {
              activeUnit.effects.removeAllElements();
            }
            for (int i = 0; i < enemyUnits.size(); i++) {
              Fighter enemy = (Fighter) enemyUnits.elementAt(i);
              if (!enemy.dead) {
                activeUnit.effects.addElement(enemy);
              }
            }
            activeUnit.setState(6);
            areaPending = false;
            break;
          case 3:
            activeUnit.stats.rage -= selectedSkill.rageCost;
            if (activeUnit.stats.rage <= 0) {
              activeUnit.stats.rage = 0;
            }
            activeUnit.setState(5);
            confirmPending = false;
            break;
        }
        break;
      case 6:
        layoutRects = uiSprites.getFrame(5).getRects();
        listIndex = 0;
        listScroll = 0;
        if (itemList == null) {
          itemList = new Vector();
        }
        if (itemList.size() > 0) {
          itemList.removeAllElements();
        }
        // The list is rebuilt from the inventory each time this state is entered, so item counts
        // reflect earlier use.
        itemList = Inventory.listItems(0);
        showSelectedItem();
        if (!hasNoItems()) {
          selectedItem = (Item) itemList.elementAt(listIndex);
        }
        break;
      case 7:
        // Item use starts by targeting the user itself. Update state 7 then steps through the
        // allies.
        battleMode = 6;
        targetUnit = activeUnit;
        break;
      case 8:
        break;
      case 9:
        break;
      case 10:
        break;
      case 11:
        // An enemy turn begins with a random ally as target. Update state 11 moves past dead
        // allies before the attack starts.
        teamIndex = StringUtil.randomBelow(allyUnits.size());
        targetUnit = (Fighter) allyUnits.elementAt(teamIndex);
        break;
      case 12:
        // Chooses the enemy's animation from battleMode. It also puts the targets into reaction
        // state 1: every listed ally for mode 3, none for mode 5 (update does that at the
        // animation's end frame), and the single target otherwise.
        if (battleMode == 0) {
          activeUnit.setState(4);
        } else if (battleMode == 3) {
          activeUnit.setState(6);
        } else if (battleMode == 4) {
          activeUnit.setState(6);
        } else if (battleMode == 5) {
          activeUnit.setState(5);
        }
        if (battleMode == 3) {
          for (int i = 0; i < activeUnit.effects.size(); i++) {
            Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
            fighter.setState(1);
          }
        } else if (battleMode != 5) {
          targetUnit.setState(1);
        }
        break;
      case 13:
        // Shows the first ally's status on the result screen. On victory, rewardStep chooses which
        // page is built.
        activeUnit = (Fighter) allyUnits.elementAt(0);
        if (rewardLines == null) {
          rewardLines = new Vector();
        }
        if (victory) {
          if (rewardStep == 0) {
            if (rewardLines.size() > 0) {
              rewardLines.removeAllElements();
            }
            // Experience is the sum of enemy levels, and every living ally gets the full amount.
            // For example, enemies of level 3 and 5 give 8 to each survivor. Config.heroes is
            // indexed by ally position, so its order must match allyUnits.
            int totalExp = 0;
            for (int i = 0; i < enemyUnits.size(); i++) {
              Fighter enemy = (Fighter) enemyUnits.elementAt(i);
              totalExp += enemy.level;
            }
            for (int i = 0; i < allyUnits.size(); i++) {
              Fighter ally = (Fighter) allyUnits.elementAt(i);
              // Dead allies get nothing, and an award of 0 produces no lines at all.
              if (totalExp != 0 && !ally.dead) {
                Config.heroes[i].addExp(totalExp);
                rewardLines.addElement(new StringBuffer().append(ally.stats.name).append("\u7ecf\u9a8c +").append(totalExp).toString());
                // levelUp is read after addExp, so it reflects this award. The level shown comes
                // from the fighter's stats.
                if (Config.heroes[i].levelUp) {
                  rewardLines.addElement(new StringBuffer().append(ally.stats.name).append("\u5347\u5230").append(ally.stats.level).append("\u7ea7").toString());
                }
              }
            }
            setRewardLines();
          } else if (rewardStep == 1) {
            if (rewardLines.size() > 0) {
              rewardLines.removeAllElements();
            }
            int totalGold = 0;
            for (int i = 0; i < enemyUnits.size(); i++) {
              Fighter enemy = (Fighter) enemyUnits.elementAt(i);
              for (int j = 0; j < enemy.drops.length; j++) {
                Drop drop = enemy.drops[j];
                String itemName = null;
                // Each drop rolls independently out of 100. A success adds a random count between
                // minCount and maxCount to the item stock and to the loot page.
                if (StringUtil.chance(drop.chance, 100)) {
                  drop.count = StringUtil.randomBetween(drop.minCount, drop.maxCount);
                  Config.items[drop.itemId].add(drop.count);
                  itemName = Config.items[drop.itemId].name;
                }
                if (itemName != null) {
                  rewardLines.addElement(new StringBuffer().append(itemName).append(" x").append(drop.count).toString());
                }
              }
              // Gold is added for every enemy, whether or not any of its drops succeeded.
              totalGold += enemy.gold;
            }
            // The gold line appears only when the total is non-zero. Config.gold is credited at
            // the moment this page is built.
            if (totalGold != 0) {
              Config.gold += totalGold;
              rewardLines.addElement(new StringBuffer().append("金钱 x").append(totalGold).toString());
            }
            setRewardLines();
          }
        }
        break;
    }
  }

  private boolean hasNoItems() {
    return itemList == null || itemList.size() <= 0;
  }

  /**
   * Draws the background, the status panel frame and every fighter, then the overlay for the
   * current state.
   */
  public final void paint(Graphics graphics) {
    graphics.drawImage(background, 0, 0, 0);
    drawFrame(graphics, 0);
    // In the player attack and skill states, enemies are drawn first so that allies appear on top.
    // In all other states, enemies are drawn over allies.
    if (state == 3 || state == 5) {
      for (int i = 0; i < enemyUnits.size(); i++) {
        Fighter fighter = (Fighter) enemyUnits.elementAt(i);
        fighter.paint(graphics);
      }
      for (int i = 0; i < allyUnits.size(); i++) {
        Fighter fighter = (Fighter) allyUnits.elementAt(i);
        fighter.paint(graphics);
      }
    } else {
      for (int i = 0; i < allyUnits.size(); i++) {
        Fighter fighter = (Fighter) allyUnits.elementAt(i);
        fighter.paint(graphics);
      }
      for (int i = 0; i < enemyUnits.size(); i++) {
        Fighter fighter = (Fighter) enemyUnits.elementAt(i);
        fighter.paint(graphics);
      }
    }

    switch (state) {
      case 0:
        drawUnitStats(graphics, activeUnit);
        drawUnitSprite(graphics, activeUnit);
        break;
      case 1: {
        drawUnitStats(graphics, activeUnit);
        drawFrame(graphics, 8);
        SpriteFrame cursorFrame = uiSprites.getFrame(10);
        // Rects are offsets from screen centre, so half the screen size is added to each x and y.
        // Rects 0 to n-1 are cursor positions and rects n to 2n-1 are label boxes, where n is the
        // number of actions.
        cursorFrame.draw(graphics, (Config.screenWidth >> 1) + layoutRects[selectedIndex].x, (Config.screenHeight >> 1) + layoutRects[selectedIndex].y);
        drawFrame(graphics, 9);
        for (int i = 0; i < actionNames.length; i++) {
          // Label width is charWidth times the string length, so the font renderer is treated as
          // fixed-width. Each label is centred in its box.
          int textX = (layoutRects[i + actionNames.length].width - game.fontRenderer.charWidth() * actionNames[i].length()) / 2;
          int textY = (layoutRects[i + actionNames.length].height - game.fontRenderer.lineHeight()) / 2;
          game.fontRenderer.drawText(graphics, actionNames[i], textX + ((Config.screenWidth >> 1) + layoutRects[i + actionNames.length].x), textY + ((Config.screenHeight >> 1) + layoutRects[i + actionNames.length].y), 0);
        }
        drawBackButton(graphics);
        break;
      }
      case 2:
        drawUnitStats(graphics, targetUnit);
        drawUnitSprite(graphics, targetUnit);
        // Draws a two-character label at the top right of the screen during enemy targeting.
        game.fontRenderer.drawText(graphics, "返回", Config.screenWidth - (game.fontRenderer.charWidth() << 1), 0, 0);
        break;
      case 3:
        drawUnitStats(graphics, targetUnit);
        break;
      case 4: {
        drawUnitStats(graphics, activeUnit);
        drawFrame(graphics, 5);
        SpriteFrame cursorFrame = uiSprites.getFrame(7);
        // cursor - scrollOffset is the visible row, 0 to 2. Rects 0 to 2 hold highlight positions
        // and rects 3 to 5 hold text boxes.
        cursorFrame.draw(graphics, (Config.screenWidth >> 1) + layoutRects[cursor - scrollOffset].x, (Config.screenHeight >> 1) + layoutRects[cursor - scrollOffset].y);
        drawFrame(graphics, 6);
        graphics.setFont(Config.font);
        // Draws text in white (0xFFFFFF).
        graphics.setColor(16777215);
        int startIndex = scrollOffset;
        // At most three skills are drawn, starting at scrollOffset. For example, with 5 skills and
        // scrollOffset 2, indices 2, 3 and 4 are shown.
        int endIndex = startIndex + 3 > Config.skillLists[teamIndex].size() ? Config.skillLists[teamIndex].size() : startIndex + 3;
        for (int i = startIndex; i < endIndex; i++) {
          Skill skill = (Skill) Config.skillLists[teamIndex].elementAt(i);
          // i - scrollOffset is already 0 to 2, so % 3 leaves it unchanged, and +3 selects the
          // matching text rect.
          int slotIndex = (i - scrollOffset) % 3 + 3;
          int textX = (layoutRects[slotIndex].width - Config.font.stringWidth(skill.name)) / 2;
          int textY = (layoutRects[slotIndex].height - Config.fontHeight) / 2;

          graphics.drawString(skill.name, textX + ((Config.screenWidth >> 1) + layoutRects[slotIndex].x), textY + ((Config.screenHeight >> 1) + layoutRects[slotIndex].y), 0);
        }
        drawMessageScroll(graphics);
        drawBackButton(graphics);
        break;
      }
      case 5:
        drawUnitStats(graphics, targetUnit);
        // The area effect plays at screen centre only while it is pending. paint only draws it;
        // update advances it.
        if (areaPending) {
          effectPlayer.draw(graphics, Config.screenWidth >> 1, Config.screenHeight >> 1);
        }
        break;
      case 6: {
        drawUnitStats(graphics, activeUnit);
        drawFrame(graphics, 5);
        SpriteFrame cursorFrame = uiSprites.getFrame(7);
        cursorFrame.draw(graphics, (Config.screenWidth >> 1) + layoutRects[listIndex - listScroll].x, (Config.screenHeight >> 1) + layoutRects[listIndex - listScroll].y);
        drawFrame(graphics, 6);

        if (!hasNoItems()) {
          graphics.setFont(Config.font);
          graphics.setColor(16777215);
          int listStart = listScroll;
          // Uses the same three-row window as the skill list, driven by listScroll. Each label
          // shows the item name and count.
          int listEnd = listStart + 3 > itemList.size() ? itemList.size() : listStart + 3;
          for (int i = listStart; i < listEnd; i++) {
            Item item = (Item) itemList.elementAt(i);
            String itemName = new StringBuffer().append(item.name).append(" x ").append(item.count).toString();
            int slotIndex = (i - listScroll) % 3 + 3;
            int textX = (layoutRects[slotIndex].width - Config.font.stringWidth(itemName)) / 2;
            int textY = (layoutRects[slotIndex].height - Config.fontHeight) / 2;

            graphics.drawString(itemName, textX + ((Config.screenWidth >> 1) + layoutRects[slotIndex].x), textY + ((Config.screenHeight >> 1) + layoutRects[slotIndex].y), 0);
          }
          drawMessageScroll(graphics);
        }
        drawBackButton(graphics);
        break;
      }
      case 7:
        drawUnitStats(graphics, targetUnit);
        drawUnitSprite(graphics, targetUnit);
        break;
      case 9:
        drawUnitStats(graphics, activeUnit);
        break;
      case 10:
        drawUnitStats(graphics, activeUnit);
        break;
      case 11:
        drawUnitStats(graphics, targetUnit);
        break;
      case 12:
        drawUnitStats(graphics, targetUnit);
        // The enemy special's effect is drawn at the target's position while specialReady is set.
        if (battleMode == 4) {
          if (specialReady) {
            effectPlayer.draw(graphics, targetUnit.x, targetUnit.y);
          }
        }
        break;
      case 13:
        drawUnitStats(graphics, activeUnit);
        // The reward box is shown only on victory. Defeat shows only the status panel.
        if (victory) {
          drawRewardBox(graphics);
        }
        break;
    }
  }

  // pointer above the given unit, mirrored for the enemy side
  private void drawUnitSprite(Graphics graphics, Fighter fighter) {
    if (fighter.side == 0) {
      // Anchor 10 is RIGHT|VCENTER, so the ally pointer ends 15 px left of the unit. Anchor 6 is
      // LEFT|VCENTER, so the enemy pointer starts 15 px right of it.
      graphics.drawImage(effectImages[0], fighter.x - 15, fighter.y - 31, 10);
    } else {
      graphics.drawImage(effectImages[1], fighter.x + 15, fighter.y - 31, 6);
    }
  }

  /**
   * Allies get their portrait, HP, MP and rage bars with current and maximum values, and their
   * name. Enemies get only the HP bar and numbers, because their MP and rage bars are clipped to
   * zero width.
   */
  private void drawUnitStats(Graphics graphics, Fighter fighter) {
    int charWidth = slot2Image.getWidth() / 11;
    int charHeight = slot2Image.getHeight();
    if (fighter.side == 0) {
      // Centres the portrait horizontally in rect 0 and aligns it to the rect's bottom.
      int borderWidth = (statusRects[0].width - fighter.halfWidth) / 2;
      int borderHeight = statusRects[0].height - fighter.height;
      TextPainter.drawImageRegion(graphics, fighter.portrait, borderWidth + ((Config.screenWidth >> 1) + statusRects[0].x), borderHeight + ((Config.screenHeight >> 1) + statusRects[0].y), 0, 0, fighter.halfWidth, fighter.height);

      // The bar fill is clipped to width * hp / (maxHp + hpBonus()). For example, width 60, HP 30
      // and maximum 120 give 15 px. A maximum of 0 throws ArithmeticException.
      graphics.setClip((Config.screenWidth >> 1) + statusRects[1].x, (Config.screenHeight >> 1) + statusRects[1].y, (statusRects[1].width * fighter.stats.hp) / (fighter.stats.maxHp + fighter.stats.hpBonus()), statusRects[1].height);
      drawFrame(graphics, 1);
      // Numbers start at the bar's horizontal midpoint. numberY sets the glyph row's bottom at the
      // rect's bottom, the maximum starts one glyph to the right, and the separator sits between
      // the two values.
      int numberX = statusRects[1].width / 2 + ((Config.screenWidth >> 1) + statusRects[1].x);
      int numberY = statusRects[1].height - charHeight + ((Config.screenHeight >> 1) + statusRects[1].y);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.hp).toString(), numberX, numberY, false, Config.screenWidth, Config.screenHeight);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.maxHp + fighter.stats.hpBonus()).toString(), numberX + charWidth, numberY, true, Config.screenWidth, Config.screenHeight);
      // the glyph after the ten digits separates current and maximum value
      TextPainter.drawImageRegion(graphics, slot2Image, numberX, numberY, charWidth * 10, 0, charWidth, charHeight);
      // The clip is reset after each bar; otherwise later drawing would stay limited to the bar's
      // filled width.
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);

      graphics.setClip((Config.screenWidth >> 1) + statusRects[2].x, (Config.screenHeight >> 1) + statusRects[2].y, (statusRects[2].width * fighter.stats.mp) / (fighter.stats.maxMp + fighter.stats.mpBonus()), statusRects[2].height);
      drawFrame(graphics, 2);
      numberX = statusRects[2].width / 2 + ((Config.screenWidth >> 1) + statusRects[2].x);
      numberY = statusRects[2].height - charHeight + ((Config.screenHeight >> 1) + statusRects[2].y);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.mp).toString(), numberX, numberY, false, Config.screenWidth, Config.screenHeight);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.maxMp + fighter.stats.mpBonus()).toString(), numberX + charWidth, numberY, true, Config.screenWidth, Config.screenHeight);
      TextPainter.drawImageRegion(graphics, slot2Image, numberX, numberY, charWidth * 10, 0, charWidth, charHeight);
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);

      // Rage uses a fixed 0 to 100 scale, so the bar fills rage percent of its width and the
      // maximum is always drawn as 100.
      graphics.setClip((Config.screenWidth >> 1) + statusRects[3].x, (Config.screenHeight >> 1) + statusRects[3].y, (statusRects[3].width * fighter.stats.rage) / 100, statusRects[3].height);
      drawFrame(graphics, 3);
      numberX = statusRects[3].width / 2 + ((Config.screenWidth >> 1) + statusRects[3].x);
      numberY = statusRects[3].height - charHeight + ((Config.screenHeight >> 1) + statusRects[3].y);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.rage).toString(), numberX, numberY, false, Config.screenWidth, Config.screenHeight);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(100).toString(), numberX + charWidth, numberY, true, Config.screenWidth, Config.screenHeight);
      TextPainter.drawImageRegion(graphics, slot2Image, numberX, numberY, charWidth * 10, 0, charWidth, charHeight);
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);

      drawFrame(graphics, 4);
      // Centres the name in the last status rect, using the fixed character width.
      int textX = (statusRects[statusRects.length - 1].width - game.fontRenderer.charWidth() * fighter.stats.name.length()) / 2;
      int textY = (statusRects[statusRects.length - 1].height - game.fontRenderer.lineHeight()) / 2;

      game.fontRenderer.drawText(graphics, fighter.stats.name, textX + ((Config.screenWidth >> 1) + statusRects[statusRects.length - 1].x), textY + ((Config.screenHeight >> 1) + statusRects[statusRects.length - 1].y), 0);
    } else {
      // Enemy HP is scaled by maxHp alone, without the hpBonus used for allies.
      graphics.setClip((Config.screenWidth >> 1) + statusRects[1].x, (Config.screenHeight >> 1) + statusRects[1].y, (statusRects[1].width * fighter.stats.hp) / fighter.stats.maxHp, statusRects[1].height);
      drawFrame(graphics, 1);
      int numberX = statusRects[1].width / 2 + ((Config.screenWidth >> 1) + statusRects[1].x);
      int numberY = statusRects[1].height - charHeight + ((Config.screenHeight >> 1) + statusRects[1].y);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.hp).toString(), numberX, numberY, false, Config.screenWidth, Config.screenHeight);
      TextPainter.drawNumber(graphics, slot2Image, 11, new StringBuffer().append("").append(fighter.stats.maxHp).toString(), numberX + charWidth, numberY, true, Config.screenWidth, Config.screenHeight);
      TextPainter.drawImageRegion(graphics, slot2Image, numberX, numberY, charWidth * 10, 0, charWidth, charHeight);
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);

      // A zero-width clip draws nothing of the MP and rage bars for enemies. The clip is then
      // restored.
      graphics.setClip((Config.screenWidth >> 1) + statusRects[2].x, (Config.screenHeight >> 1) + statusRects[2].y, 0, statusRects[2].height);
      drawFrame(graphics, 2);
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
      graphics.setClip((Config.screenWidth >> 1) + statusRects[3].x, (Config.screenHeight >> 1) + statusRects[3].y, 0, statusRects[3].height);
      drawFrame(graphics, 3);
      graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
      drawFrame(graphics, 4);
      int textX = (statusRects[statusRects.length - 1].width - game.fontRenderer.charWidth() * fighter.stats.name.length()) / 2;
      int textY = (statusRects[statusRects.length - 1].height - game.fontRenderer.lineHeight()) / 2;

      game.fontRenderer.drawText(graphics, fighter.stats.name, textX + ((Config.screenWidth >> 1) + statusRects[statusRects.length - 1].x), textY + ((Config.screenHeight >> 1) + statusRects[statusRects.length - 1].y), 0);
    }
  }

  private void drawBackButton(Graphics graphics) {
    // Centres an 11x11 region, taken from x 10 of the return image, in the last layout rect.
    int borderWidth = (layoutRects[layoutRects.length - 1].width - 11) / 2;
    int borderHeight = (layoutRects[layoutRects.length - 1].height - 11) / 2;
    TextPainter.drawImageRegion(graphics, returnImage, borderWidth + ((Config.screenWidth >> 1) + layoutRects[layoutRects.length - 1].x), borderHeight + ((Config.screenHeight >> 1) + layoutRects[layoutRects.length - 1].y), 10, 0, 11, 11);
  }

  private void drawFrame(Graphics graphics, int slotIndex) {
    // UI frames are drawn anchored at screen centre, which matches the centre-relative rects used
    // everywhere else.
    uiSprites.getFrame(slotIndex).draw(graphics, Config.screenWidth >> 1, Config.screenHeight >> 1);
  }

  /**
   * Scrolls the description up through the third-from-last rect. Lines start just below the box
   * and rise one pixel per paint.
   */
  private void drawMessageScroll(Graphics graphics) {
    graphics.setFont(Config.font);
    graphics.setColor(0);
    int textX = (Config.screenWidth >> 1) + layoutRects[layoutRects.length - 3].x;
    int textY = (Config.screenHeight >> 1) + layoutRects[layoutRects.length - 3].y;

    graphics.setClip((Config.screenWidth >> 1) + layoutRects[layoutRects.length - 3].x, (Config.screenHeight >> 1) + layoutRects[layoutRects.length - 3].y, layoutRects[layoutRects.length - 3].width, layoutRects[layoutRects.length - 3].height);

    scrollPos++;
    // Wraps when the whole text has passed out of the box. For example, 4 lines of 12 px in a 30
    // px box restart after position 78.
    if (scrollPos > Config.fontHeight * lineCount + layoutRects[layoutRects.length - 3].height) {
      scrollPos = 0;
    }
    for (int i = 0; messageLines != null && i < messageLines.length; i++) {
      graphics.drawString(messageLines[i], textX, textY + layoutRects[layoutRects.length - 3].height + i * Config.fontHeight - scrollPos, 0);
    }
    graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
  }

  /**
   * Sizes a rounded box to the widest line plus 20 px, and to lines × (font height + 3) + 10 px,
   * centred on the screen. For example, widest 100 px with 3 lines at a 12 px font gives 120 × 55.
   */
  private void drawRewardBox(Graphics graphics) {
    int lineHeight = Config.fontHeight + 3;
    int boxWidth = maxLineWidth + 20;
    int boxHeight = lineCount * lineHeight + 10;
    int borderWidth = (Config.screenWidth - boxWidth) / 2;
    int borderHeight = (Config.screenHeight - boxHeight) / 2;
    graphics.setColor(8046847);
    graphics.fillRoundRect(borderWidth, borderHeight, boxWidth, boxHeight, 5, 5);
    graphics.setColor(1148086);
    // The inner fill is inset 2 px, which leaves the first colour as a border.
    graphics.fillRoundRect(borderWidth + 2, borderHeight + 2, boxWidth - 4, boxHeight - 4, 5, 5);
    // The text block is centred inside the box, giving 10 px side margins and 5 px top margin for
    // the sizes above.
    int textX = (boxWidth - maxLineWidth) / 2;
    int textY = (boxHeight - lineCount * lineHeight) / 2;

    graphics.setFont(Config.font);
    graphics.setColor(16777215);
    for (int i = 0; messageLines != null && i < messageLines.length; i++) {
      graphics.drawString(messageLines[i], textX + borderWidth, textY + borderHeight + i * lineHeight, 0);
    }
  }

  /**
   * Resets the scroll and loads the highlighted item's description. It does nothing when the list
   * is empty or the index is out of range.
   */
  private void showSelectedItem() {
    if (itemList != null && listIndex >= 0 && listIndex < itemList.size()) {
      scrollPos = 0;
      setMessage(((Item) itemList.elementAt(listIndex)).description);
    }
  }

  /**
   * Has no range check, so cursor must already lie within the current team's skill list.
   */
  private void showSelectedSkill() {
    scrollPos = 0;
    setMessage(((Skill) Config.skillLists[teamIndex].elementAt(cursor)).description);
  }

  /**
   * '|' marks hard line breaks. Each piece is then wrapped to the description box width, so
   * layoutRects must be set, which is true only in states 4 and 6.
   */
  private void setMessage(String message) {
    String[] lines = StringUtil.split(message, "|");
    Vector wrappedLines = new Vector();
    for (int i = 0; i < lines.length; i++) {
      String[] wrapped = StringUtil.wrapText(Config.font, lines[i], layoutRects[layoutRects.length - 3].width);
      for (int j = 0; j < wrapped.length; j++) {
        wrappedLines.addElement(wrapped[j]);
      }
    }
    messageLines = new String[wrappedLines.size()];
    wrappedLines.copyInto(messageLines);
    lineCount = messageLines.length;
  }

  /**
   * Copies the reward lines for drawing and records the widest line's pixel width for
   * drawRewardBox.
   */
  private void setRewardLines() {
    messageLines = new String[rewardLines.size()];
    rewardLines.copyInto(messageLines);
    lineCount = messageLines.length;
    int maxWidth = 0;
    for (int i = 0; i < messageLines.length; i++) {
      int width = Config.font.stringWidth(messageLines[i]);
      if (maxWidth < width) {
        maxWidth = width;
      }
    }
    maxLineWidth = maxWidth;
  }

  /**
   * Runs once per frame in three steps: the post-action pause, an update of every fighter, and the
   * input or resolution for the current state. It then clears keys so that a press acts on one
   * frame only.
   */
  public final void update() {
    // Post-action pause: after the active unit has acted and the target shows a number, count 20
    // frames and clear the number (on every listed fighter for modes 2 and 3). Then the battle is
    // ended or the turn is passed.
    if (activeUnit != null && activeUnit.acted && targetUnit != null) {
      if (targetUnit.hasDamage()) {
        System.out.println(new StringBuffer().append("显示 加血 减血 等 = ").append(blinkCounter).toString());
        blinkCounter++;
        if (blinkCounter >= 20) {
          blinkCounter = 0;
          if (battleMode == 0 || battleMode == 1 || battleMode == 4 || battleMode == 5 || battleMode == 6) {
            targetUnit.clearDamage(targetUnit.damageKind());
          } else if (battleMode == 2 || battleMode == 3) {
            for (int i = 0; i < activeUnit.effects.size(); i++) {
              Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
              fighter.evaded = false;
              fighter.clearDamage(fighter.damageKind());
            }
          }
          // Defeat is checked before victory, so if both sides fall during one action, the battle
          // counts as lost.
          if (allAlliesDead()) {
            allyDefeated = true;
            setState(13);
            return;
          }
          if (allEnemiesDead()) {
            victory = true;
            setState(13);
            return;
          }
          nextTurn();
        }
      }
    }

    for (int i = 0; i < allyUnits.size(); i++) {
      Fighter fighter = (Fighter) allyUnits.elementAt(i);
      fighter.update();
    }
    for (int i = 0; i < enemyUnits.size(); i++) {
      Fighter fighter = (Fighter) enemyUnits.elementAt(i);
      fighter.update();
    }

    switch (state) {
      case 0:
        updateTeamSelect();
        break;
      case 1:
        // Prev and next wrap around the four actions in both directions.
        if (Config.isPrev()) {
          selectedIndex--;
          if (selectedIndex < 0) {
            selectedIndex = actionNames.length - 1;
          }
        } else if (Config.isNext()) {
          selectedIndex++;
          if (selectedIndex > actionNames.length - 1) {
            selectedIndex = 0;
          }
        } else if (!Config.isConfirm()) {
          if (Config.backPressed()) {
            setState(0);
          }
        } else {
          switch (selectedIndex) {
            case 0:
              battleMode = 0;
              setState(2);
              break;
            case 1:
              setState(4);
              break;
            case 2:
              setState(6);
              break;
            case 3:
              // In a boss battle, flee is refused with a message and the battle stays in the
              // action menu.
              if (hasBoss) {
                fled = false;
                SaveManager.showMessage("boss战不能逃跑", true);
                Config.clearKeys();
              } else {
                setState(8);
              }
              break;
            default:
              break;
          }
        }
        break;
      case 2:
        updateTargetSelect();
        break;
      case 3:
        // A normal attack resolves when the attacker's sprite finishes. HP is clamped at 0, with
        // Fighter state 2 for a dead target and 0 otherwise, and setting acted starts the
        // end-of-action pause.
        if (activeUnit.sprite.isFinished()) {
          activeUnit.restoreMp();
          applyDamage(activeUnit, targetUnit, 0);
          targetUnit.stats.hp -= targetUnit.damage;
          if (targetUnit.stats.hp <= 0) {
            targetUnit.stats.hp = 0;
            targetUnit.setState(2);
          } else {
            targetUnit.setState(0);
          }
          activeUnit.acted = true;
        }
        // When the target evaded, this separate 20-frame count clears evaded and passes the turn.
        if (activeUnit.acted && targetUnit.evaded) {
          System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
          blinkCounter++;
          if (blinkCounter >= 20) {
            blinkCounter = 0;
            targetUnit.evaded = false;
            nextTurn();
          }
        }
        break;
      case 4:
        // The cursor clamps at both ends, and the window follows it. With 5 skills, pressing next
        // from the top gives cursor and offset 1/0, 2/1, 3/2, then 4/2, because offset stops at
        // size - 3. Prev scrolls back while cursor <= size - 3.
        if (Config.isPrev()) {
          cursor--;
          if (cursor < 0) {
            cursor = 0;
          }
          if (cursor <= Config.skillLists[teamIndex].size() - 3) {
            scrollOffset--;
            if (scrollOffset < 0) {
              scrollOffset = 0;
            }
          }
          showSelectedSkill();
        } else if (Config.isNext()) {
          cursor++;
          if (cursor > Config.skillLists[teamIndex].size() - 1) {
            cursor = Config.skillLists[teamIndex].size() - 1;
          }
          if (cursor >= 2) {
            scrollOffset++;
            if (scrollOffset > Config.skillLists[teamIndex].size() - 3) {
              scrollOffset = Config.skillLists[teamIndex].size() - 3;
            }
          }
          showSelectedSkill();
        } else if (!Config.isConfirm()) {
          if (Config.backPressed()) {
            setState(1);
          }
        } else {
          // Kind 0 costs MP and kind 1 costs rage. When the stock is short, a message is shown and
          // the method returns before the final clearKeys, so keys are cleared here instead.
          selectedSkill = (Skill) Config.skillLists[teamIndex].elementAt(cursor);
          int skillKind = selectedSkill.kind;
          switch (skillKind) {
            case 0:
              if (activeUnit.stats.mp < selectedSkill.mpCost) {
                SaveManager.showMessage("法力不足", true);
                Config.clearKeys();
                return;
              }
              break;
            case 1:
              if (activeUnit.stats.rage < selectedSkill.rageCost) {
                SaveManager.showMessage("怒气不足", true);
                Config.clearKeys();
                return;
              }
              break;
          }
          // battleMode is chosen by list position, not by skill kind: position 2 is the area skill
          // and 0, 1 and 3 are single-target. Other positions keep the previous battleMode.
          switch (cursor) {
            case 0:
              battleMode = 1;
              break;
            case 1:
              battleMode = 1;
              break;
            case 2:
              battleMode = 2;
              break;
            case 3:
              battleMode = 1;
              break;
          }
          // Goes through target selection. For battleMode 2, updateTargetSelect passes straight on
          // to state 5.
          setState(2);
        }
        break;
      case 5:
        if (battleMode == 1) {
          if (activeUnit.sprite.isFinished()) {
            // The first finished frame only puts the target into its reaction state, and damage
            // lands on a later frame. confirmPending tells the two apart, and setState(5) clears
            // it.
            if (!confirmPending) {
              confirmPending = true;
              targetUnit.setState(1);
            } else {
              activeUnit.restoreMp();
              applyDamage(activeUnit, targetUnit, 1);
              targetUnit.stats.hp -= targetUnit.damage;
              if (targetUnit.stats.hp <= 0) {
                targetUnit.stats.hp = 0;
                targetUnit.setState(2);
              } else {
                targetUnit.setState(0);
              }
              activeUnit.acted = true;
            }
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;

            if (blinkCounter >= 20) {
              blinkCounter = 0;
              targetUnit.evaded = false;
              nextTurn();
            }
          }
        } else if (battleMode == 2) {
          // Once the caster's animation finishes, every listed enemy reacts. The effect then
          // plays, and when it finishes each enemy takes skill damage.
          if (activeUnit.sprite.isFinished() && !areaPending) {
            areaPending = true;
            for (int i = 0; i < activeUnit.effects.size(); i++) {
              Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
              fighter.setState(1);
            }
            activeUnit.restoreMp();
          }
          if (areaPending) {
            // The effect action is chosen by teamIndex, so each ally's area skill has its own
            // animation. It is set again on every frame while pending.
            effectPlayer.setAction(teamIndex, 1);

            if (effectPlayer.isFinished()) {
              // The sheet is reset so the next area skill plays from the start.
              effectPlayer.reset();

              areaPending = false;
              for (int i = 0; i < activeUnit.effects.size(); i++) {
                Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
                applyDamage(activeUnit, fighter, 1);
                fighter.stats.hp -= fighter.damage;
                if (fighter.stats.hp <= 0) {
                  fighter.stats.hp = 0;
                  fighter.setState(2);
                } else {
                  fighter.setState(0);
                }
              }
              activeUnit.acted = true;
            }
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;
            if (blinkCounter >= 20) {
              blinkCounter = 0;
              for (int i = 0; i < activeUnit.effects.size(); i++) {
                Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
                fighter.evaded = false;
                fighter.clearDamage(fighter.damageKind());
              }

              nextTurn();
            }
          }
        }
        break;
      case 6:
        // Item list navigation works like the skill list's, except that on an empty list
        // navigation and confirm do nothing.
        if (Config.isPrev()) {
          if (hasNoItems()) {
            return;
          }
          listIndex--;
          if (listIndex < 0) {
            listIndex = 0;
          }
          if (listIndex <= itemList.size() - 3) {
            listScroll--;
            if (listScroll < 0) {
              listScroll = 0;
            }
          }
          showSelectedItem();
          selectedItem = (Item) itemList.elementAt(listIndex);
        } else if (Config.isNext()) {
          if (hasNoItems()) {
            return;
          }
          listIndex++;
          if (listIndex > itemList.size() - 1) {
            listIndex = itemList.size() - 1;
          }
          if (listIndex >= 2) {
            listScroll++;
            if (listScroll > itemList.size() - 3) {
              listScroll = itemList.size() - 3;
            }
          }
          showSelectedItem();
          selectedItem = (Item) itemList.elementAt(listIndex);
        } else if (!Config.isConfirm()) {
          if (Config.backPressed()) {
            setState(1);
          }
        } else {
          // Confirming with no items stays in the list.
          if (hasNoItems()) {
            return;
          }
          setState(7);
        }
        break;
      case 7:
        // Target selection cycles through every ally, including dead ones, using enemyIndex as the
        // ally index.
        if (Config.isPrev()) {
          enemyIndex--;
          if (enemyIndex < 0) {
            enemyIndex = allyUnits.size() - 1;
          }
          targetUnit = (Fighter) allyUnits.elementAt(enemyIndex);
        } else if (Config.isNext()) {
          enemyIndex++;
          if (enemyIndex > allyUnits.size() - 1) {
            enemyIndex = 0;
          }
          targetUnit = (Fighter) allyUnits.elementAt(enemyIndex);
        } else if (!Config.isConfirm()) {
          if (Config.backPressed()) {
            setState(1);
          }
        } else {
          // Only the item with this id can be used on a dead target, and it is refused on a living
          // one. Other items on a living target are used only when no damage or heal number is
          // showing.
          if (targetUnit.dead) {
            if (selectedItem.id.equals("营养剂")) {
              int healed = targetUnit.stats.useItem(selectedItem);
              targetUnit.addHeal(healed);

              // After healing, HP below 30% of the total maximum gives state 3, and HP at or above
              // it gives state 0. With a maximum of 200 the threshold is 60, so HP 59 gives state
              // 3. HP still at 0 keeps the current state.
              if (targetUnit.stats.hp > 0 && targetUnit.stats.hp < (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
                targetUnit.setState(3);
              } else if (targetUnit.stats.hp >= (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
                targetUnit.setState(0);
              }
              activeUnit.acted = true;
            } else {
              SaveManager.showMessage("此人已昏死，吃喝不进，请撒营养剂", true);
            }
          } else if (selectedItem.id.equals("营养剂")) {
            SaveManager.showMessage("活着就要节约。。。", true);
          } else {
            if (targetUnit.hasDamage()) {
              return;
            }
            int randomValue = targetUnit.stats.useItem(selectedItem);
            targetUnit.addHeal(randomValue);
            if (targetUnit.stats.hp > 0 && targetUnit.stats.hp < (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(3);
            } else if (targetUnit.stats.hp >= (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(0);
            }
            activeUnit.acted = true;
          }
        }
        break;
      case 8: {
        // A roll below 20 escapes to the map. A failure spends the active unit's turn.
        int random = StringUtil.randomBetween(0, 100);

        if (random < 20) {
          fled = true;
        } else {
          fled = false;
        }
        if (fled) {
          SaveManager.showMessage("逃跑成功", true);
          game.switchScene(game.mapScene, -1, true, true, true);
        } else {
          SaveManager.showMessage("逃跑失败", true);
          activeUnit.acted = true;
          nextTurn();
        }
        break;
      }
      case 9:
        // State 9 only passes to state 10 on the next frame.
        setState(10);
        break;
      case 10: {
        // The enemy's action is chosen by its name. The first name attacks below 99 and otherwise
        // uses the special (mode 4). The second attacks below 70 and otherwise hits every living
        // ally (mode 3). Any other enemy attacks below 50 and otherwise uses mode 5.
        int randomValue = StringUtil.randomBelow(100);
        if (activeUnit.stats.name.equals("\u4e5e\u4e10")) {
          if (randomValue < 99) {
            battleMode = 0;
            setState(11);
          } else {
            battleMode = 4;
            specialReady = false;
            setState(11);
          }
        } else if (activeUnit.stats.name.equals("杰斯")) {
          if (randomValue < 70) {
            battleMode = 0;
            setState(11);
          } else {
            battleMode = 3;
            // For mode 3, every living ally is listed for damage, and the first living ally
            // becomes the main target whose evade flag is checked.
            if (activeUnit.effects.size() > 0) {
              activeUnit.effects.removeAllElements();
            }
            for (int i = 0; i < allyUnits.size(); i++) {
              Fighter fighter = (Fighter) allyUnits.elementAt(i);
              if (!fighter.dead) {
                activeUnit.effects.addElement(fighter);
              }
            }
            teamIndex = -1;
            do {
              teamIndex++;
              if (teamIndex > allyUnits.size() - 1) {
                teamIndex = 0;
              }
              targetUnit = (Fighter) allyUnits.elementAt(teamIndex);
            } while (targetUnit.dead);
            setState(11);
          }
        } else if (randomValue < 50) {
          battleMode = 0;
          setState(11);
        } else {
          battleMode = 5;
          setState(11);
        }
        break;
      }
      case 11:
        // Steps forward from the chosen ally, wrapping, until a living ally is found.
        while (targetUnit.dead) {
          teamIndex++;
          if (teamIndex > allyUnits.size() - 1) {
            teamIndex = 0;
          }
          targetUnit = (Fighter) allyUnits.elementAt(teamIndex);
        }

        setState(12);
        break;
      case 12:
        if (battleMode == 0) {
          // The hit flag is raised on the animation frame given by frameOf(animFrame). Damage
          // lands only when the whole animation finishes.
          if (activeUnit.sprite.frameIndex() == activeUnit.sprite.frameOf(activeUnit.animFrame)) {
            targetUnit.hit = true;
          }
          if (activeUnit.sprite.isFinished()) {
            targetUnit.restoreMp();
            applyDamage(activeUnit, targetUnit, 0);
            targetUnit.stats.hp -= targetUnit.damage;
            if (targetUnit.stats.hp <= 0) {
              targetUnit.stats.hp = 0;
              targetUnit.setState(2);
            } else if (targetUnit.stats.hp > 0 && targetUnit.stats.hp < (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(3);
            } else if (targetUnit.stats.hp >= (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(0);
            }
            activeUnit.acted = true;
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;
            if (blinkCounter >= 20) {
              blinkCounter = 0;
              targetUnit.evaded = false;
              nextTurn();
            }
          }
        } else if (battleMode == 3) {
          if (activeUnit.sprite.frameIndex() == activeUnit.sprite.frameOf(activeUnit.animFrame)) {
            targetUnit.hit = true;
          }
          if (activeUnit.sprite.isFinished()) {
            for (int i = 0; i < activeUnit.effects.size(); i++) {
              Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
              // In mode 3, each listed ally that did not evade takes normal-attack damage, and its
              // state follows the same 30% rule.
              if (!fighter.evaded) {
                fighter.restoreMp();
                applyDamage(activeUnit, fighter, 0);
                fighter.stats.hp -= fighter.damage;
                if (fighter.stats.hp <= 0) {
                  fighter.stats.hp = 0;
                  fighter.setState(2);
                } else if (fighter.stats.hp > 0 && fighter.stats.hp < (fighter.stats.maxHp + fighter.stats.hpBonus()) * 30 / 100) {
                  fighter.setState(3);
                } else if (fighter.stats.hp >= (fighter.stats.maxHp + fighter.stats.hpBonus()) * 30 / 100) {
                  fighter.setState(0);
                }
              }
            }
            activeUnit.acted = true;
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;
            if (blinkCounter >= 20) {
              blinkCounter = 0;
              for (int i = 0; i < activeUnit.effects.size(); i++) {
                Fighter fighter = (Fighter) activeUnit.effects.elementAt(i);
                fighter.evaded = false;
                fighter.clearDamage(fighter.damageKind());
              }
              nextTurn();
            }
          }
        } else if (battleMode == 4) {
          // Mode 4 waits for the enemy's own animation, then plays effect action 2 at the target.
          // Damage lands only when the effect finishes.
          if (activeUnit.sprite.isFinished() && !specialReady) {
            specialReady = true;
          }
          if (specialReady) {
            effectPlayer.setAction(2, 1);

            if (effectPlayer.isFinished()) {
              targetUnit.restoreMp();
              applyDamage(activeUnit, targetUnit, 0);
              targetUnit.stats.hp -= targetUnit.damage;
              if (targetUnit.stats.hp <= 0) {
                targetUnit.stats.hp = 0;
                targetUnit.setState(2);
              } else if (targetUnit.stats.hp > 0 && targetUnit.stats.hp < (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
                targetUnit.setState(3);
              } else if (targetUnit.stats.hp >= (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
                targetUnit.setState(0);
              }
              specialReady = false;
              activeUnit.acted = true;
            }
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;
            if (blinkCounter >= 20) {
              blinkCounter = 0;
              targetUnit.evaded = false;
              nextTurn();
            }
          }
        } else if (battleMode == 5) {
          // In mode 5, the target reacts at the animation's end frame, is marked hit at
          // frameOf(animFrame), and takes damage when the animation finishes.
          if (activeUnit.sprite.frameIndex() == activeUnit.sprite.endFrameOf(activeUnit.animFrame)) {
            targetUnit.setState(1);
          }
          if (activeUnit.sprite.frameIndex() == activeUnit.sprite.frameOf(activeUnit.animFrame)) {
            targetUnit.hit = true;
          }
          if (activeUnit.sprite.isFinished()) {
            targetUnit.restoreMp();
            applyDamage(activeUnit, targetUnit, 0);
            targetUnit.stats.hp -= targetUnit.damage;
            if (targetUnit.stats.hp <= 0) {
              targetUnit.stats.hp = 0;
              targetUnit.setState(2);
            } else if (targetUnit.stats.hp > 0 && targetUnit.stats.hp < (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(3);
            } else if (targetUnit.stats.hp >= (targetUnit.stats.maxHp + targetUnit.stats.hpBonus()) * 30 / 100) {
              targetUnit.setState(0);
            }
            activeUnit.acted = true;
          }
          if (activeUnit.acted && targetUnit.evaded) {
            System.out.println(new StringBuffer().append("^^^闪躲^^^ = ").append(blinkCounter).toString());
            blinkCounter++;
            if (blinkCounter >= 20) {
              blinkCounter = 0;
              targetUnit.evaded = false;
              nextTurn();
            }
          }
        }
        break;
      case 13:
        if (allyDefeated) {
          // On the second pass through the defeat branch, the battle leaves for the map. In story
          // mode the map is also set to phase 2 and refreshed.
          if (retryCount != 0) {
            if (!storyMode) {
              game.switchScene(game.mapScene, -1, true, true, true);
            } else {
              game.switchScene(game.mapScene, -1, true, true, true);
              game.mapScene.phase = 2;
              game.mapScene.refresh();
            }
            Config.clearKeys();
            return;
          }
          // Outside story mode, the party is restored to full HP and MP with rage 0 before
          // leaving. In story mode, a message is shown instead.
          if (!storyMode) {
            for (int i = 0; i < allyUnits.size(); i++) {
              Fighter fighter = (Fighter) allyUnits.elementAt(i);
              fighter.stats.hp = fighter.stats.maxHp + fighter.stats.hpBonus();
              fighter.stats.mp = fighter.stats.maxMp + fighter.stats.mpBonus();
              fighter.stats.rage = 0;
            }
          } else {
            SaveManager.showMessage("英雄已死，请重新来过！", true);
          }
          retryCount++;
        }
        // The first confirm shows the loot page after the experience page; the second returns to
        // the map.
        if (Config.isConfirm() && victory) {
          rewardStep++;
          if (rewardStep < 2) {
            setState(13);
          } else {
            victory = false;
            game.switchScene(game.mapScene, -1, true, true, true);
          }
        }
        break;
    }
    // Clearing keys here makes each press act on one frame only. The early returns above skip it.
    Config.clearKeys();
  }

  /**
   * Area skills skip manual targeting. Prev and next step to the previous or next living enemy,
   * wrapping. Confirm starts a normal attack (mode 0) or a single-target skill (mode 1), and back
   * returns to the action menu.
   */
  private void updateTargetSelect() {
    if (battleMode == 2) {
      setState(5);
      Config.clearKeys();
    } else if (Config.isPrev()) {
      do {
        enemyIndex--;
        if (enemyIndex < 0) {
          enemyIndex = enemyUnits.size() - 1;
        }
        targetUnit = (Fighter) enemyUnits.elementAt(enemyIndex);
      } while (targetUnit.dead);
    } else if (Config.isNext()) {
      do {
        enemyIndex++;
        if (enemyIndex > enemyUnits.size() - 1) {
          enemyIndex = 0;
        }
        targetUnit = (Fighter) enemyUnits.elementAt(enemyIndex);
      } while (targetUnit.dead);
    } else if (Config.isConfirm()) {
      if (battleMode == 0) {
        setState(3);
      } else if (battleMode == 1) {
        setState(5);
      }
    } else if (Config.backPressed()) {
      setState(1);
    }
  }

  // hands the turn to the next unit of the current side, or to the other side once all have acted
  private void nextTurn() {
    if (activeUnit.side == 0) {
      System.out.println("我方行动中……");
      // The ally side keeps the turn while any living ally has not acted.
      boolean allActed = true;
      for (int i = 0; i < allyUnits.size(); i++) {
        Fighter fighter = (Fighter) allyUnits.elementAt(i);
        if (!fighter.dead && !fighter.acted) {
          allActed = false;
          break;
        }
      }
      if (allActed) {
        System.out.println("转为敌方行动");
        selectedSkill = null;
        selectedItem = null;

        activeUnit = (targetUnit = null);
        // Starting from -1 makes the first living enemy, by list order, open the enemy side's
        // turn.
        enemyIndex = -1;
        do {
          enemyIndex++;
          if (enemyIndex > enemyUnits.size() - 1) {
            enemyIndex = 0;
          }
          activeUnit = (Fighter) enemyUnits.elementAt(enemyIndex);
          System.out.println(new StringBuffer().append("敌方攻击者 = ").append(activeUnit.stats.name).toString());
        } while (activeUnit.dead);
        setState(9);
      } else {
        System.out.println("我方继续行动");
        // Advances teamIndex, wrapping, past allies that are dead or have already acted. Control
        // then returns to state 0 so the player can pick the unit.
        do {
          teamIndex++;
          if (teamIndex > allyUnits.size() - 1) {
            teamIndex = 0;
          }
          activeUnit = (Fighter) allyUnits.elementAt(teamIndex);
          System.out.println(new StringBuffer().append("我方 新攻击者名称 = ").append(activeUnit.stats.name).toString());
        } while (activeUnit.dead || activeUnit.acted);
        setState(0);
      }
    } else {
      System.out.println("敌方行动中……");
      if (allEnemiesActed()) {
        System.out.println("转为我方行动");
        // At the start of a new round, acted is cleared for every living fighter on both sides,
        // and the first living ally takes the turn.
        for (int i = 0; i < allyUnits.size(); i++) {
          Fighter fighter = (Fighter) allyUnits.elementAt(i);
          if (!fighter.dead) {
            fighter.acted = false;
          }
        }
        for (int i = 0; i < enemyUnits.size(); i++) {
          Fighter fighter = (Fighter) enemyUnits.elementAt(i);
          if (!fighter.dead) {
            fighter.acted = false;
          }
        }
        activeUnit = (targetUnit = null);
        teamIndex = -1;
        do {
          teamIndex++;
          if (teamIndex > allyUnits.size() - 1) {
            teamIndex = 0;
          }
          activeUnit = (Fighter) allyUnits.elementAt(teamIndex);
          System.out.println(new StringBuffer().append("我方攻击者 = ").append(activeUnit.stats.name).toString());
        } while (activeUnit.dead);
        setState(0);
      } else {
        System.out.println("敌方继续行动");
        // Moves to the next living enemy that has not acted and goes straight to state 10 to
        // choose its action.
        do {
          enemyIndex++;
          if (enemyIndex > enemyUnits.size() - 1) {
            enemyIndex = 0;
          }
          activeUnit = (Fighter) enemyUnits.elementAt(enemyIndex);
          System.out.println(new StringBuffer().append("敌方 新攻击者名称 = ").append(activeUnit.stats.name).toString());
        } while (activeUnit.dead || activeUnit.acted);
        setState(10);
      }
    }
  }

  /**
   * True when no living enemy is left with acted unset. This includes an empty list or a list
   * where every enemy is dead.
   */
  private boolean allEnemiesActed() {
    for (int i = 0; i < enemyUnits.size(); i++) {
      Fighter fighter = (Fighter) enemyUnits.elementAt(i);
      if (!fighter.dead && !fighter.acted) {
        return false;
      }
    }
    return true;
  }

  /**
   * In state 0, prev and next skip allies that are dead or have already acted, and confirm opens
   * the action menu.
   */
  private void updateTeamSelect() {
    if (Config.isPrev()) {
      do {
        teamIndex--;
        if (teamIndex < 0) {
          teamIndex = allyUnits.size() - 1;
        }
        activeUnit = (Fighter) allyUnits.elementAt(teamIndex);
      } while (activeUnit.acted || activeUnit.dead);
    } else if (Config.isNext()) {
      do {
        teamIndex++;
        if (teamIndex > allyUnits.size() - 1) {
          teamIndex = 0;
        }
        activeUnit = (Fighter) allyUnits.elementAt(teamIndex);
      } while (activeUnit.acted || activeUnit.dead);
    } else if (Config.isConfirm()) {
      setState(1);
    }
  }

  // damageType 0 is a normal attack, 1 a skill scaled by its power percentage
  private void applyDamage(Fighter attacker, Fighter target, int damageType) {
    // A dodge always deals 0. Otherwise the damage is attackPower() minus the target's defence(),
    // scaled by the skill's power percentage for type 1, and doubled when the attacker is
    // attacking. For example, attack power 50 at skill power 150 gives 75, minus 10 gives 65, and
    // doubling gives 130. Negative results are passed on unchanged.
    int damageDealt = 0;
    int hit = 0;
    if (damageType == 0) {
      hit = attacker.attackPower() - target.defence();
      damageDealt = 0;
      if (!(target.evaded)) {
        if (!attacker.attacking) {
          damageDealt = hit;
        } else {
          damageDealt = hit << 1;
        }
      }
      target.takeDamage(damageDealt);
      System.out.println(new StringBuffer().append("普通伤害：").append(damageDealt).toString());
    } else if (damageType == 1) {
      // Skill power is a percentage applied with integer division. For example, attack 33 at power
      // 150 gives 49 before defence is subtracted.
      hit = attacker.attackPower() * selectedSkill.power / 100 - target.defence();
      damageDealt = 0;
      if (!(target.evaded)) {
        if (!attacker.attacking) {
          damageDealt = hit;
        } else {
          damageDealt = hit << 1;
        }
      }

      target.takeDamage(damageDealt);
      System.out.println(new StringBuffer().append("技能伤害：").append(damageDealt).toString());
    }
  }

  /**
   * Returns true for an empty list as well.
   */
  private boolean allAlliesDead() {
    for (int i = 0; i < allyUnits.size(); i++) {
      Fighter fighter = (Fighter) allyUnits.elementAt(i);
      if (!fighter.dead) {
        return false;
      }
    }
    return true;
  }

  private boolean allEnemiesDead() {
    for (int i = 0; i < enemyUnits.size(); i++) {
      Fighter fighter = (Fighter) enemyUnits.elementAt(i);
      if (!fighter.dead) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reads nothing from the stream.
   */
  public final void read(DataInputStream dataInputStream) {
  }

  /**
   * Does nothing with the event.
   */
  public final void bind(Event event) {
  }
}
