/*
 * Runs the front end as a state machine: update() reads keys and changes state or loads assets,
 * and paint() draws the matching screen, while the logo animation and the about scroll advance
 * inside paint() instead. Start-up goes from the sound prompt through the logo animation, loading
 * and story to the menu. Menu items 2 to 8 cycle with wrap-around and branch to save slots, help,
 * about, the quit prompt and the closing screen. Images and sprite sheets load when a screen first
 * needs them and are dropped when it is left. Logos go after the animation, story sheets when the
 * story ends, and the UI sheet through release(), with loadMenu() bringing it back. Help and about
 * text is wrapped once in the constructor into static arrays.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Front-end screens driven by one integer state: 15 sound prompt, 0 logo animation, 27 loading, 1
 * story, 2 to 8 main menu items, 9 save slots, 10 closing screen, 11 help, 12 about, 13 quit
 * prompt, 14 and 17 game-over screens. Input runs in update() and drawing in paint().
 */
public final class GameMenu implements Drawable
{

    /**
     * Eight images: indices 0 to 5 come from numbered logo files and 6 and 7 from two separately
     * named files; the image indices in logoAnim select from this array.
     */
    private Image[] logos;
    private GameCanvas canvas;
    /**
     * Starts at 15, so the sound prompt is the first screen shown.
     */
    public int state = 15;
    private SpriteSheet uiSprites;
    /**
     * Rectangles of UI sheet frame 0; rectangle 0 is the box the current menu label is centred in.
     */
    public Frame[] menuFrames;
    /**
     * Rectangles of UI sheet frame 3, one per save slot and indexed by slot number, so it needs at
     * least Config.saveSlotCount entries.
     */
    public Frame[] itemFrames;
    /**
     * Counts paints since the last menu move; the highlight frame is drawn only while this is
     * below 2, giving a two-paint flash.
     */
    private int fadeCount;
    /**
     * Which highlight frame flashes: 0 after moving up or left (sheet frame 1), 1 after moving
     * down or right (sheet frame 2).
     */
    private int pulseIndex;
    private SpriteSheet kjSprite;
    private SpriteSheet nSprite;
    private Frame[] kjFrames;
    private String[] storyTexts;
    private int storyIndex;
    /**
     * Height in pixels of the clip that reveals the current story text from the top down; grows by
     * 2 each update tick.
     */
    private int scrollOffset;
    /**
     * Ticks the fully revealed story page has been held; the page advances at 20.
     */
    private int storyFrameCount;
    private int lineHeight;
    /**
     * Frame index forced onto the portrait sheet before each paint of the story.
     */
    private int spriteFrame;
    /**
     * Index into loadingTexts, bumped once per paint of the loading screen and clamped at the last
     * entry.
     */
    private int loadingDots;
    private String[] loadingTexts;
    private boolean storyLoaded;
    /**
     * Set by the sound prompt so the first menu tick applies Config.musicOn once more, then
     * cleared.
     */
    private boolean pendingSound;
    public int saveIndex;
    private static String[] aboutLines;
    /**
     * Y of the first about line; starts one line above the bottom margin and moves up by
     * aboutSpeed per paint.
     */
    private int aboutScroll = Config.canvasHeight - topMargin - Config.fontHeight;
    private int aboutSpeed = 2;
    private static String[] helpLines;
    /**
     * Horizontal text inset in pixels; help and about lines are wrapped to the canvas width minus
     * twice this value.
     */
    private static int textMargin = 25;
    private static int topMargin = 10;
    public int helpPage;
    /**
     * Set as a side effect of loadHelpLines(), so it is only valid after a GameMenu has been
     * constructed.
     */
    public static int helpPageCount;
    private Image gameLogo;
    private Image logo2;
    private Image soundAskImage;
    private Image bgImage;
    private Image lastImage;
    private Image mainBg;
    /**
     * X and y of the logo area inside the background image, then its width and height. Slot x
     * offsets are width/6, 3*width/6 and 5*width/6, i.e. 35, 107 and 179 for 215, all shifted by
     * 10. Every slot's y is 55 + 174/2 = 142 before the per-step offset.
     */
    private int[] logoOffsets = {
        10, 55, 215, 174
    };
    // Per animation step: y offset and image index for each of the three logo slots (-1 hides the slot)
    private int[][] logoAnim = {
        {
            0, 2, 0, 0, 0, 1
        }, {
            0, 2, 0, 0, 0, 1
        }, {
            0, 2, 0, 0, 0, 1
        }, {
            11, 2, 11, 0, 11, 1
        }, {
            0, -1, 0, -1, 0, -1
        }, {
            0, -1, 0, 5, 0, -1
        }, {
            0, -1, 0, -1, 0, -1
        }, {
            0, -1, 0, 5, -2, 6
        }, {
            -2, 6, 0, -1, -2, 7
        }, {
            -2, 7, 0, 5, -2, 6
        }, {
            -2, 6, 0, -1, -2, 7
        }, {
            0, -1, 5, 2, 0, 5
        }, {
            0, 5, 4, 2, 0, -1
        }, {
            0, -1, -4, 2, 0, 5
        }, {
            5, 3, 0, 2, 0, -1
        }, {
            -4, 3, 0, 2, 0, 5
        }, {
            0, 4, 0, 2, 5, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }, {
            0, 4, 0, 2, 0, 3
        }
    };
    /**
     * Current row of logoAnim. paint() leaves state 0 once this reaches logoAnim.length - 5, i.e.
     * 26 for the 31 rows, so rows 26 to 30 are never displayed.
     */
    private int animIndex;
    /**
     * Paint counter for the current row. Starting at 1, the first row lasts two paints and each
     * later row three (0, 1, 2, then advance).
     */
    private int animTick;
    /**
     * True when the closing screen was reached from the quit prompt; back then quits instead of
     * returning to menu item 4.
     */
    private boolean quitOption;

