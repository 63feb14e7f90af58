/*
 * Builds and updates a side panel for a four-player room: one card per player with a colour dot, a
 * turn arrow and countdown labels, then a grid of room settings, a win/draw/loss tally and an
 * error-time figure. `getPanel` creates every label, and the package-level setters fill them in
 * later, so `getPanel` must run before any setter except `setPlayerColor`, which checks for that.
 * `setRoomInfo` stores the per-ply and total limits, and the timer ticks and `setGameInfo` read
 * them. `setWhichTurn` stops all timers, highlights one card, resets that player's ply budget and
 * restarts its timer. Each 50 ms tick subtracts the elapsed seconds from the numbers shown in that
 * player's labels. Label changes are queued on the Swing event thread.
 */
package mj;

import client.Game;
import client.GameRecordList;
import client.I18n;
import client.LocalServer;
import client.LoginCallBack;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

import net.miginfocom.swing.MigLayout;

public class MJ_Room extends Room {
    private JLabel[] Name_Field;
    private JLabel Host_Field;
    private JLabel MidBoard_Field;
    private JLabel Round_Field;
    private JLabel ContinueDealer_Field;
    private JLabel FairMode_Field;
    private JLabel BotMode_Field;
    private JLabel WallUpdateRate_Field;
    private JLabel Seed_Field;
    private JLabel TimeLimit_Field;
    private JLabel PlyTimeLimit_Field;
    private JLabel GroupPly_Field;
    private JLabel PlayerType_Field; 
    private JPanel infoPanel;
    private JLabel ErrorTime_Field;
    private JLabel Statistics_Field;

    // Player cards
    private JPanel[]  playerCard;
    /**
     * Name, dot, arrow, time and card arrays are all sized by `Players` inside `getPanel`, so
     * index i refers to the same seat in every array.
     */
    private CircleDot[] playerDot;       // colour dot per player
    private JLabel[] playerName_Turn;    // turn indicator arrow
    private JLabel[] Name_Field_visible; // unused
    private JLabel[] PlayerTime_Field;
    private JLabel[] PlayerTotalTime_Field;
    /**
     * Holds one entry per seat, created only when the room's countdown setting is YES; otherwise
     * every entry stays null, and `setWhichTurn` and `stopTimer` skip null entries.
     */
    private Timer PlayerTimer[];
    /**
     * Wall-clock time of each seat's previous tick in milliseconds, where 0 means no tick has been
     * recorded yet; `setWhichTurn` also writes it just before restarting a timer.
     */
    private long PlayerTime_startTime[];
    private JPanel[] playerName_Color;

    /**
     * Per-move limit in seconds, copied from the settings in `setRoomInfo`; when it is above 0,
     * ticks count down `plyTimeRemain` instead of the main time label.
     */
    private int     onePlyTime = 0;
    /**
     * Total limit in seconds, copied in `setRoomInfo`; it is the starting value when a time label
     * is still empty or shows the dash placeholder.
     */
    private int     timeLimit  = 0;
    /**
     * Seconds left in the current move for each seat, reset to `onePlyTime` by `setWhichTurn` and
     * never allowed below 0 by the tick.
     */
    private double  plyTimeRemain[];
    /**
     * Seat count used by every loop; `getPanel` sets it to 4 again, matching the fixed length-4
     * timer arrays made in the constructor.
     */
    private int     Players    = 4;

    // =========================================================================
    // Custom painted dot component
    // =========================================================================

    private static class CircleDot extends JPanel {
        private Color dotColor = Color.GRAY;

        /**
         * Fixes the dot at 14x14 px by giving the same size as preferred, minimum and maximum, so
         * the layout cannot stretch it.
         */
        CircleDot() {
            setOpaque(false);
            int sz = 14;
            setPreferredSize(new Dimension(sz, sz));
            setMinimumSize(new Dimension(sz, sz));
            setMaximumSize(new Dimension(sz, sz));
        }

        void setDotColor(Color c) {
            this.dotColor = c;
            repaint();
        }

