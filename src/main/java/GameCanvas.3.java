import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public boolean paused = false;    // 为真时显示暂停菜单
    // backImage 精灵的绘制坐标
    public int cursorX = -24;
    /**
     * cursorX starts at -24, the sprite's frame width, so the sprite begins just off the left
     * edge.
     */
    public int cursorY = 150;
    // dogImage 精灵的绘制坐标
    public int dogX = -41, updateSnakes = 150;
    public int frameIndex2 = 0;       // dogImage 动画帧索引
    public int animFrame2 = 0;        // backImage 动画帧索引

    public int blinkCounter = 0;          // 光标闪烁计数器
    public int blinkPhase = 0;            // 光标闪烁状态
    public int extraFlag = 0;
    public boolean gameOver = false;
    public boolean animating = false;

    public Image dogImage, backImage, pauseImage, overlayImage, fontImage, buttonImage, heartImage, tileImage;

    public int frameIndex = 0;

    // ========================================================
    //  0. 基础游戏状态
    // ========================================================
    public int gameState = 0;              // 游戏状态
    private final int tileSize;

    // ========================================================
    //  1. 核心游戏对象
    // ========================================================
    public Character player;                      // 玩家角色对象
    // ========================================================
    //  2. 菜单系统
    // ========================================================
    private String[] menuItems;              // 当前菜单选项数组
    private int menuIndex;             // 当前选中的菜单项索引

    // ========================================================
    //  3. 字体资源
    // ========================================================
    private Font font, titleFont;        // 普通字体 & 标题字体
    // ========================================================
    //  4. 图片数据

    // --- 主菜单/通用UI ---
    private Image logoImage;          // 顶部logo
    private Image[] menuImages;           // 菜单选项图片（未选中）
    private Image[] digitImages;          // 菜单选项图片（选中）

    // --- 选项菜单 ---
    private Image[] gameImages;           // 选项文字图片（未选中）
    private Image[] gameImagesSel;        // 选项文字图片（选中）

    // --- 设置菜单 ---
    private Image[] settingImages;        // 设置文字图片（未选中）
    private Image[] settingImagesSel;     // 设置文字图片（选中）
    private Image[] offImages;            // 开关按钮（off状态）
    private Image[] imgMonsterFrames;     // 开关按钮（on状态）

    // --- 暂停菜单 ---
    private Image[] images;               // 暂停菜单选项（未选中）
    private Image[] altFrames;            // 暂停菜单选项（选中）
    private Image[] buttonImages;         // 底部按钮图片

    // --- 游戏内数据 ---
    private short[] tileIndices;
    private Image backgroundImage4;
    private Image hudImage2;
    private short[] animIndices;
    private short[] baseSpeeds;
    private Image fontImage2;

    public int score2;
    public int helpScroll;        // 帮助文本当前首行
    public int inputDelay;        // 当前绘制的行号（垂直定位）
    private int frameCounter;        // 游戏画面已绘制帧数

    // ========================================================
    //  帮助文本缓冲区
    // ========================================================
    public int[] lineCharCounts;   // 各行字符数
    public int phase;       // 当前缓冲区偏移索引
    public char[] textBuffer;

    private boolean loading;
    private String[] messageLines;
    public boolean musicEnabled;
    public static String currentStep = "";

    private boolean effectsOn;
    private int highlightIndex;
    private int[] buttonStates;      // 各关分数
    private int totalScore;      // 总分
    private int[] bestTimes;

    // ========================================================
    //  游戏状态绘制调度方法
    // ========================================================
    /**
     * 根据当前游戏状态绘制不同界面的主调度方法
     */
    public void paintState(Graphics graphics) {
        // Nothing is drawn here once gameOver is set, so the screen stays as paint cleared it,
        // plain black.
        if (gameOver) return;

        // 根据游戏状态值分支绘制不同界面
        switch (gameState) {
            // 状态2: 菜单选择界面
            case 2: {
                graphics.setFont(font);

                // 绘制全屏黑色背景
                graphics.setColor(0, 0, 0);
                // The layout assumes a fixed 176x208 screen, and every full-screen fill and clip
                // reset uses those sizes.
                graphics.fillRect(0, 0, 176, 208);

                // 根据动画状态确定选择光标闪烁相位
                if (animating)
                    blinkPhase = 1;
                else
                    blinkPhase = 0;

                // 绘制主背景图
                drawBackground(graphics);

                int idx = (208 - menuItems.length * 14) / 2;

                // 绘制游戏标题Logo（居中顶部）
                graphics.drawImage(logoImage, 88, 10, Graphics.TOP | Graphics.HCENTER);

                // 水平偏移并绘制当前选中项的光标图标（闪烁效果）
                graphics.translate(-blinkPhase * 18, 0);
                // pauseImage holds 18-pixel cursor frames side by side, and blinkPhase 0 or 1
                // picks one through a shifted origin and an 18x18 clip on the menuIndex row. In
                // this state the phase is held at 1 while animating rather than alternating.
                graphics.setClip(40 + blinkPhase * 18, logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                graphics.drawImage(pauseImage, 40, logoImage.getHeight() + 18 + 20 * menuIndex, Graphics.TOP | Graphics.LEFT);
                graphics.translate(blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 循环绘制所有菜单项（高亮当前选中项）
                for (int k = 0; k < menuItems.length; k++) {
                    graphics.drawImage(
                            k == menuIndex ? digitImages[k] : menuImages[k],
                            70, logoImage.getHeight() + 20 + 20 * k,
                            Graphics.TOP | Graphics.LEFT
                    );
                }

                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;
            }

            // 状态4: 游戏加载界面（显示进度条）
            case 4:
                // 推进加载动画帧（4帧循环）
                frameIndex = (frameIndex + 1) % 4;
                // The copy lets the shared sprite code use the same frame. frameIndex advances
                // once per paint of this state, cycling 0 to 3.
                frameIndex2 = frameIndex;

                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                drawBackdrop(-1, graphics);

                // 地面瓦片装饰
                for (int idx = 0; idx * 16 < 176; idx++)
                    graphics.drawImage(tileImage, idx * 16, 144, 0);

                // 进度条边框
                graphics.setColor(0);
                // The border of width 101 covers x 37 to 138, leaving a 100-pixel interior from x
                // 38. A fill width of dogX therefore maps 0 to 100 straight onto the percentage,
                // and a negative dogX fills nothing.
                graphics.drawRect(37, 68, 101, 15);

                // 填充进度条，宽度取 dogX
                graphics.setColor(0xFF0000); // 红色
                // dogX drives both the bar width and the runner's x, so the sprite moves with the
                // bar's end. It starts at -41, one frame width, just off the left edge.
                graphics.fillRect(38, 69, dogX, 14);

                // 显示百分比文字
                graphics.setColor(49);
                // The percentage text is dogX itself, so it shows negative numbers while dogX is
                // below 0.
                graphics.drawString(dogX + "%", 88, 67, Graphics.HCENTER | Graphics.TOP);

                // 显示加载文字
                graphics.setFont(titleFont);
                drawOutlinedText(graphics, "加载中 . . .", 88, 50, Graphics.TOP | Graphics.HCENTER);

                // 绘制奔跑的精灵
                graphics.translate(-frameIndex2 * 41, 0);
                graphics.setClip(dogX + frameIndex2 * 41, updateSnakes, 41, 40);
                graphics.drawImage(dogImage, dogX, updateSnakes, 0);
                graphics.translate(frameIndex2 * 41, 0);
                graphics.setClip(0, 0, 176, 208);

                break;

            // 状态6: 设置界面（两个开关）
            case 6:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 绘制主背景图
                drawBackground(graphics);

                // 处理选择光标闪烁动画
                if (this.animating) {
                    // The phase alternates 0,1,0,1 on each painted frame while animating, so the
                    // blink rate follows the repaint rate.
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                // 绘制游戏标题Logo
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // 绘制当前选中项的闪烁图标（水平位移效果）
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 38 + 20 * menuIndex, 18, 18);
                graphics.drawImage(pauseImage, 40, logoImage.getHeight() + 38 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 绘制设置选项列表（高亮当前选中项）
                graphics.setFont(this.font);
                for (int k = 0; k < gameImages.length; ++k) {
                    if (k == menuIndex) {
                        graphics.drawImage(settingImagesSel[k], 60, logoImage.getHeight() + 40 + 20 * k, 4 | 0x10);
                    } else {
                        graphics.drawImage(settingImages[k], 60, logoImage.getHeight() + 40 + 20 * k, 4 | 0x10);
                    }
                }

                // 两个开关的状态图标，所用下标随选中项变化
                if (menuIndex == 0) {
                    // Index 1 of the on/off strips is the variant for the selected row. The music
                    // toggle uses it when menuIndex is 0 and the effects toggle otherwise; the
                    // other toggle uses index 0.
                    graphics.drawImage(this.musicEnabled ? imgMonsterFrames[1] : offImages[1],
                            120, logoImage.getHeight() + 40, 0);
                    graphics.drawImage(this.effectsOn ? imgMonsterFrames[0] : offImages[0],
                            120, logoImage.getHeight() + 60, 0);
                } else {
                    graphics.drawImage(this.musicEnabled ? imgMonsterFrames[0] : offImages[0],
                            120, logoImage.getHeight() + 40, 0);
                    graphics.drawImage(this.effectsOn ? imgMonsterFrames[1] : offImages[1],
                            120, logoImage.getHeight() + 60, 0);
                }

                // 绘制底部导航按钮
                graphics.setColor(0, 0, 0);
                // Anchor 0 counts as TOP|LEFT. The left button sits at x 2, and the right one is
                // anchored by its right edge at x 174, both 2 pixels in from the 176-wide screen.
                graphics.drawImage(this.buttonImages[2], 2, 192, 0); // 左下按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10); // 右下按钮

                break;

            // 状态7: 帮助/说明界面
            case 7: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 绘制背景图 ---
                drawBackdrop(-1, graphics);

                // --- 底部地面瓦片装饰 ---
                for (int idx = 0; idx * 16 < 176; ++idx) {
                    graphics.drawImage(tileImage, idx * 16, 144, 0);
                }

                // --- 绘制游戏标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 绘制右下按钮 ---
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);

                // --- 绘制装饰边框 ---
                drawFrame(graphics, 6, logoImage.getHeight() + 10);

                // --- 帮助文本显示区域 ---
                graphics.setFont(font);
                // 填充深色背景框
                graphics.setColor(0);
                graphics.fillRect(20, logoImage.getHeight() + 10 + 10, 136, 108);

                // 设置文字颜色为白色
                graphics.setColor(0xFFFFFF);
                int startX = 21;                    // 文本起始X坐标
                int lineY = logoImage.getHeight() + 20;
                phase = 0;                           // 当前缓冲区偏移索引

                // --- 计算当前首行在缓冲区中的偏移 ---
                for (int k = 0; k < helpScroll; k++) {
                    // The top line's offset is rebuilt from the stored per-line counts on every
                    // paint. It is only right when each line above was once shown as the top line,
                    // since only the top line's count is ever written.
                    phase += lineCharCounts[k];
                }

                // --- 绘制当前页的5行文本 ---
                for (int line = helpScroll; line < helpScroll + 5; line++) {
                    int x = startX;
                    int cnt;

                    // A line ends when the pen reaches x 148, when the buffer runs out, when a '&'
                    // appears after the first character, or when the next word would not fit.
                    for (cnt = 0; x < 148 && (phase + cnt < textBuffer.length); cnt++) {
                        // 行首的空格和分页符跳过
                        if ((textBuffer[phase + cnt] == ' ' && cnt == 0) ||
                                (textBuffer[phase + cnt] == '&' && cnt == 0)) {
                            // continue still advances cnt, so a leading space or '&' is consumed
                            // and counted in this line's length.
                            continue;
                        } else if (textBuffer[phase + cnt] == '&' && cnt != 0) {
                            // break leaves cnt on the '&', so the next line starts with it and the
                            // leading-'&' rule skips it.
                            break; // 遇到分页符，结束本行
                        }

                        // 行首紧接上一行的字母时（单词被断开），先插入连字符
                        if (cnt == 0 && textBuffer[phase + cnt - 1] != ' ' &&
                                textBuffer[phase + cnt - 1] >= 'A' && textBuffer[phase + cnt - 1] <= 'z') {
                            // When the character before the line start lies in the 'A'..'z' range
                            // and is not a space, the line continues a split word. A '-' is drawn
                            // first, and its width counts against the 148 limit.
                            graphics.drawChar('-', x, 80 + inputDelay * (font.getHeight() - 1), Graphics.TOP | Graphics.LEFT);
                            x += font.charWidth('-');
                        }

                        // 绘制当前字符
                        graphics.drawChar(textBuffer[phase + cnt], x, 80 + inputDelay * (font.getHeight() - 1), Graphics.TOP | Graphics.LEFT);
                        x += font.charWidth(textBuffer[phase + cnt]);

                        // 检查下一个词是否会超出行宽（智能换行）
                        if (textBuffer[phase + cnt] == ' ') {
                            // After a space, measure the following word up to the next space; a
                            // '&' does not end it. If the word would pass x 150, the line ends
                            // here, and cnt stays on the space so the next line starts with it and
                            // skips it as leading.
                            int w = 0;
                            for (int j = phase + cnt + 1; j < textBuffer.length; j++) {
                                if (textBuffer[j] == ' ') break;
                                w += font.charWidth(textBuffer[j]);
                            }
                            if (x + w > 150) {
                                // 下一个词会超出，换行
                                break;
                            }
                        }
                    }

                    // 记录首行的字符数（用于计算下一行偏移）
                    if (line == helpScroll) {
                        // Only the top line's count is stored, and scrolling forward one line
                        // reads it to find the next top line.
                        lineCharCounts[helpScroll] = cnt;
                    }
                    phase += cnt;
                    inputDelay++; // 行号，用于垂直定位
                }
                // Rows are placed at y 80 plus inputDelay times (font height - 1), so neighbouring
                // lines overlap by one pixel. inputDelay must return to 0 so the next paint starts
                // again at y 80.
                inputDelay = 0;

                // --- 绘制上下方向箭头提示 ---
                // 如果不在第一行，绘制上方箭头
                if (helpScroll != 0)
                    graphics.drawImage(fontImage, 86, 72, 0x10 | 1);
                // 如果不在最后一行，绘制下方箭头
                if (helpScroll != 120)
                    graphics.drawImage(overlayImage, 86, 168, 0x10 | 1);

                break;
            }

            // 状态8: 分数展示界面
            case 8:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 背景图
                drawBackground(graphics);

                // 各关分数与总分
                drawScores(graphics);

                // 右下按钮
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);
                break;

            // 状态9/88: 文字列表界面
            case 88:
            case 9: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 背景图 ---
                drawBackdrop(-1, graphics);

                // --- 地面瓦片装饰 ---
                for (int idx = 0; idx * 16 < 176; ++idx) {
                    graphics.drawImage(tileImage, idx * 16, 144, 0);
                }

                // --- 标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 右下按钮 ---
                graphics.drawImage(buttonImages[1], 174, 192, 0x08 | 0x10);

                // --- 文字列表 ---
                graphics.setFont(font);
                graphics.setColor(0);
                graphics.fillRect(16, logoImage.getHeight() + 10 + 10, 140, 110);

                graphics.setColor(0xFFFFFF);
                int menuY = logoImage.getHeight() + 24;
                for (int k = 0; k < menuItems.length; k++) {
                    graphics.drawString(menuItems[k], 88, menuY + 16 * k, 0x10 | 0x01);
                }

                // --- 装饰边框 ---
                drawFrame(graphics, 6, logoImage.getHeight() + 10);
                break;
            }

            // 状态10: 选项菜单
            case 10:
                // 黑色背景
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // 处理选择光标闪烁动画
                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                // 绘制主背景图
                drawBackground(graphics);

                // 绘制游戏标题Logo
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // 绘制当前选中项的闪烁图标（水平位移效果）
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                graphics.drawImage(pauseImage, 40, logoImage.getHeight() + 18 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 绘制选项列表（高亮当前选中项）
                graphics.setFont(this.font);
                for (int k = 0; k < gameImages.length; ++k) {
                    // When highlightIndex is -1, every pass draws the first selected image on the
                    // first row, so only that one entry is shown.
                    if (this.highlightIndex == -1) {
                        graphics.drawImage(gameImagesSel[0], 60, logoImage.getHeight() + 20, 4 | 0x10);
                    } else {
                        graphics.drawImage(k == menuIndex ? gameImagesSel[k] : gameImages[k],
                                60, logoImage.getHeight() + 20 + 20 * k, 4 | 0x10);
                    }
                }

                // 绘制底部导航按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10);
                graphics.drawImage(this.buttonImages[0], 2, 192, 0);

                break;

            // 状态11: 文字说明加选项的菜单
            case 11: {
                // --- 黑色背景 ---
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                // --- 背景图 ---
                drawBackground(graphics);

                // --- 标题Logo ---
                graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

                // --- 计算闪烁相位 ---
                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }

                graphics.setFont(this.font);

                // 绘制黑色背景框与边框
                graphics.setColor(0, 0, 0);
                graphics.fillRect(21, logoImage.getHeight() + 18, 133, 110);
                drawFrame(graphics, 6, logoImage.getHeight() + 18 - 10);

                // 白色说明文字
                graphics.setColor(0xFF, 0xFF, 0xFF);
                int lineCount;
                for (lineCount = 0; lineCount < this.messageLines.length; lineCount++) {
                    graphics.drawString(this.messageLines[lineCount], 23, logoImage.getHeight() + 20 + 20 * lineCount, 4 | 0x10);
                }

                // 选项接在说明文字之后
                graphics.setFont(this.font);
                // k continues from lineCount, so the options sit directly under the message lines
                // at the same 20-pixel pitch, and menuIndex is compared with k - lineCount.
                for (int k = lineCount; k < this.menuItems.length + lineCount; k++) {
                    graphics.setColor((k - lineCount) == menuIndex ? 0xFF0000 : 0xFFFFFF);
                    graphics.drawString(this.menuItems[k - lineCount], 88, logoImage.getHeight() + 20 + 20 * k, 0x10 | 0x01);
                }

                // 绘制闪烁的光标
                graphics.translate(-this.blinkPhase * 18, 0);
                // The cursor offset of 78 is 18 plus three 20-pixel rows. It lines up with the
                // options only when messageLines has three entries.
                graphics.setClip(40 + this.blinkPhase * 18, logoImage.getHeight() + 78 + 20 * menuIndex, 18, 18);
                graphics.drawImage(pauseImage, 40, logoImage.getHeight() + 78 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                // 右下按钮
                graphics.drawImage(this.buttonImages[1], 174, 192, 0x08 | 0x10);

                // 左下按钮
                graphics.drawImage(this.buttonImages[0], 2, 192, 0);
                break;
            }

            // 状态12/13: 结束动画
            case 12:
            case 13:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawString("ENDANIMATION", 2, 154, 0);
                break;

            // 状态101
            case 101:
                paintStageScreen(graphics);
                break;

            // 状态103
            case 103:
                // 绘制背景
                drawBackground(graphics);
                paintStageClear(graphics);
                // 左下按钮
                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;

            // 状态104: 游戏结束界面（是否继续）
            case 104:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                if (this.animating) {
                    this.blinkCounter++;
                    this.blinkPhase = blinkCounter % 2;
                } else {
                    this.blinkPhase = 0;
                }
                // extraFlag is set to 1 on every paint of this screen.
                this.extraFlag = 1;

                graphics.drawImage(buttonImage, 88, 0, 0x10 | 0x1);
                graphics.drawImage(heartImage, 55, 0, 0x10 | 0x04);
                graphics.setClip(0, 0, 176, 208);

                graphics.setFont(this.font);
                graphics.setColor(0);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(20, buttonImage.getHeight(), 135, 95);
                drawFrame(graphics, 5, buttonImage.getHeight() - 10);

                graphics.setColor(0xFF, 0xFF, 0xFF);
                graphics.drawString("游戏结束，继续？", 88, buttonImage.getHeight() + 20 - 5, 0x10 | 0x01);

                // 绘制闪烁的光标
                graphics.translate(-this.blinkPhase * 18, 0);
                graphics.setClip(40 + this.blinkPhase * 18, buttonImage.getHeight() + 38 + 20 * menuIndex, 18, 18);
                graphics.drawImage(pauseImage, 40, buttonImage.getHeight() + 40 + 20 * menuIndex, 4 | 0x10);
                graphics.translate(this.blinkPhase * 18, 0);
                graphics.setClip(0, 0, 176, 208);

                for (int k = 0; k < this.menuItems.length; k++) {
                    graphics.setColor(k == menuIndex ? 0xFF0000 : 0xFFFFFF);
                    // The options start 45 pixels below the header image and are spaced 20 pixels
                    // apart.
                    graphics.drawString(this.menuItems[k], 88, buttonImage.getHeight() + 45 + 20 * k, 0x10 | 0x01);
                }

                graphics.drawImage(this.buttonImages[0], 2, 192, 0);
                graphics.drawImage(this.buttonImages[3], 174, 192, 0x08 | 0x10);
                break;

            // 状态105
            case 105:
                drawBackground(graphics);
                paintGameClear(graphics);
                graphics.drawImage(buttonImages[0], 2, 192, 0);
                break;
        }
    }

     /**
     * 绘制分数展示界面
     *
     * 顶部显示Logo，中间列出每关分数和总分。
     */
    private void drawScores(Graphics graphics) {
        // 1. 黑色画笔
        graphics.setColor(0);
        graphics.setColor(0, 0, 0);

        // 2. Logo图片（顶部居中）
        graphics.drawImage(logoImage, 88, 10, 0x10 | 0x01);

        // 3. 逐关显示分数
        for (int i = 0; i < buttonStates.length; i++) {
            // Rows start 15 pixels below the logo and are 18 pixels apart, while the total sits at
            // a fixed 125. A seventh stage row would land at 123 and overlap it.
            graphics.drawString(
                    "第  " + (i + 1) + " 关  :  " + buttonStates[i], 30,
                    logoImage.getHeight() + 15 + i * 18, 0);
        }

        // 4. 总分
        graphics.drawString("总分  :  " + totalScore, 30, logoImage.getHeight() + 125, 0);
    }

    // ========================================================
    //  核心绘制调度方法
    // ========================================================
    /**
     * 渲染总调度：根据游戏状态分发绘制任务
     *
     * @param g 系统提供的 Graphics 对象
     */
    public void paint(Graphics g) {
        currentStep = "paint";
        // --- 清屏为黑色 ---
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(font);

        // --- 按任意键继续界面 ---
        if (gameState == 1111) {
            // State 1111 is checked before the switch and replaces every other screen with this
            // single prompt.
            g.setColor(0xFFFFFF);
            g.drawString("按任意键继续", 88, 94,
                    Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // --- 游戏画面 ---
        switch (gameState) {
            case 3:
                // Gameplay is drawn only when neither loading nor paused. Otherwise the same state
                // shows the pause menu over the animated backdrop.
                if (!loading && !paused) {
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                    g.setColor(0);
                    // Drawing runs back to front: map, sprites, world, effects, then the HUD
                    // layers, so each call paints over the ones before it.
                    drawMap(g);
                    drawSprites(dg, g);
                    drawWorld(g);
                    drawEffects(dg);
                    drawHudFrame(dg, g);
                    drawTime(dg, g);
                    drawStatus(dg, g);

                    // 玩家状态满足时绘制进度条
                    if (player.onGround) {
                        g.setColor(0xFEE120);
                        // The frame is 52 wide at x 26, leaving a 51-pixel interior from x 27. The
                        // fill width is fallSpeed / 2, so a fallSpeed of 100 fills 50 pixels.
                        g.drawRect(26, 23, 50 + 2, 6);
                        g.setColor(0xC90B88);
                        g.fillRect(27, 24, player.fallSpeed / 2, 4);
                    }

                    paintDialog(g);

                    if (effectsOn) {
                        checkTipTriggers(g);
                    }

                    // This counts only painted gameplay frames, not pause or loading frames.
                    frameCounter++;
                } else {
                    // 暂停菜单
                    this.drawBackground(g);
                    if (this.animating) {
                        this.blinkCounter++;
                        this.blinkPhase = blinkCounter % 2;
                    } else {
                        this.blinkPhase = 0;
                    }
                    g.drawImage(this.logoImage, 88, 10, 0x10 | 0x01);

                    g.setFont(this.font);
                    for (int k = 0; k < this.images.length; k++) {
                        g.drawImage(k == menuIndex ? this.altFrames[k] : this.images[k],
                                60, this.logoImage.getHeight() + 20 + 20 * k, 4 | 0x10);
                    }

                    g.translate(-this.blinkPhase * 18, 0);
                    g.setClip(40 + this.blinkPhase * 18, this.logoImage.getHeight() + 18 + 20 * menuIndex, 18, 18);
                    g.drawImage(pauseImage, 40, this.logoImage.getHeight() + 18 + 20 * menuIndex, 4 | 0x10);
                    g.translate(this.blinkPhase * 18, 0);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(this.buttonImages[0], 2, 192, 0);
                }
                break;
            default:
                paintState(g);
                break;
        }
    }

    // ========================================================
    //  背景绘制
    // ========================================================
    /**
     * 绘制完整背景帧
     *
     * @param g 图形对象
     */
    public void drawBackground(Graphics g) {
        // 先将画笔设为黑色并裁剪区域
        g.setColor(0);
        // The clip is reset first because the sprite steps leave narrow clip windows behind, and
        // the backdrop would otherwise be cut to the last one.
        g.setClip(0, 0, 176, 208);

        // 第一层使用图片背景
        drawBackdrop(-1, g);

        // 底部地面瓦片装饰
        for (int i = 0; i * 16 < 176; i++) {
            g.drawImage(this.tileImage, i * 16, 144, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(255);

        // 当前动画帧，每帧41像素宽
        g.translate(-frameIndex2 * 41, 0);
        g.setClip(dogX + frameIndex2 * 41, updateSnakes, 41, 40);
        g.drawImage(dogImage, dogX, updateSnakes, Graphics.TOP | Graphics.LEFT);
        // Undo the shift before resetting the clip, or the full-screen clip would be offset by the
        // frame width.
        g.translate(frameIndex2 * 41, 0);
        g.setClip(0, 0, 176, 208);

        // 竖排动画帧，每帧28像素高
        g.translate(0, -animFrame2 * 28);
        g.setClip(cursorX, cursorY + animFrame2 * 28, 24, 28);
        g.drawImage(backImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        g.translate(0, animFrame2 * 28);
        g.setClip(0, 0, 176, 208);
    }

}