    /**
     * Wraps the help and about text and loads the start-up images; the UI sheet and menu
     * background wait for loadMenu().
     */
    public GameMenu(GameCanvas canvas)
    {
        animIndex = 0;
        animTick = 1;
        quitOption = false;
        this.canvas = canvas;
        helpLines = loadHelpLines();
        aboutLines = loadAboutLines();
        loadLogos();
    }

    /**
     * Splits the help text on "|", wraps each piece, and flattens the results into one array of
     * display lines. It also sets helpPageCount as the ceiling of lines per page, echoing each
     * wrapped line to standard error.
     */
    private static String[] loadHelpLines()
    {
        String s = "\u64CD\u4F5C\u8BF4\u660E|\u5DE6\u8F6F\u952E\uFF1A\u786E\u5B9A/\u83DC\u5355|\u53F3\u8F6F\u952E\uFF1A\u8FD4\u56DE|\u5BFC\u822A\u952E\u6216\u6570\u5B57\u952E2/8/4/6\uFF1A\u4E0A/\u4E0B/\u5DE6/\u53F3\u79FB\u52A8|\u5BFC\u822A\u4E2D\u952E\u6216\u6570\u5B57\u952E5\uFF1A\u786E\u8BA4|*\u53F7\u952E\uFF1A\u67E5\u770B\u5F53\u524D\u4efb\u52a1";
        int j;
        String as[] = StringUtil.split(s, "|");
        Vector vector = new Vector();
        for(int i = 0; i < as.length; i++)
        {
            // Wrap width leaves textMargin on both sides, matching the x that drawHelp() draws at.
            String as1[] = StringUtil.wrapText(Config.font, as[i], Config.canvasWidth - (textMargin << 1));
            for(j = 0; j < as1.length;)
            {
                String s1 = as1[j];
                vector.addElement(s1);
                System.err.println(s1);
                j++;
            }

        }

        String as2[] = new String[vector.size()];
        vector.copyInto(as2);
        // Lines per page: the canvas height less top and bottom margins and the title line, in
        // whole lines. For example, height 320 and font 16 give (320 - 20 - 16) / 16 = 17. The
        // divisor below needs this to be at least 1.
        j = (Config.canvasHeight - (topMargin << 1) - Config.fontHeight) / Config.fontHeight;
        // Ceiling division, e.g. 20 lines at 17 per page gives 1 + 1 = 2 pages.
        helpPageCount = as2.length / j + (as2.length % j != 0 ? 1 : 0);
        return as2;
    }

    /**
     * Same split-and-wrap as the help text but without paging, since the about screen scrolls
     * instead.
     */
    private static String[] loadAboutLines()
    {
        String s = "\u6E38\u620F\u7248\u672C\uFF1A|V1.0|\u670D\u52A1\u63D0\u4F9B\u5546\uFF1A|\u793A\u4F8B\u5DE5\u4F5C\u5BA4|\u5BA2\u670D\u7535\u8BDD\uFF1A|4000000000|\u5BA2\u670DEMAIL\uFF1A|support@studio.example|";
        String as[] = StringUtil.split(s, "|");
        Vector vector = new Vector();
        for(int i = 0; i < as.length; i++)
        {
            String as1[] = StringUtil.wrapText(Config.font, as[i], Config.canvasWidth - (textMargin << 1));
            for(int j = 0; j < as1.length; j++)
                vector.addElement(as1[j]);

        }

        String as2[] = new String[vector.size()];
        vector.copyInto(as2);
        return as2;
    }

    /**
     * Does nothing; assets come from the constructor and loadMenu().
     */
    public final void init()
    {
    }