        /**
         * Fills a circle whose diameter is the smaller side, anchored at the top-left, so a
         * non-square bounds still yields a round dot; drawing happens on a copy of the Graphics
         * object, which is disposed afterwards.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(dotColor);
            int sz = Math.min(getWidth(), getHeight());
            g2.fillOval(0, 0, sz, sz);
            g2.dispose();
        }
    }

    // =========================================================================
    // Card background — active state highlights the player's turn
    // =========================================================================

    private static class CardPanel extends JPanel {
        /**
         * When true, the card is tinted with its accent and the left bar is fully opaque;
         * `setWhichTurn` sets it on at most one card at a time.
         */
        private boolean active = false;
        private Color   accentColor;

        CardPanel(Color accent) {
            this.accentColor = accent;
            setOpaque(false);
        }

        void setActive(boolean active) {
            this.active = active;
            repaint();
        }

        /**
         * Paints the background directly because the card is non-opaque; with the fallback
         * background 0x2B2B2B, resting gives 43*0.96+255*0.04 = 51 per channel, and an active red
         * accent gives (68,37,37).
         */
        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth(), h = getHeight(), arc = 8;

            Color bg = UIManager.getColor("Panel.background");
            if (bg == null) bg = new Color(0x2B2B2B);

            Color cardBg;
            if (active) {
                // Highlighted: accent color (12%) over background
                cardBg = blend(bg, accentColor, 0.12f);
            } else {
                // Resting: slightly lighter than background (~4%)
                cardBg = blend(bg, Color.WHITE, 0.04f);
            }
            g2.setColor(cardBg);
            g2.fillRoundRect(0, 0, w, h, arc, arc);

            // Left accent bar — full opacity when active, dim when resting
            g2.setColor(active ? accentColor
                : new Color(accentColor.getRed(), accentColor.getGreen(), accentColor.getBlue(), 60));
            g2.fillRoundRect(0, 0, 4, h, arc, arc);
            // Fill the middle of the bar so it stays solid between the rounded ends
            g2.fillRect(0, arc / 2, 4, h - arc);

            g2.dispose();
        }

        /**
         * Mixes two colours channel by channel as base*(1-alpha)+over*alpha and truncates to an
         * int; for example, 43 and 255 at alpha 0.12 give 68.44, which becomes 68.
         */
        private static Color blend(Color base, Color over, float alpha) {
            int r = (int)(base.getRed()   * (1 - alpha) + over.getRed()   * alpha);
            int g = (int)(base.getGreen() * (1 - alpha) + over.getGreen() * alpha);
            int b = (int)(base.getBlue()  * (1 - alpha) + over.getBlue()  * alpha);
            return new Color(clamp(r), clamp(g), clamp(b));
        }

        /**
         * Keeps each channel inside 0..255 so the Color constructor never throws, even if alpha
         * falls outside 0..1.
         */
        private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }
    }

    // =========================================================================
    // Info badge helper
    // =========================================================================

    private static JLabel makeBadge(String text) {
        // The label subclass paints a rounded tinted rectangle first and then calls the normal
        // label painting, so the text is drawn on top of the tint.
        JLabel lbl = new JLabel(text) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                Color bg = UIManager.getColor("Panel.background");
                if (bg == null) bg = new Color(0x2B2B2B);
                // subtle tint: bg + white at 8%
                g2.setColor(blend(bg, Color.WHITE, 0.08f));
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
                g2.dispose();
                super.paintComponent(g);
            }

            // Uses the same linear mix as `CardPanel.blend`, repeated inside the anonymous class
            // with inline clamping.
            private Color blend(Color base, Color over, float a) {
                int r = (int)(base.getRed()*(1-a) + over.getRed()*a);
                int g = (int)(base.getGreen()*(1-a) + over.getGreen()*a);
                int b = (int)(base.getBlue()*(1-a) + over.getBlue()*a);
                return new Color(Math.max(0,Math.min(255,r)), Math.max(0,Math.min(255,g)), Math.max(0,Math.min(255,b)));
            }
        };
        // Non-opaque, so Swing does not clear the rounded tint with a square background; the empty
        // border adds 7 px of horizontal padding inside the tint.
        lbl.setOpaque(false);
        lbl.setBorder(BorderFactory.createEmptyBorder(2, 7, 2, 7));
        return lbl;
    }

    /**
     * Sets up the timing state; every timer listener reads `onePlyTime` and `timeLimit` at tick
     * time, so values stored later by `setRoomInfo` take effect without rebuilding the timers.
     */
    public MJ_Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
        super(server, setting, roomSetting, login, localserver);
        this.setting = setting;

        PlayerTimer = new Timer[4];
        PlayerTime_startTime    = new long[4];
        plyTimeRemain           = new double[4];
        // Resets the per-seat counters to zero, which marks each start time as "no tick recorded
        // yet".
        for (int i = 0; i < Players; i++) {
            PlayerTime_startTime[i] = 0;
            plyTimeRemain[i]        = 0;
        }

        if (roomSetting.timeCountDown == Room_SettingFile.TimeCountDown.YES) {
            for (int i = 0; i < 4; i++) {
                final int idx = i;
                // Each timer fires every 50 ms on the Swing event thread; `idx` is copied into a
                // final local so every listener updates only its own seat.
                PlayerTimer[idx] = new Timer(50, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The first tick after a zero start time only records the clock, so no
                        // elapsed time is counted from 0 ms.
                        if (PlayerTime_startTime[idx] == 0) {
                            PlayerTime_startTime[idx] = System.currentTimeMillis();
                        } else {
                            long     currentTime = System.currentTimeMillis();
                            // Elapsed seconds since the previous tick; the start time is then
                            // moved to now, so each tick subtracts only its own slice.
                            double   diff        = (currentTime - PlayerTime_startTime[idx]) / 1000.0;
                            PlayerTime_startTime[idx] = currentTime;

                            if (onePlyTime > 0) {
                                // A per-move limit exists, so this seat's move budget shrinks and
                                // stops at 0; for example, 10 s minus a 0.05 s slice leaves 9.95.
                                plyTimeRemain[idx] = Math.max(0, plyTimeRemain[idx] - diff);
                                String ply = BigDecimal.valueOf(plyTimeRemain[idx])
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                // A total limit also exists, so the cumulative label counts down
                                // as well.
                                if (timeLimit > 0) {
                                    String totText = PlayerTotalTime_Field[idx].getText();
                                    // Reads the previous total back from the label; an empty
                                    // label, as made in `getPanel`, or the dash falls back to
                                    // `timeLimit`, so 300 becomes 299.95 after the first 50 ms
                                    // slice.
                                    double prevTotal = (!totText.isEmpty() && !totText.equals("—"))
                                        ? Double.parseDouble(totText) : (double) timeLimit;
                                    double totalRemain = Math.max(0, prevTotal - diff);
                                    // The value is kept to the millisecond, as diff is, since it
                                    // is parsed back on the next tick: rounded to 0.1 s, 299.95
                                    // would round back up to 300.0 and the countdown would stall.
                                    String tot = BigDecimal.valueOf(totalRemain)
                                        .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
                                    SwingUtilities.invokeLater(() -> {
                                        PlayerTime_Field[idx].setText(ply);
                                        PlayerTotalTime_Field[idx].setText(tot);
                                    });
                                } else {
                                    SwingUtilities.invokeLater(() -> PlayerTime_Field[idx].setText(ply));
                                }
                            } else {
                                // With no per-move limit, the main time label itself holds the
                                // running total; it starts from the dash, which maps to
                                // `timeLimit`, and loses about 0.05 per tick, never going below 0.
                                String curText = PlayerTime_Field[idx].getText();
                                double cur = (!curText.isEmpty() && !curText.equals("—"))
                                    ? Double.parseDouble(curText) : (double) timeLimit;
                                String total = BigDecimal.valueOf(Math.max(0, cur - diff))
                                    .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
                                SwingUtilities.invokeLater(() -> PlayerTime_Field[idx].setText(total));
                            }
                        }
                    }
                });
                // Zero initial delay makes the first tick fire at once after `restart`, which
                // helps the label update right after a turn change.
                PlayerTimer[idx].setInitialDelay(0);
            }
        }
    }

    // =========================================================================
    // Section title helper (leading accent dot)
    // =========================================================================

    private static JLabel makeSectionTitle(String text, Color accent, Font font) {
        // Two leading spaces in the text leave room at x=0 for the 6 px accent dot painted before
        // the label text.
        JLabel lbl = new JLabel("  " + text) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(accent);
                // Centres the dot vertically: its top is half the height minus 3, half the dot's
                // diameter.
                int cy = getHeight() / 2;
                g2.fillOval(0, cy - 3, 6, 6);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        lbl.setFont(font);
        // Use a dimmed version of accent for text on dark background
        Color accentDim = new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 200);
        lbl.setForeground(accentDim);
        return lbl;
    }

    // =========================================================================
    // Info row helper — key dim, value bright
    // =========================================================================

    private static JLabel addInfoRow(JPanel grid, String keyText, Font kFont, Font vFont, Color dimColor) {
        // Key column has shrink 0 so the key text is never squeezed; the value column takes the
        // remaining width.
        JPanel row = new JPanel(new MigLayout("insets 1 4 1 4, fillx", "[shrink 0][grow,fill]", "[]"));
        row.setOpaque(false);
        JLabel k = new JLabel(keyText + ":");
        k.setFont(kFont);
        k.setForeground(dimColor);
        // Placeholder until a setter writes a value; the tick code also treats this same dash as
        // "no value yet".
        JLabel v = new JLabel("—");
        v.setFont(vFont);
        row.add(k, "");
        row.add(v, "");
        grid.add(row, "growx, wrap");
        // Returns the value label so the caller can keep it in a field and set its text later.
        return v;
    }

    // Bordered key/value block (currently not called)
    private static JLabel addInfoBadge(JPanel grid, String keyText, Font badgeFont, Color dimColor) {
        // Key on the first row and value on the second, separated by a 1 px gap.
        JPanel block = new JPanel(new MigLayout("insets 6 8 6 8, fillx", "[grow]", "[]1[]"));
        block.setOpaque(false);
        // Draws a 1 px translucent grey rounded outline; `getBorderInsets` returns the same
        // padding as the block's layout insets.
        block.setBorder(new AbstractBorder() {
            @Override public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Color bg = UIManager.getColor("Panel.background");
                if (bg == null) bg = new Color(0x2B2B2B);
                g2.setColor(new Color(128, 128, 128, 40));
                g2.setStroke(new BasicStroke(1));
                g2.drawRoundRect(x, y, w-1, h-1, 8, 8);
                g2.dispose();
            }
            @Override public Insets getBorderInsets(Component c) { return new Insets(6,8,6,8); }
        });
        JLabel keyLbl = new JLabel(keyText);
        keyLbl.setFont(badgeFont);
        keyLbl.setForeground(dimColor);
        block.add(keyLbl, "wrap 1");
        JLabel valLbl = new JLabel("—");
        valLbl.setFont(new Font("Microsoft JhengHei", Font.BOLD, 13));
        block.add(valLbl, "");
        grid.add(block, "growx");
        return valLbl;
    }

    // =========================================================================
    // Panel construction
    // =========================================================================

    @Override
    protected JPanel getPanel() {
        // Sets the seat count to 4 before sizing any array, so all per-seat arrays built below
        // have the same length.
        Players = 4;

        // Uses the look-and-feel accent colour when the theme provides one, otherwise a fixed
        // blue.
        Color accent = UIManager.getColor("Component.accentColor");
        if (accent == null) accent = new Color(0x4B9CD3);

        infoPanel = new JPanel();
        infoPanel.setMinimumSize(new Dimension(280, 700));
        // Preferred height of Short.MAX_VALUE lets the vertical box take all available height,
        // while the 280 px width stays fixed.
        infoPanel.setPreferredSize(new Dimension(280, Short.MAX_VALUE));
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        // Single inner panel — no inner scroll, one unified outer scroll
        JPanel inner = new JPanel();
        // One column that grows and fills, so every section stretches to the panel width; all
        // content sits in this single panel inside one scroll pane.
        inner.setLayout(new MigLayout("insets 10 10 10 10, fillx, gapy 4", "[grow,fill]", "[]"));

        Font sectionFont  = new Font("Microsoft JhengHei", Font.BOLD,  12);
        Font keyFont      = new Font("Microsoft JhengHei", Font.PLAIN, 12);
        Font valueFont    = new Font("Microsoft JhengHei", Font.BOLD,  13);
        Color dimColor    = new Color(0x888888);

        // ── Players section ────────────────────────────────────────────────
        JLabel playersTitle = makeSectionTitle(I18n.t("mj.room.info.border"), accent, sectionFont);
        inner.add(playersTitle, "wrap 6");

        Name_Field      = new JLabel[Players];
        Name_Field_visible = new JLabel[Players];
        playerName_Color   = new JPanel[Players];
        playerName_Turn    = new JLabel[Players];
        playerDot          = new CircleDot[Players];
        playerCard         = new JPanel[Players];
        PlayerTime_Field        = new JLabel[Players];
        PlayerTotalTime_Field   = new JLabel[Players];

        // Default player dot colours (overridden when ColorOrder arrives)
        Color[] dotColors = { Color.RED, new Color(0x4488FF), new Color(0xDDCC00), new Color(0x44BB44) };

        // Builds one card per seat, adding the cards in seat order; index i+1 is the value
        // `setWhichTurn` expects for this seat.
        for (int i = 0; i < Players; i++) {
            // The modulo keeps the lookup inside the four default colours even if the seat count
            // were larger; this colour stays as the card's bar colour, because `setPlayerColor`
            // later recolours only the dot and the arrow.
            final Color cardAccent = dotColors[i % dotColors.length];

            // Hidden placeholder panel
            playerName_Color[i] = new JPanel();
            playerName_Color[i].setVisible(false);

            // Card panel
            CardPanel card = new CardPanel(cardAccent);
            // Columns: a fixed 16 px column for the dot, a growing column for the name, and a
            // right-aligned column for the turn arrow and the time.
            card.setLayout(new MigLayout("insets 6 10 6 10, fillx", "[16!][grow,fill][right]", "[]2[]0[]"));
            playerCard[i] = card;

            // Row 1: dot | name | turn indicator
            playerDot[i] = new CircleDot();
            playerDot[i].setDotColor(cardAccent);
            card.add(playerDot[i], "");

            Name_Field[i] = new JLabel("");
            Name_Field[i].setFont(valueFont);
            card.add(Name_Field[i], "");

            playerName_Turn[i] = new JLabel("");
            playerName_Turn[i].setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
            playerName_Turn[i].setForeground(cardAccent);
            card.add(playerName_Turn[i], "wrap");

            // Row 2: small "Player N" label + time remaining (left indent)
            JLabel pLabel = new JLabel(String.format(I18n.t("mj.room.player.name"), i + 1));
            pLabel.setFont(keyFont);
            pLabel.setForeground(dimColor);
            // `skip 1` leaves the dot column empty, so the "Player N" text lines up under the
            // name.
            card.add(pLabel, "skip 1");

            PlayerTime_Field[i] = new JLabel("—");
            PlayerTime_Field[i].setFont(new Font("Monospaced", Font.PLAIN, 12));
            PlayerTime_Field[i].setForeground(dimColor);
            PlayerTime_Field[i].setHorizontalAlignment(SwingConstants.RIGHT);
            card.add(PlayerTime_Field[i], "wrap");

            // Row 3: cumulative time (skip 1, span remaining)
            PlayerTotalTime_Field[i] = new JLabel("");
            PlayerTotalTime_Field[i].setFont(new Font("Monospaced", Font.PLAIN, 10));
            PlayerTotalTime_Field[i].setForeground(new Color(0x888888));
            PlayerTotalTime_Field[i].setHorizontalAlignment(SwingConstants.RIGHT);
            // Shown later by `setRoomInfo`, and only when both a per-move and a total limit are
            // above zero.
            PlayerTotalTime_Field[i].setVisible(false); // hidden until ply time limit is known
            card.add(PlayerTotalTime_Field[i], "skip 1, wrap");

            inner.add(card, "growx, wrap 4");
        }

        // An empty order string leaves the default colours in place; the call only queues a task
        // on the event thread.
        setPlayerColor("");

        // ── Separator ───────────────────────────────────────────────────────
        inner.add(Box.createVerticalStrut(4), "wrap");

        // ── Room / game info section ─────────────────────────────────────────
        JLabel roomTitle = makeSectionTitle(
            I18n.t("mj.room.info.border") + " / " + I18n.t("mj.room.game.info.border"),
            accent, sectionFont);
        inner.add(roomTitle, "wrap 6");

        // Info rows — grid with key labels left, value labels right
        JPanel infoGrid = new JPanel(new MigLayout("insets 0, fillx, gapy 2", "[grow,fill]", "[]"));
        infoGrid.setOpaque(false);

        // Each call adds a row to the grid and keeps the returned value label; `setRoomInfo` fills
        // these labels with the setting values.
        Host_Field          = addInfoRow(infoGrid, I18n.t("mj.room.host"),           keyFont, valueFont, dimColor);
        MidBoard_Field      = addInfoRow(infoGrid, I18n.t("mj.room.mid.board"),      keyFont, valueFont, dimColor);
        Round_Field         = addInfoRow(infoGrid, I18n.t("mj.room.round"),          keyFont, valueFont, dimColor);
        ContinueDealer_Field= addInfoRow(infoGrid, I18n.t("mj.room.continue.dealer"),keyFont, valueFont, dimColor);
        FairMode_Field      = addInfoRow(infoGrid, I18n.t("mj.room.fair.mode"),      keyFont, valueFont, dimColor);
        BotMode_Field       = addInfoRow(infoGrid, I18n.t("mj.room.bot.mode"),       keyFont, valueFont, dimColor);
        WallUpdateRate_Field= addInfoRow(infoGrid, I18n.t("mj.room.wall.update.rate"),keyFont,valueFont, dimColor);
        Seed_Field          = addInfoRow(infoGrid, I18n.t("mj.room.seed"),           keyFont, valueFont, dimColor);
        TimeLimit_Field     = addInfoRow(infoGrid, I18n.t("mj.room.time.limit"),     keyFont, valueFont, dimColor);
        PlyTimeLimit_Field  = addInfoRow(infoGrid, I18n.t("mj.room.ply.time.limit"), keyFont, valueFont, dimColor);
        GroupPly_Field      = addInfoRow(infoGrid, I18n.t("mj.room.group.ply"),      keyFont, valueFont, dimColor);
        // A smaller plain font is used here because the "X vs Y" text for four seats is longer
        // than the other values.
        PlayerType_Field    = addInfoRow(infoGrid, I18n.t("mj.room.player.type"),    keyFont,
                                         new Font("Microsoft JhengHei", Font.PLAIN, 11), dimColor);

        inner.add(infoGrid, "growx, wrap 6");

        // ── Statistics row ───────────────────────────────────────────────────
        JPanel statsPanel = new JPanel(new MigLayout("insets 0, fillx", "[grow][grow]", "[]"));
        statsPanel.setOpaque(false);

        // Statistics badge
        JPanel statBlock = new JPanel(new MigLayout("insets 6, fillx", "[grow]", "[]1[]"));
        statBlock.setOpaque(false);
        JLabel statKey = new JLabel(I18n.t("mj.room.statistics") + " (W/D/L)");
        statKey.setFont(keyFont);
        statKey.setForeground(dimColor);
        statBlock.add(statKey, "wrap");
        // Starts at zero wins, draws and losses until `setGameResult` writes the real counts.
        Statistics_Field = new JLabel("0/0/0");
        Statistics_Field.setFont(valueFont);
        statBlock.add(Statistics_Field, "");
        statsPanel.add(statBlock, "growx");

        // Error time badge
        JPanel errBlock = new JPanel(new MigLayout("insets 6, fillx", "[grow]", "[]1[]"));
        errBlock.setOpaque(false);
        JLabel errKey = new JLabel(I18n.t("mj.room.error.time") + " (sec)");
        errKey.setFont(keyFont);
        errKey.setForeground(dimColor);
        errBlock.add(errKey, "wrap");
        // Shows seconds to three decimals once `setGameInfo` runs; its colour marks the size of
        // the value.
        ErrorTime_Field = new JLabel("—");
        ErrorTime_Field.setFont(valueFont);
        errBlock.add(ErrorTime_Field, "");
        statsPanel.add(errBlock, "growx");

        inner.add(statsPanel, "growx, wrap");

        // Horizontal scrolling is turned off, so content is fitted to the width and only vertical
        // scrolling appears.
        JScrollPane scrollPane = new JScrollPane(inner,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        // A unit increment of 16 px per wheel notch or arrow click.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        infoPanel.add(scrollPane);

        return infoPanel;
    }

    // =========================================================================
    // Game logic
    // =========================================================================

    @Override
    protected Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting) {
        // Casts the shared settings to the game-specific type, so a different SettingFile subtype
        // would throw ClassCastException here; this room is passed in so the game can call back
        // into it.
        return new MJ_Game(server, (MJ_SettingFile)setting, this, roomSetting, false, false, null);
    }

    /**
     * `Time` is one value per seat in milliseconds and must have at least `Players` entries; text
     * and colour are queued on the event thread, and the win/draw/loss tally is updated through
     * `setGameResult`.
     */
    void setGameInfo(int[] Time, int errorTime, int win, int draw, int lose) {
        // Negative error times are shown as zero.
        if (errorTime < 0) errorTime = 0;
        BigDecimal time[] = new BigDecimal[Players];
        for (int i = 0; i < Players; i++) {
            // Converts milliseconds to seconds with three decimals; for example, 123456 becomes
            // 123.456.
            time[i] = BigDecimal.valueOf(Time[i]/1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
        }
        BigDecimal error = BigDecimal.valueOf(errorTime/1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);

        SwingUtilities.invokeLater(() -> {
            // Colour thresholds in seconds: below 0.1 uses the theme's label colour, 0.1 up to 0.2
            // is amber, and 0.2 or more is red; for example, 150 ms gives 0.150, which is amber.
            if (error.doubleValue() < 0.1) {
                // normal: use theme foreground
                ErrorTime_Field.setForeground(UIManager.getColor("Label.foreground"));
            } else if (error.doubleValue() < 0.2) {
                ErrorTime_Field.setForeground(new Color(0xE09C3A)); // warning amber
            } else {
                ErrorTime_Field.setForeground(new Color(0xE05555)); // danger red
            }
            for (int i = 0; i < Players; i++) {
                if (onePlyTime > 0) {
                    // Update cumulative time field
                    if (timeLimit > 0 && PlayerTotalTime_Field[i] != null)
                        PlayerTotalTime_Field[i].setText(time[i].setScale(1, BigDecimal.ROUND_HALF_UP).toString());
                } else {
                    // With no per-move limit, the server's figure replaces the locally ticking
                    // total, and the next tick keeps counting down from it; with a per-move limit
                    // but no total limit, no time label changes here.
                    PlayerTime_Field[i].setText(time[i].toString());
                }
            }
            ErrorTime_Field.setText(error.toString());
        });
        // Called outside the queued block, so the tally update is queued as a separate
        // event-thread task after the time labels.
        setGameResult(win, draw, lose);
    }

    /**
     * `PlayerName` and `PlayerType` need at least `Players` entries; `wallSeed` is shown as a
     * plain decimal number.
     */
    void setRoomInfo(SettingFile info, String PlayerName[], boolean PlayerType[], int wallSeed) {
        // Both limits are stored at once on the calling thread, before the label updates run, so
        // timer ticks after this call already use them.
        onePlyTime = ((MJ_SettingFile)info).onePlyTime;
        timeLimit  = ((MJ_SettingFile)info).timeLimit;

        SwingUtilities.invokeLater(() -> {
            // Sets each seat's name and shows the cumulative-time row only when both limits are
            // positive.
            for (int i = 0; i < Players; i++) {
                Name_Field[i].setText(PlayerName[i]);
                // Show cumulative-time row only when both a per-ply and a total limit are set
                if (PlayerTotalTime_Field != null && PlayerTotalTime_Field[i] != null)
                    PlayerTotalTime_Field[i].setVisible(onePlyTime > 0 && timeLimit > 0);
            }
            MidBoard_Field.setText(((MJ_SettingFile)info).midBoard.name());
            // Resets the round display to the first of `repeatTime` rounds; `setRound` updates it
            // as play goes on.
            Round_Field.setText("1 / " + info.repeatTime);
            TimeLimit_Field.setText(Integer.toString(((MJ_SettingFile)info).timeLimit));
            PlyTimeLimit_Field.setText(Integer.toString(((MJ_SettingFile)info).onePlyTime));
            GroupPly_Field.setText(Integer.toString(((MJ_SettingFile)info).plyShare));

            // Joins the seat types with " vs "; for example, true, false, false, true gives "HUMAN
            // vs AI vs AI vs HUMAN", because `name()` returns the constant's own name.
            String strPlayerType = "";
            for (int i = 0; i < Players; i++) {
                if (i != 0) strPlayerType += " vs ";
                strPlayerType += PlayerType[i] ? MJ_SettingFile.CONNECTMODE.HUMAN.name() : "AI";
            }
            PlayerType_Field.setText(strPlayerType);

            ContinueDealer_Field.setText(((MJ_SettingFile)info).continueDealer.name());
            FairMode_Field.setText(((MJ_SettingFile)info).fairMode.name());
            BotMode_Field.setText(((MJ_SettingFile)info).botMode.name());
            Seed_Field.setText(String.valueOf(wallSeed));
            WallUpdateRate_Field.setText(((MJ_SettingFile)info).wallUpdateRate.name());
        });
    }

    /**
     * One character per seat, and a non-empty string needs at least `Players` characters or charAt
     * throws; R, B and Y map to red, blue and yellow, and any other character gives green, so
     * "BRGY" gives blue, red, green, yellow.
     */
    void setPlayerColor(String ColorOrder) {
        SwingUtilities.invokeLater(() -> {
            // An empty string, or a call made before `getPanel` has created the dots, changes
            // nothing.
            if (!ColorOrder.equals("") && playerDot != null) {
                for (int i = 0; i < Players; i++) {
                    char ch = ColorOrder.charAt(i);
                    Color c = (ch == 'R') ? Color.RED
                            : (ch == 'B') ? new Color(0x4488FF)
                            : (ch == 'Y') ? new Color(0xDDCC00)
                            : new Color(0x44BB44);
                    // Only the dot and the arrow change colour; the card's accent bar keeps the
                    // colour it was given in `getPanel`.
                    playerDot[i].setDotColor(c);
                    playerName_Turn[i].setForeground(c);
                }
            }
        });
    }

    /**
     * `turn` is 1-based, and 0 means no seat is active; for example, 3 highlights the card at
     * index 2.
     */
    void setWhichTurn(int turn) {
        // First clears every arrow, highlight and running timer, so at most one seat is active at
        // any time.
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < Players; i++) {
                playerName_Turn[i].setText("");
                // deactivate all cards
                ((CardPanel)playerCard[i]).setActive(false);
                if (PlayerTimer[i] != null && PlayerTimer[i].isRunning())
                    PlayerTimer[i].stop();
            }
            // With no active seat, every timer stays stopped and no card is highlighted.
            if (turn == 0) return;
            int idx = turn - 1;
            playerName_Turn[idx].setText("▶");
            ((CardPanel)playerCard[idx]).setActive(true);
            // Null when countdown is off; then only the highlight and the arrow change.
            if (PlayerTimer[idx] != null) {
                // Gives the new seat a full move budget and stamps its start time, so the first
                // tick sees almost no elapsed time instead of skipping a tick.
                plyTimeRemain[idx]        = onePlyTime;
                PlayerTime_startTime[idx] = System.currentTimeMillis();
                // `restart` begins ticking at once because the initial delay is zero.
                PlayerTimer[idx].restart();
            }
        });
    }

    /**
     * Stops every running seat timer directly on the calling thread, without touching labels or
     * highlights.
     */
    void stopTimer() {
        for (int i = 0; i < PlayerTimer.length; i++) {
            if (PlayerTimer[i] != null && PlayerTimer[i].isRunning())
                PlayerTimer[i].stop();
        }
    }

    /**
     * Formats the counts as "W/D/L", for example "3/1/2", on the event thread.
     */
    void setGameResult(int win, int draw, int lose) {
        SwingUtilities.invokeLater(() ->
            Statistics_Field.setText(String.format("%d/%d/%d", win, draw, lose)));
    }

    /**
     * Shows the current round over the total, for example "2 / 8".
     */
    void setRound(int current, int total) {
        SwingUtilities.invokeLater(() -> Round_Field.setText(current + " / " + total));
    }

    @Override
    protected GameRecordList getGameRecordList(String path) {
        // Supplies this game's record-list type for the history path given by the base room.
        return new MJ_GameRecordList(path);
    }

    @Override
    protected File getHistoryHTML() {
        // Resolves to the program folder, then WebServer, then the game's own folder, with
        // history.html at the end, joined with the platform's file separator.
        return new File(String.format("%s%sWebServer%s%s%shistory.html",
            ProgramPath.getProgramPath(), File.separator, File.separator,
            GameInfo.getGameName(), File.separator));
    }
}