    /**
     * A failed load prints the trace and leaves that image and every later one in the sequence
     * null, since the whole block shares one try.
     */
    private void loadLogos()
    {
        logos = new Image[8];
        int i;
        try
        {
            for(i = 0; i < logos.length - 2; i++)
                logos[i] = Image.createImage((new StringBuffer()).append("/logo").append(i).append(".png").toString());

            // Indices 6 and 7 are the extra images the later logoAnim rows cycle between.
            logos[6] = Image.createImage("/logo51.png");
            logos[7] = Image.createImage("/logo52.png");
            gameLogo = Image.createImage("/gameLogo.png");
            logo2 = Image.createImage("/logo2.png");
            soundAskImage = Image.createImage("/soundAsk.png");
            bgImage = Image.createImage("/bg00.png");
            lastImage = Image.createImage("/last.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Reloads the UI sheet and background only if release() released them, so it can be called
     * repeatedly. It also resets the highlight flash.
     */
    public final void loadMenu()
    {
        if(uiSprites == null)
            uiSprites = new SpriteSheet("/UI00");
        // Frame rectangles are fetched again on every call, even when the sheet was kept.
        menuFrames = uiSprites.getFrame(0).getRects();
        itemFrames = uiSprites.getFrame(3).getRects();
        fadeCount = 0;
        pulseIndex = 0;
        if(mainBg == null)
            try
            {
                mainBg = Image.createImage("/mainBg.png");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
    }

    /**
     * Frees both story sprite sheets and the page texts; used whenever the story is left, whether
     * it ended or was skipped.
     */
    private void releaseStory()
    {
        if(kjSprite != null)
            kjSprite.release();
        kjSprite = null;
        kjFrames = null;
        storyTexts = null;
        if(nSprite != null)
            nSprite.release();
        nSprite = null;
    }

    /**
     * Prepares the four loading strings, each one dot longer, and clears storyLoaded so the first
     * state-27 tick loads the story assets.
     */
    private void initLoading()
    {
        loadingDots = 0;
        loadingTexts = (new String[] {
            "\u52A0\u8F7D\u4E2D", "\u52A0\u8F7D\u4E2D.", "\u52A0\u8F7D\u4E2D..", "\u52A0\u8F7D\u4E2D..."
        });
        storyLoaded = false;
    }

    /**
     * Per-tick input and logic for the current state. Every path ends in Config.clearKeys(), so
     * each key press is handled in one tick only.
     */
    public final void update()
    {
        switch(state)
        {
        case 1:
            // With a text panel 100 pixels high the reveal takes 50 ticks, followed by 20 held
            // ticks before the next page.
            scrollOffset += 2;
            if(scrollOffset >= kjFrames[1].height)
            {
                storyFrameCount++;
                if(storyFrameCount >= 20)
                {
                    scrollOffset = 0;
                    storyFrameCount = 0;
                    storyIndex++;
                    // The previous portrait sheet is released before the next page picks one;
                    // indices 1 to 3 choose a new sheet and frame, and any other index leaves
                    // nSprite null so no portrait is drawn.
                    if(nSprite != null)
                        nSprite.release();
                    nSprite = null;
                    switch(storyIndex)
                    {
                    case 1:
                        nSprite = new SpriteSheet("/N02");
                        spriteFrame = 14;
                        break;

                    case 2:
                        nSprite = new SpriteSheet("/N10");
                        spriteFrame = 4;
                        break;

                    case 3:
                        nSprite = new SpriteSheet("/E00");
                        spriteFrame = 11;
                        break;
                    }
                    // Past the last of the four texts, control goes to menu item 2 and returns,
                    // skipping the back-key check and the key clear below for this tick.
                    if(storyIndex > storyTexts.length - 1)
                    {
                        storyIndex = 0;
                        state = 2;
                        releaseStory();
                        loadMenu();
                        return;
                    }
                    // Page n uses sheet frame n + 2, so the four pages use frames 2 to 5.
                    kjFrames = kjSprite.getFrame(storyIndex + 2).getRects();
                }
            }
            // Back skips the rest of the story at any point, releasing its assets and loading the
            // menu.
            if(Config.backPressed())
            {
                state = 2;
                releaseStory();
                loadMenu();
            }
            break;

        // Confirm returns to the menu with its assets reloaded; back quits the canvas.
        case 17:
            if(Config.confirmPressed())
            {
                state = 2;
                loadMenu();
            } else
            {
                if(Config.backPressed())
                {
                    GameCanvas.instance.quit();
                }
            }
            break;

        // Select or confirm turns music on and back turns it off. Either way the logo animation
        // (state 0) starts next, with the loading texts ready for state 27.
        case 15:
            if(Config.selectPressed() || Config.confirmPressed())
            {
                Config.musicOn = true;
                canvas.startMusic();
                pendingSound = true;
                state = 0;
                initLoading();
                break;
            }
            if(Config.backPressed())
            {
                Config.musicOn = false;
                canvas.stopMusic();
                pendingSound = true;
                state = 0;
                initLoading();
            }
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // Re-applies the sound choice from the prompt once the menu is reached, then clears
            // the flag so it is not repeated.
            if(pendingSound)
            {
                if(Config.musicOn)
                    canvas.startMusic();
                else
                    canvas.stopMusic();
                pendingSound = false;
            }
            // Up and left wrap from item 2 to 8, down and right from 8 to 2; resetting fadeCount
            // restarts the two-paint highlight flash.
            if(Config.isUp() || Config.isLeft())
            {
                state--;
                if(state < 2)
                    state = 8;
                fadeCount = 0;
                pulseIndex = 0;
                break;
            }
            if(Config.isDown() || Config.isRight())
            {
                state++;
                if(state > 8)
                    state = 2;
                fadeCount = 0;
                pulseIndex = 1;
                break;
            }
            if(Config.selectPressed())
                switch(state)
                {
                // New game frees the menu sheet and background and resets and flushes the map
                // scene; state is left unchanged here.
                case 2:
                    release();
                    canvas.mapScene.reset();
                    canvas.mapScene.flush();
                    break;

                case 3:
                    // Continue opens the save list with slot 0 selected.
                    saveIndex = 0;
                    state = 9;
                    break;

                case 4:
                    // Opens the closing screen with quitOption still false, so back from there
                    // returns to this item.
                    state = 10;
                    break;

                case 5:
                    // Toggles music; paint() reads Config.musicOn each frame, so the item label
                    // follows without further work.
                    Config.musicOn = !Config.musicOn;
                    if(Config.musicOn)
                        canvas.startMusic();
                    else
                        canvas.stopMusic();
                    break;

                case 6:
                    state = 11;
                    break;

                case 7:
                    state = 12;
                    break;

                case 8:
                    state = 13;
                    break;

                }
            break;

        case 9:
            // Selection wraps within Config.saveSlotCount. Only a slot marked in Config.saveExists
            // is loaded, after the menu assets are freed; an empty slot shows a notice and stays
            // on this screen.
            if(Config.isUp() || Config.isLeft())
            {
                saveIndex--;
                if(saveIndex < 0)
                    saveIndex = Config.saveSlotCount - 1;
            } else
            if(Config.isDown() || Config.isRight())
            {
                saveIndex++;
                if(saveIndex > Config.saveSlotCount - 1)
                    saveIndex = 0;
            } else
            if(Config.selectPressed())
            {
                if(Config.saveExists[saveIndex])
                {
                    release();
                    SaveManager.load(canvas, saveIndex);
                } else
                {
                    SaveManager.showNotice("\u65E0\u5B58\u6863", true);
                }
            } else
            if(Config.backPressed())
                state = 3;
            break;

        case 11:
            // Help pages clamp to 0 .. helpPageCount - 1 without wrapping; back resets to page 0
            // so help reopens at its first page.
            if(Config.isUp() || Config.isLeft())
            {
                if(helpPage > 0)
                    helpPage--;
            } else
            if(Config.isDown() || Config.isRight())
            {
                if(helpPage < helpPageCount - 1)
                    helpPage++;
            } else
            if(Config.backPressed())
            {
                helpPage = 0;
                state = 6;
            }
            break;

        case 12:
            // Leaving about resets the scroll position and speed so the text starts from the
            // bottom next time.
            if(Config.backPressed())
            {
                state = 7;
                aboutScroll = Config.canvasHeight - topMargin - Config.fontHeight;
                aboutSpeed = 2;
            }
            break;

        case 13:
            // Confirm goes to the closing screen marked as a quit; back returns to menu item 8.
            if(Config.confirmPressed())
            {
                state = 10;
                quitOption = true;
                break;
            }
            if(Config.backPressed())
                state = 8;
            break;

        case 10:
            // Confirm quits the canvas and then asks the platform to open a web page, printing the
            // trace if no connection handler is found. Back quits only when this screen came from
            // the quit prompt.
            if(Config.confirmPressed())
            {
                GameCanvas.instance.quit();
                try
                {
                    MainLet.instance.platformRequest("http://www.portal.example/gamecms/go/jpgd");
                }
                catch(ConnectionNotFoundException connectionnotfoundexception)
                {
                    connectionnotfoundexception.printStackTrace();
                }
                break;
            }
            if(Config.backPressed())
            {
                if(quitOption)
                    GameCanvas.instance.quit();
                else
                    state = 4;
            }
            break;

        case 14:
            if(Config.confirmPressed())
            {
                state = 2;
                loadMenu();
            } else
            if(Config.backPressed())
                GameCanvas.instance.quit();
            break;

        case 27:
            // The first tick loads the story assets, resets the story counters and calls
            // Config.reset(). The second tick enters the story, so at least one loading paint
            // falls between them.
            if(!storyLoaded)
            {
                storyIndex = 0;
                scrollOffset = 0;
                storyFrameCount = 0;
                lineHeight = Config.fontHeight;
                if(kjSprite == null)
                    kjSprite = new SpriteSheet("/KJ");
                kjFrames = kjSprite.getFrame(storyIndex + 2).getRects();
                storyTexts = (new String[] {
                    "\u732B\u516E\uFF0C\u8FC7\u7740\u88AB\u4E3B\u4EBA\u5BA0\u7231\u7740\u7684\u5E78\u798F\u751F\u6D3B\u3002\u6545\u4E8B\u7684\u4E3B\u89D2\uFF0C\u559C\u6B22\u548C\u4E3B\u4EBA\u670B\u53CB\u5BB6\u7684\u72AC\u4E5F\u6597\u5634\u5435\u67B6\u3002\u5916\u8868\u53EF\u7231\uFF0C\u4F46\u6027\u683C\u521A\u5F3A\uFF0C\u4E0D\u670D\u8F93\u3002", "\u72AC\u4E5F\uFF0C\u61C2\u5F97\u8BB8\u591A\u4EBA\u7C7B\u7684\u77E5\u8BC6\u4ED6\u5728\u5F3A\u786C\u7684\u5916\u8868\u4E0B\u6709\u4E00\u9897\u67D4\u8F6F\u7684\u5FC3\u7075\uFF0C\u6BEB\u65E0\u4FDD\u7559\u7684\u5C06\u611F\u60C5\u4EA4\u7ED9\u4E3B\u4EBA\u4EE5\u6C42\u6362\u53BB\u76F8\u7B49\u7684\u5173\u5FC3\u4E0E\u7231\u3002", "\u547C\u547C\uFF0C\u867D\u7136\u81EA\u79F0\u662F \u201C\u5FEB\u4E50\u7684\u8822\u732A\u201D\uFF0C\u4F46\u5341\u5206\u806A\u660E\u3002\u770B\u4F3C\u7B28\u62D9\u7684\u5979\uFF0C\u5176\u5B9E\u6DF1\u85CF\u4E0D\u9732\uFF0C\u62E5\u6709\u8BA9\u4EBA\u770B\u5230\u540E\u4F1A\u5403\u60CA\u4E0D\u5DF2\u7684\u597D\u8EAB\u624B\u3002", "\u6770\u65AF\uFF0C\u62E5\u6709\u5F3A\u5927\u804C\u6743\u7684\u653F\u5E9C\u9AD8\u5B98\u3002\u867D\u7136\u4E00\u751F\u505A\u4E86\u8BB8\u591A\u9519\u4E8B\uFF0C\u4F46\u5341\u5206\u75BC\u7231\u81EA\u5DF1\u7684\u517B\u5B50\uFF0C\u751A\u81F3\u4E0D\u60DC\u4E3A\u4ED6\u7B56\u5212\u5371\u5BB3\u793E\u4F1A\u7684\u60CA\u4E16\u9634\u8C0B\u3002"
                });
                if(nSprite == null)
                    nSprite = new SpriteSheet("/N01");
                spriteFrame = 13;
                Config.reset();
                storyLoaded = true;
                break;
            }
            // Loading texts are only needed while in state 27, so they are dropped here.
            state = 1;
            loadingTexts = null;
            break;

        default:
            break;
        }
        Config.clearKeys();
    }

    public final void paint(Graphics g)
    {
        switch(state)
        {
        // Anchor 3 is HCENTER|VCENTER, so the background is centred on the canvas and the logo
        // slots are placed relative to its top-left corner.
        case 0:
            g.setColor(0);
            g.fillRect(0, 0, Config.canvasWidth, Config.screenHeight);
            g.drawImage(bgImage, Config.canvasWidth / 2, Config.canvasHeight / 2, 3);
            // A slot image index of -1 skips that slot; otherwise the y offset in the row's
            // preceding entry nudges the image vertically.
            if(logoAnim[animIndex][1] != -1)
                g.drawImage(logos[logoAnim[animIndex][1]], (Config.canvasWidth / 2 - bgImage.getWidth() / 2 + logoOffsets[0]) + logoOffsets[2] / 6, (Config.canvasHeight / 2 - bgImage.getHeight() / 2 + logoOffsets[1]) + logoOffsets[3] / 2 + logoAnim[animIndex][0], 3);
            if(logoAnim[animIndex][3] != -1)
                g.drawImage(logos[logoAnim[animIndex][3]], (Config.canvasWidth / 2 - bgImage.getWidth() / 2 + logoOffsets[0]) + (logoOffsets[2] * 3) / 6, (Config.canvasHeight / 2 - bgImage.getHeight() / 2 + logoOffsets[1]) + logoOffsets[3] / 2 + logoAnim[animIndex][2], 3);
            if(logoAnim[animIndex][5] != -1)
                g.drawImage(logos[logoAnim[animIndex][5]], (Config.canvasWidth / 2 - bgImage.getWidth() / 2 + logoOffsets[0]) + (logoOffsets[2] * 5) / 6, (Config.canvasHeight / 2 - bgImage.getHeight() / 2 + logoOffsets[1]) + logoOffsets[3] / 2 + logoAnim[animIndex][4], 3);
            // Advances the animation from paint, so its speed depends on the paint rate rather
            // than on update ticks.
            if(animTick > 1)
            {
                animTick = 0;
                animIndex++;
            } else
            {
                animTick++;
            }
            // At the end of the animation the menu assets are loaded ahead of time, and the
            // start-up images are dropped so they can be collected. The next screen is loading
            // (27).
            if(animIndex >= logoAnim.length - 5)
            {
                state = 27;
                loadMenu();
                gameLogo = null;
                logo2 = null;
                soundAskImage = null;
                bgImage = null;
                for(int i = 0; i <= 5; i++)
                    logos[i] = null;

                logos[6] = null;
                logos[7] = null;
                animIndex = 0;
            }
            break;

        case 1:
            kjSprite.getFrame(storyIndex + 2).draw(g, Config.screenWidth >> 1, Config.screenHeight >> 1);
            // Text is wrapped to the panel width each paint. The start offset centres the block
            // vertically: for example, a 90-pixel panel with four 15-pixel lines gives (90 - 60) /
            // 2 = 15.
            String as[] = StringUtil.wrapText(Config.font, storyTexts[storyIndex], kjFrames[1].width);
            int i = (kjFrames[1].height - lineHeight * as.length) / 2;
            int j = Config.screenWidth / 2 + kjFrames[1].x;
            int k = Config.screenHeight / 2 + kjFrames[1].y;
            // Clipping to scrollOffset pixels of height reveals the text top-down as update()
            // grows the value.
            g.setClip(j, k, kjFrames[1].width, scrollOffset);
            g.setColor(0xffffff);
            g.setFont(Config.font);
            for(int l = 0; l < as.length; l++)
                g.drawString(as[l], j, k + i + l * lineHeight, 0);

            // The clip is restored before the portrait and the label so they are not cut by the
            // text reveal.
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            // The portrait is anchored at half the width and two thirds of the height of frame
            // rectangle 0, measured from the screen centre plus that rectangle's offset.
            int i1 = kjFrames[0].width / 2;
            int j1 = kjFrames[0].height / 3 * 2;
            int k1 = Config.screenWidth / 2 + kjFrames[0].x;
            int l1 = Config.screenHeight / 2 + kjFrames[0].y;
            if(nSprite != null)
            {
                nSprite.frameIndex = spriteFrame;
                nSprite.update();
                nSprite.draw(g, i1 + k1, j1 + l1);
            }
            // Anchor 40 is BOTTOM|RIGHT, placing this label in the bottom-right corner.
            g.drawString("\u8DF3\u8FC7", Config.canvasWidth, Config.canvasHeight, 40);
            break;

        case 27:
            g.setFont(Config.font);
            g.setColor(0xffffff);
            // Increments before drawing, so the first loading paint already shows entry 1; the
            // count stops at entry 3.
            loadingDots++;
            if(loadingDots > loadingTexts.length - 1)
                loadingDots = loadingTexts.length - 1;
            g.drawString(loadingTexts[loadingDots], Config.screenWidth >> 1, Config.screenHeight >> 1, 17);
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            g.drawImage(mainBg, 0, 0, 0);
            uiSprites.getFrame(0).draw(g, Config.screenWidth >> 1, Config.screenHeight >> 1);
            // The highlight flashes only for the two paints after update() resets fadeCount.
            if(fadeCount < 2)
            {
                if(pulseIndex == 0)
                    uiSprites.getFrame(1).draw(g, Config.screenWidth >> 1, Config.screenHeight >> 1);
                else
                if(pulseIndex == 1)
                    uiSprites.getFrame(2).draw(g, Config.screenWidth >> 1, Config.screenHeight >> 1);
                fadeCount++;
            }
            String s = null;
            switch(state)
            {
            case 2:
                s = "\u65B0\u6E38\u620F";
                break;

            case 3:
                s = "\u7EE7\u7EED\u6E38\u620F";
                break;

            case 4:
                s = "1234";
                break;

            case 5:
                s = (new StringBuffer()).append("\u97F3\u4E50 ").append(Config.musicOn ? "\u5F00" : "\u5173").toString();
                break;

            case 6:
                s = "\u5E2E\u52A9";
                break;

            case 7:
                s = "\u5173\u4E8E";
                break;

            case 8:
                s = "\u9000\u51FA";
                break;
            }
            // Centres the label in menu rectangle 0 using the bitmap font's fixed character width:
            // for example, a width of 100 with 12-pixel characters and 4 characters gives an
            // offset of (100 - 48) / 2 = 26.
            int left = Config.screenWidth / 2 + menuFrames[0].x;
            int textX = (menuFrames[0].width - canvas.fontRenderer.charWidth() * s.length()) / 2 + left;
            int top = Config.screenHeight / 2 + menuFrames[0].y;
            int textY = (menuFrames[0].height - canvas.fontRenderer.lineHeight()) / 2 + top;
            canvas.fontRenderer.drawText(g, s, textX, textY, 0);
            break;

        case 9:
            drawSaveSlots(g);
            drawBackButton(g);
            break;

        case 11:
            drawHelp(g);
            drawBackButton(g);
            break;

        case 12:
            drawAbout(g);
            drawBackButton(g);
            break;

        case 10:
            g.setClip(0, 0, Config.canvasWidth, Config.canvasHeight);
            // The closing image is centred by subtracting half its size, since anchor 0 draws from
            // the top-left.
            g.drawImage(lastImage, Config.canvasWidth / 2 - lastImage.getWidth() / 2, Config.canvasHeight / 2 - lastImage.getHeight() / 2, 0);
            g.setClip(0, 0, Config.canvasWidth, Config.canvasHeight);
            g.setColor(0xffffff);
            g.setFont(Config.font);
            // Anchor 33 is BOTTOM|HCENTER; the three lines sit 20 pixels apart, ending at the
            // canvas centre line.
            g.drawString("\u66F4\u591A\u7CBE\u5F69\u6E38\u620F", Config.canvasWidth / 2, Config.canvasHeight / 2 - 20, 33);
            g.drawString("\u5C3D\u5728\u6E38\u620F\u9891\u9053", Config.canvasWidth / 2, Config.canvasHeight / 2, 33);
            g.drawString("wap.portal.example", Config.canvasWidth / 2, Config.canvasHeight / 2 + 20, 33);
            g.drawString("\u786E\u5B9A", 0, Config.canvasHeight - Config.fontHeight, 0);
            // The right label tells back's effect: it quits when quitOption is set and otherwise
            // returns to the menu.
            if(quitOption)
                g.drawString("\u9000\u51FA", Config.canvasWidth - (Config.charWidth << 1), Config.canvasHeight - Config.fontHeight, 0);
            else
                g.drawString("\u8FD4\u56DE", Config.canvasWidth - (Config.charWidth << 1), Config.canvasHeight - Config.fontHeight, 0);
            break;

        case 13:
            g.setColor(0xffffff);
            // The right shift applies to (screenHeight - fontHeight) as a whole, so the question
            // is centred one half-line above the middle.
            g.drawString("\u662F\u5426\u9000\u51FA\u6E38\u620F\uFF1F", Config.screenWidth >> 1, Config.screenHeight - Config.fontHeight >> 1, 17);
            // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the two answers in the lower
            // corners, matching the confirm and back handling in update().
            g.drawString("\u662F", 0, Config.canvasHeight, 36);
            g.drawString("\u5426", Config.canvasWidth, Config.canvasHeight, 40);
            break;

        case 14:
            // MIDP setColor ignores the high byte, so 0xff000000 is black and -1 below is white.
            g.setColor(0xff000000);
            g.fillRect(0, 0, Config.canvasWidth, Config.canvasHeight);
            g.setColor(-1);
            TextPainter.draw(g, "\u6E38\u620F\u7ED3\u675F\uFF01", Config.canvasWidth >> 1, Config.canvasHeight >> 1, 33);
            TextPainter.draw(g, "\u8FD4\u56DE\u83DC\u5355", 0, Config.canvasHeight, 36);
            TextPainter.draw(g, "\u9000\u51FA\u6E38\u620F", Config.canvasWidth, Config.canvasHeight, 40);
            break;

        case 15:
            g.setColor(0xff000000);
            g.fillRect(0, 0, Config.canvasWidth, Config.canvasHeight);
            // The logo is centred horizontally. Its bottom edge lies (150 - height) / 2 above the
            // centre; a 100-pixel logo, for example, has its top at centre - 125.
            g.drawImage(gameLogo, Config.canvasWidth / 2 - gameLogo.getWidth() / 2, Config.canvasHeight / 2 - gameLogo.getHeight() - (150 - gameLogo.getHeight()) / 2, 0);
            g.drawRegion(logo2, 0, 0, logo2.getWidth(), logo2.getHeight(), 0, Config.canvasWidth / 2 - logo2.getWidth() / 2, Config.canvasHeight / 2 + 15, 0);
            g.drawImage(soundAskImage, 0, Config.canvasHeight, 36);
            break;

        case 17:
            g.setColor(0xff000000);
            g.fillRect(0, 0, Config.canvasWidth, Config.canvasHeight);
            g.setColor(-1);
            TextPainter.draw(g, "\u6E38\u620F\u7ED3\u675F", Config.canvasWidth / 2, Config.canvasHeight / 2, 33);
            TextPainter.draw(g, "\u8FD4\u56DE\u83DC\u5355", 0, Config.canvasHeight, 36);
            TextPainter.draw(g, "\u9000\u51FA\u6E38\u620F", Config.canvasWidth, Config.canvasHeight, 40);
            break;

        default:
            break;
        }
    }

    /**
     * Places the label two bitmap-font characters in from the right edge and one bitmap-font line
     * up from the bottom.
     */
    private void drawBackButton(Graphics graphics)
    {
        canvas.fontRenderer.drawText(graphics, "\u8FD4\u56DE", Config.screenWidth - (canvas.fontRenderer.charWidth() << 1), Config.screenHeight - canvas.fontRenderer.lineHeight(), 0);
    }

    /**
     * Draws sheet frame 3 as the list background and frame 4 as the highlight at slot 0's x and
     * the selected slot's y, then frame 5 over both. Each slot label is then drawn on top.
     */
    private void drawSaveSlots(Graphics graphics)
    {
        int i = Config.screenWidth / 2 + itemFrames[0].x;
        int j = Config.screenHeight / 2 + itemFrames[saveIndex].y;
        uiSprites.getFrame(3).draw(graphics, Config.screenWidth >> 1, Config.screenHeight >> 1);
        uiSprites.getFrame(4).draw(graphics, i, j);
        uiSprites.getFrame(5).draw(graphics, Config.screenWidth >> 1, Config.screenHeight >> 1);
        for(int k = 0; k < Config.saveSlotCount; k++)
        {
            String s = (new StringBuffer()).append(Config.saveTitles[k]).append(Config.saveDates[k]).toString();
            int j1 = Config.screenWidth / 2 + itemFrames[k].x;
            int k1 = Config.screenHeight / 2 + itemFrames[k].y;
            // Occupied slots use the system font in white, centred by measured string width. Empty
            // slots use the bitmap font, centred by its fixed character width.
            if(Config.saveExists[k])
            {
                graphics.setFont(Config.font);
                graphics.setColor(0xffffff);
                graphics.drawString(s, j1 + (itemFrames[k].width - Config.font.stringWidth(s)) / 2, k1 + (itemFrames[k].height - Config.fontHeight) / 2, 0);
            } else
            {
                int l1 = (itemFrames[k].width - canvas.fontRenderer.charWidth() * s.length()) / 2;
                int i2 = (itemFrames[k].height - canvas.fontRenderer.lineHeight()) / 2;
                canvas.fontRenderer.drawText(graphics, s, j1 + l1, k1 + i2, 0);
            }
        }

    }

    /**
     * Scrolls from paint, so speed is aboutSpeed pixels per paint. Once the whole block has passed
     * above the top it restarts at the bottom: with 8 lines of 16 pixels, that is when the scroll
     * falls below -128.
     */
    private void drawAbout(Graphics g)
    {
        aboutScroll -= aboutSpeed;
        if(aboutScroll < -Config.fontHeight * aboutLines.length)
            aboutScroll = Config.canvasHeight;
        g.setColor(-1);
        g.drawString("\u5173\u4E8E", Config.canvasWidth >> 1, topMargin, 17);
        int i = topMargin + Config.fontHeight;
        // Clips to the region under the title and above the back label, with 3 spare pixels, so
        // scrolling text cannot overwrite either.
        g.setClip(0, i, Config.canvasWidth, Config.canvasHeight - (i + canvas.fontRenderer.lineHeight() + 3));
        int j = aboutScroll;
        for(int k = 0; k < aboutLines.length; k++)
        {
            // A line is drawn only when it fits fully between the top edge and the last line
            // position; the loop stops at the first line below the visible area.
            if(j > 0 && j < Config.canvasHeight - Config.fontHeight)
                g.drawString(aboutLines[k], textMargin, j, 20);
            else
            if(j > Config.canvasHeight - Config.fontHeight)
                break;
            j += Config.fontHeight;
        }

        g.setClip(0, 0, Config.canvasWidth, Config.canvasHeight);
    }

    public final void drawHelp(Graphics g)
    {
        g.setFont(Config.font);
        g.setColor(-1);
        g.drawString("\u5E2E\u52A9", Config.canvasWidth >> 1, topMargin, 17);
        // Uses the same lines-per-page formula as loadHelpLines(), so helpPageCount and the drawn
        // pages agree.
        int i = (Config.canvasHeight - (topMargin << 1) - Config.fontHeight) / Config.fontHeight;
        for(int j = helpPage * i; j < helpLines.length && j < (helpPage + 1) * i; j++)
            g.drawString(helpLines[j], textMargin, topMargin + (1 + (j - helpPage * i)) * Config.fontHeight, 20);

    }

    /**
     * Frees the UI sheet and the story sheet and drops the menu background. loadMenu() reloads
     * what it needs, since it checks for null.
     */
    public final void release()
    {
        if(uiSprites != null)
            uiSprites.release();
        uiSprites = null;
        menuFrames = null;
        itemFrames = null;
        if(kjSprite != null)
            kjSprite.release();
        if(mainBg != null)
            mainBg = null;
        kjSprite = null;
    }

    public final void read(DataInputStream datainputstream)
    {
    }

    public final void bind(Event event)
    {
    }
}
