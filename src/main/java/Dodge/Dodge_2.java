/*
 * A Swing arcade game in which a ship moves within a 720×480 panel, shoots and dodges falling
 * colored enemies, and picks up falling power-ups. A 16 ms Swing Timer calls actionPerformed,
 * which always scrolls the starfield but only advances play (movement, firing, spawning,
 * collisions, timers) in the PLAY state, then repaints. paintComponent draws from the same fields
 * the tick updates. Key bindings mostly set direction and fire flags that the next tick reads;
 * some also move between TITLE, PLAY and GAMEOVER through startGame, which calls reset first. On
 * an unshielded hit the score goes into a top-10 list stored in Preferences, and SFX synthesizes
 * each effect on its own thread and writes it to one shared audio line.
 */
package Dodge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The panel is both the drawing surface and the Timer's listener, so the tick, the key actions and
 * painting all run on the Swing event thread and share these fields directly.
 */
public class Dodge_2 extends JPanel implements ActionListener {
    // ---------- Config ----------
    static final int W = 720, H = 480;
    /**
     * Side lengths in pixels of the square hitboxes for the player, enemies and power-ups; the
     * shapes drawn inside may not fill the whole square.
     */
    static final int PLAYER = 22;
    static final int ENEMY  = 18;
    static final int POWER  = 16;

    // Purple + ROYGBIV
    static final Color WWW_PURPLE = new Color(0x8C00FF);
    /**
     * Seven colors in ROYGBIV order, indexed by an enemy's ci.
     */
    static final Color[] RAINBOW = {
        new Color(0xff0000), new Color(0xff7f00), new Color(0xffff00),
        new Color(0x00ff00), new Color(0x0000ff), new Color(0x4b0082), new Color(0x8a2be2)
    };

    // Color points per ROYGBIV (R,O,Y,G,B,I,V) and their polygon sides (R=3,O=4,Y=5,G=6,B=1→circle,I=7,V=8)
    static final int[] COLOR_POINTS = {10, 15, 20, 25, 5, 30, 35};
    /**
     * Indexed by the same ci as RAINBOW and COLOR_POINTS, so all three arrays must keep seven
     * entries in the same order. For example, ci 0 is red, worth 10 points and drawn as a
     * triangle; a side count of 1 is drawn as a circle.
     */
    static final int[] SHAPE_SIDES  = {3,  4,  5,  6,  1, 7,  8 };

    // ---------- State ----------
    enum State { TITLE, PLAY, GAMEOVER }
    /**
     * TITLE goes to PLAY through startGame, PLAY goes to GAMEOVER on an unshielded hit, and ESC
     * returns any other state to TITLE.
     */
    State state = State.TITLE;

    int score = 0;
    /**
     * Top-left corner of the player's square; the start is x = 360 − 11 = 349, y = 400.
     */
    int px = W/2 - PLAYER/2, py = H - 80;
    /**
     * Pixels moved per tick on each axis, so a diagonal moves speed pixels on both axes at once.
     */
    int speed = 5;
    boolean up, down, left, right;

    // ----- Player shooting -----
    static class Bullet { int x, y, vy = -12; Rectangle rect(){ return new Rectangle(x, y, 3, 12);} }
    final java.util.List<Bullet> shots = new ArrayList<>();
    boolean firing = false;
    /**
     * Counts down once per PLAY tick, and a new volley fires only when it reaches 0.
     */
    int fireCd = 0;          // cooldown ticks between volleys
    int shotsWide = 1;       // BOOST widens volley: 1 → 2 → 3 (center, side, side)

    // Power-ups
    enum PType { SHIELD, SLOW, BOMB, BONUS, BOOST }
    /**
     * Durations are in ticks, so 300 ticks is about 5 s at the timer's rate; the flag turns off
     * when the count reaches 0.
     */
    boolean shield = false; int shieldTicks = 0;
    boolean slow   = false; int slowTicks   = 0;
    final java.util.List<Power> powers = new ArrayList<>();

    // Enemies
    static class Enemy {
        /**
         * vy is the fall in pixels per tick, and ci selects color, points and shape.
         */
        int x, y; int vy; int ci; // color index (0..6)
        Enemy(int x, int y, int vy, int ci){this.x=x;this.y=y;this.vy=vy;this.ci=ci;}
        Rectangle rect(){ return new Rectangle(x, y, ENEMY, ENEMY); }
    }
    static class Power {
        int x, y, vy; PType type;
        Power(int x, int y, int vy, PType t){this.x=x;this.y=y;this.vy=vy;this.type=t;}
        Rectangle rect(){ return new Rectangle(x,y,POWER,POWER); }
    }
    final java.util.List<Enemy> foes = new ArrayList<>();
    final Random rng = new Random();
    final Timer loop = new Timer(16, this); // ~60Hz
    /**
     * Counts PLAY ticks from 0 after each reset; spawning, slow-motion skipping and the halo pulse
     * are all computed from it.
     */
    int ticks = 0;

    // ===== Starfield background =====
    static class Star { float x, y, vy; int size; Color c; }
    final java.util.List<Star> stars = new ArrayList<>();
    /**
     * Places count stars at random positions with fall speeds of 0.6–2.6 px per tick, sizes of 1–3
     * px and one of four translucent tints.
     */
    void initStars(int count) {
        stars.clear();
        for (int i=0;i<count;i++){
            Star s = new Star();
            s.x = rng.nextInt(W); s.y = rng.nextInt(H);
            s.vy = 0.6f + rng.nextFloat()*2.0f;
            s.size = 1 + rng.nextInt(3);
            switch (rng.nextInt(4)) {
                case 0: s.c = new Color(255,255,255,200); break;
                case 1: s.c = new Color(160,205,255,200); break;
                case 2: s.c = new Color(120,245,255,200); break;
                default: s.c = new Color(180,140,255,200); break;
            }
            stars.add(s);
        }
    }
    /**
     * Runs in every state; a star that falls past the bottom restarts just above the top with a
     * new x and speed, so the count stays constant.
     */
    void updateStars() { for (Star s : stars) { s.y += s.vy; if (s.y > H) { s.y = -s.size; s.x = rng.nextInt(W); s.vy = 0.6f + rng.nextFloat()*2.0f; } } }
    void drawStars(Graphics2D g2) { for (Star s : stars) { g2.setColor(s.c); g2.fillRect(Math.round(s.x), Math.round(s.y), s.size, s.size); } }

    // High scores
    final Preferences prefs = Preferences.userNodeForPackage(Dodge_2.class);
    /**
     * Kept sorted from highest to lowest; loadBoard pads it with zeros to at least 10 entries.
     */
    final java.util.List<Integer> board = new ArrayList<>();

    // ---------- Ctor ----------
    public Dodge_2() {
        setPreferredSize(new Dimension(W, H));
        setBackground(Color.BLACK);
        // Focus is needed so the panel can receive key input.
        setFocusable(true);
        bindKeys();
        loadBoard();
        initStars(140);
        // Opens the audio line and writes 1024 zero bytes before any game event plays a sound.
        SFX.warmup();
        // Ticks start at once; on the title screen they only move the stars.
        loop.start();
    }

    public static void main(String[] args) {
        // The frame is built on the event thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            JFrame f = new JFrame("DODGE • Night Forge");
            f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            f.add(new Dodge_2());
            f.pack();
            f.setVisible(true);
        });
    }

    // ---------- Input ----------
    void bindKeys() {
        // WHEN_IN_FOCUSED_WINDOW makes these bindings fire while the window has focus, even if
        // another component inside it holds the focus.
        InputMap im = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = getActionMap();

        String[] dirs = {"LEFT","RIGHT","UP","DOWN"};
        for (String d : dirs) {
            // Each arrow key gets a "pressed" name ending in 1 and a "released" name ending in 0;
            // the matching actions set or clear one direction flag.
            im.put(KeyStroke.getKeyStroke("pressed " + d), d + "1");
            im.put(KeyStroke.getKeyStroke("released " + d), d + "0");
        }
        // WASD + releases
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), "LEFT1"); im.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "RIGHT1");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), "UP1");   im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), "DOWN1");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0, true), "LEFT0");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0, true), "RIGHT0");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0, true), "UP0");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0, true), "DOWN0");

        // Shooting
        im.put(KeyStroke.getKeyStroke("pressed SPACE"), "FIRE1");
        im.put(KeyStroke.getKeyStroke("released SPACE"), "FIRE0");

        // UI
        im.put(KeyStroke.getKeyStroke("ENTER"), "START");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), "RESET");
        im.put(KeyStroke.getKeyStroke("ESCAPE"), "TITLE");

        am.put("LEFT1", new AbstractAction(){ public void actionPerformed(ActionEvent e){ left = true; }});
        am.put("LEFT0", new AbstractAction(){ public void actionPerformed(ActionEvent e){ left = false; }});
        am.put("RIGHT1", new AbstractAction(){ public void actionPerformed(ActionEvent e){ right = true; }});
        am.put("RIGHT0", new AbstractAction(){ public void actionPerformed(ActionEvent e){ right= false;}});
        am.put("UP1", new AbstractAction(){ public void actionPerformed(ActionEvent e){ up = true; }});
        am.put("UP0", new AbstractAction(){ public void actionPerformed(ActionEvent e){ up = false; }});
        am.put("DOWN1", new AbstractAction(){ public void actionPerformed(ActionEvent e){ down = true; }});
        am.put("DOWN0", new AbstractAction(){ public void actionPerformed(ActionEvent e){ down  = false;}});

        // Firing can only start during PLAY, and SPACE on the title starts a game; release always
        // clears it.
        am.put("FIRE1", new AbstractAction(){ public void actionPerformed(ActionEvent e){ if (state==State.PLAY) firing = true; else if (state==State.TITLE) startGame(); }});
        am.put("FIRE0", new AbstractAction(){ public void actionPerformed(ActionEvent e){ firing = false; }});

        am.put("START", new AbstractAction(){ public void actionPerformed(ActionEvent e){
            // Starts a new game from both TITLE and GAMEOVER.
            if (state != State.PLAY) { startGame(); }
        }});
        am.put("RESET", new AbstractAction(){ public void actionPerformed(ActionEvent e){
            // R restarts only from the game-over screen.
            if (state == State.GAMEOVER) startGame();
        }});
        am.put("TITLE", new AbstractAction(){ public void actionPerformed(ActionEvent e){
            // Leaving for the title does not call reset or addScore, so a run abandoned mid-game
            // is not recorded, and its objects stay in place until the next startGame.
            if (state != State.TITLE) { state = State.TITLE; firing = false; }
        }});
    }

    // ---------- Game control ----------
    void startGame() { reset(); state = State.PLAY; SFX.power(); }
    /**
     * Clears everything a run changes except the direction flags and the leaderboard, so a key
     * still held keeps moving the new ship.
     */
    void reset() {
    	score = 0;
        px = W/2 - PLAYER/2; py = H - 80;
        foes.clear(); powers.clear(); shots.clear();
        ticks = 0; shield = false; shieldTicks = 0; slow = false; slowTicks = 0;
        firing = false; fireCd = 0; 
        speed = 5; shotsWide = 1;
    }

    // ---------- Loop ----------
    @Override public void actionPerformed(ActionEvent e) {
    	// Stars scroll even on the title and game-over screens; everything below this line is
    	// skipped outside PLAY.
    	updateStars();
        if (state != State.PLAY) { repaint(); return; }

        // Move player
        int dx = (right? 1:0) - (left? 1:0);
        int dy = (down ? 1:0) - (up ? 1:0);
        px += dx * speed; py += dy * speed;
        // Clamps the ship inside the panel; for example, px never exceeds 720 − 22 = 698.
        px = Math.max(0, Math.min(W - PLAYER, px));
        py = Math.max(0, Math.min(H - PLAYER, py));

        // FIRE — shoot from ship tip
        if (fireCd > 0) fireCd--;
        if (firing && fireCd == 0) {
            // One, two or three bullets spread horizontally around the ship's center.
            int[] offs = (shotsWide==3) ? new int[]{-8, 0, 8}
                        : (shotsWide==2) ? new int[]{-5, 5}
                        : new int[]{0};
            // px + 11 − 1 centers the 3-px-wide bullet on the ship's apex.
            int cx = px + PLAYER/2 - 1;          // bullet width 3 → center-1
            for (int o : offs) {
                Bullet b = new Bullet();
                b.x = cx + o; b.y = py - 10;
                shots.add(b);
            }
            // Slightly faster cadence at higher boost levels
            fireCd = Math.max(6, 10 - 2*(shotsWide - 1));
            SFX.laser();
        }

        // Incremented after firing and before spawning, so the first spawn check sees ticks = 1.
        ticks++;

        // Spawn enemies
        int spawnEvery = Math.max(18, 60 - (score / 10)); // every ~0.30–1.0s
        if (ticks % spawnEvery == 0) {
            // Enemies spawn fully inside the width, just above the top edge.
            int x = rng.nextInt(W - ENEMY);
            // Base fall speed is 2–4 plus one per 100 points; at score 250 it is 4–6 px per tick.
            int vy = 2 + rng.nextInt(3) + (score/100);
            int ci = rng.nextInt(RAINBOW.length);
            foes.add(new Enemy(x, -ENEMY, vy, ci));
        }
        // Spawn power-ups occasionally
        if (ticks % 240 == 0) {
            PType t = PType.values()[rng.nextInt(PType.values().length)];
            int x = rng.nextInt(W - POWER); int vy = 2 + rng.nextInt(2);
            powers.add(new Power(x, -POWER, vy, t));
        }

        // Move powers, collect
        for (Iterator<Power> it = powers.iterator(); it.hasNext();) {
            Power p = it.next(); p.y += p.vy;
            if (p.y > H) { it.remove(); continue; }
            if (p.rect().intersects(new Rectangle(px, py, PLAYER, PLAYER))) {
                applyPower(p.type); it.remove();
            }
        }

        // Move enemies (half-speed if slow active)
        boolean skip = slow && (ticks % 2 == 1);
        for (Iterator<Enemy> it = foes.iterator(); it.hasNext();) {
            Enemy f = it.next();
            if (!skip) f.y += f.vy;
            // Each enemy that escapes off the bottom gives 1 point, and a ping plays only when
            // that point lands the score exactly on a multiple of 10.
            if (f.y > H) {
                it.remove();
                score += 1; // small trickle
                if (score % 10 == 0) SFX.ping();
            }
        }

        // Move bullets; collide with enemies → add color points
        for (Iterator<Bullet> bi = shots.iterator(); bi.hasNext();) {
            Bullet b = bi.next(); b.y += b.vy;
            if (b.y < -20) { bi.remove(); continue; }
            for (Iterator<Enemy> ei = foes.iterator(); ei.hasNext();) {
                Enemy en = ei.next();
                if (b.rect().intersects(en.rect())) {
                    // Points depend on color; for example, blue (ci 4) gives 5 and violet (ci 6)
                    // gives 35.
                    score += COLOR_POINTS[en.ci];
                    ei.remove();
                    bi.remove();
                    SFX.pop();
                    break;
                }
            }
        }

        // Timers
        if (shield && --shieldTicks <= 0) shield = false;
        if (slow   && --slowTicks   <= 0) slow   = false;

        // Collisions: player vs enemies
        Rectangle p = new Rectangle(px, py, PLAYER, PLAYER);
        for (Iterator<Enemy> it = foes.iterator(); it.hasNext();) {
            Enemy f = it.next();
            if (p.intersects(f.rect())) {
                // A shielded ship destroys every enemy it touches, at 2 points each.
                if (shield) {
                    it.remove();
                    score += 2;
                    SFX.pop();
                } else {
                    // The first unshielded contact ends the run, records the score once and stops
                    // the loop; later ticks return early because the state has changed.
                    state = State.GAMEOVER;
                    SFX.hit();
                    addScore(score);
                    break;
                }
            }
        }
        repaint();
    }

    /**
     * Applies one collected power-up; all five types change state immediately and play their
     * sound.
     */
    void applyPower(PType t) {
        switch (t) {
            case SHIELD: shield = true; shieldTicks = 5*60; SFX.power(); break;
            case SLOW:   slow   = true; slowTicks   = 4*60; SFX.power(); break;
            // Adds one point per enemy on screen, then removes them all.
            case BOMB:   score += Math.max(0, foes.size()); foes.clear();  SFX.boom();  break;
            case BONUS:  score += 10;                      SFX.coin();   break;
            // Boost raises speed up to a cap of 10 and widens the volley up to 3 lasers.
            case BOOST:  speed = Math.min(speed + 1, 10);
                         shotsWide = Math.min(shotsWide + 1, 3);  // lasers +1 up to 3
                         SFX.power(); break;
        }
    }

    // Leaderboard
    void loadBoard() {
        // Reads a comma-separated list, skips entries that don't parse, pads with zeros to 10 and
        // sorts from highest to lowest.
        board.clear();
        String s = prefs.get("board", "");
        if (!s.isEmpty()) {
            for (String part : s.split(",")) {
                try { board.add(Integer.parseInt(part.trim())); } catch (Exception ignore) {}
            }
        }
        while (board.size() < 10) board.add(0);
        board.sort(Comparator.reverseOrder());
    }
    void saveBoard() {
        StringBuilder sb = new StringBuilder();
        // Writes at most the first 10 entries, so the stored string matches what is displayed.
        for (int i=0;i<Math.min(10,board.size());i++){ if(i>0) sb.append(','); sb.append(board.get(i)); }
        prefs.put("board", sb.toString());
    }
    void addScore(int s) {
        // Inserts, sorts from highest to lowest and trims to 10; a score below all ten entries is
        // dropped right away, zero placeholders included.
        board.add(s); board.sort(Comparator.reverseOrder());
        while (board.size() > 10) board.remove(board.size()-1);
        saveBoard();
    }

    // ---------- Render ----------
    static Polygon nGon(int cx, int cy, int r, int sides, double rot) {
        int[] xs = new int[sides], ys = new int[sides];
        for (int i=0;i<sides;i++){
            double a = rot + 2*Math.PI*i/sides;
            xs[i] = cx + (int)Math.round(Math.cos(a)*r);
            ys[i] = cy + (int)Math.round(Math.sin(a)*r);
        }
        return new Polygon(xs, ys, sides);
    }

    /**
     * Draws a black glyph centered on (cx, cy), sized to sit inside the 16-px power-up disc.
     */
    static void drawPowerIcon(Graphics2D g, PType t, int cx, int cy) {
        g.setColor(Color.BLACK);
        switch (t) {
            case SHIELD: g.drawPolygon(nGon(cx, cy, 6, 6, 0)); break;
            case SLOW:   g.fillRect(cx-5, cy-7, 3, 14); g.fillRect(cx+2, cy-7, 3, 14); break;
            // A small diamond with four triangular spikes pointing up, down, left and right.
            case BOMB: {
                g.fillPolygon(new int[]{cx, cx-3, cx, cx+3}, new int[]{cy-3, cy, cy+3, cy}, 4);
                g.fillPolygon(new int[]{cx, cx-2, cx+2}, new int[]{cy-8, cy-2, cy-2}, 3);
                g.fillPolygon(new int[]{cx, cx-2, cx+2}, new int[]{cy+8, cy+2, cy+2}, 3);
                g.fillPolygon(new int[]{cx-8, cx-2, cx-2}, new int[]{cy, cy-2, cy+2}, 3);
                g.fillPolygon(new int[]{cx+8, cx+2, cx+2}, new int[]{cy, cy-2, cy+2}, 3);
                break;
            }
            case BONUS:  g.fillRect(cx-1, cy-7, 2, 14); g.fillRect(cx-7, cy-1, 14, 2); break;
            case BOOST:  g.fillPolygon(new int[]{cx-6,cx-2,cx-6}, new int[]{cy-6,cy,cy+6}, 3);
                         g.fillPolygon(new int[]{cx-1,cx+3,cx-1}, new int[]{cy-6,cy,cy+6}, 3); break;
        }
    }

    // Pulsing halo alpha (90..150)
    static int haloAlpha(int tick){
        return 90 + (int)Math.round(60*(0.5 + 0.5*Math.sin(tick*0.18)));
    }

    @Override protected void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        Graphics2D g = (Graphics2D) gr;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // background
        g.setColor(Color.BLACK);
        // Repaints the full panel each frame so no earlier frame shows through.
        g.fillRect(0, 0, W, H);

        // Stars first (behind everything)
        drawStars(g);

        // The title screen shows only stars and text; game objects left over from a run are not
        // drawn.
        if (state == State.TITLE) {
            drawTitle(g);
            return;
        }

        // player (purple)
        g.setColor(WWW_PURPLE);
        // The triangle's apex is at the top center of the player box and its base runs along the
        // bottom edge, while collisions use the whole square.
        g.fillPolygon(new Polygon(new int[]{px + PLAYER/2, px, px + PLAYER}, new int[]{py, py + PLAYER, py + PLAYER}, 3));

        // enemies (ROYGBIV polygons)
        for (Enemy f : foes) {
            g.setColor(RAINBOW[f.ci]);
            int sides = SHAPE_SIDES[f.ci];
            // A side count of 1 draws a circle.
            if (sides <= 1) g.fillOval(f.x, f.y, ENEMY, ENEMY);
            else {
                int cx = f.x + ENEMY/2, cy = f.y + ENEMY/2;
                // Radius 9 with a rotation of −π/2 points one vertex upward.
                g.fillPolygon(nGon(cx, cy, ENEMY/2, sides, -Math.PI/2));
            }
        }

        // power-ups with halo + icons
        for (Power pu : powers) {
            Color c;
            switch (pu.type) {
                case SHIELD: c = new Color(0x00E5FF); break;
                case SLOW:   c = new Color(0x00B3FF); break;
                case BOMB:   c = Color.WHITE; break;
                case BONUS:  c = new Color(0xFFD700); break;
                case BOOST:  c = new Color(0xFF66FF); break;
                default:     c = Color.LIGHT_GRAY; break;
            }

            // halo behind body
            g.setColor(new Color(255,255,255, haloAlpha(ticks)));
            g.fillOval(pu.x - 6, pu.y - 6, POWER + 12, POWER + 12);

            // body + outline
            g.setColor(c);
            g.fillOval(pu.x, pu.y, POWER, POWER);
            // The old stroke is restored so the 2-px outline width does not carry over to later
            // drawing.
            Stroke old = g.getStroke();
            g.setStroke(new BasicStroke(2f));
            g.setColor(Color.WHITE);
            g.drawOval(pu.x, pu.y, POWER, POWER);
            g.setStroke(old);

            // icon centered
            drawPowerIcon(g, pu.type, pu.x + POWER/2, pu.y + POWER/2);
        }

        // player bullets
        g.setColor(new Color(0x00FFE5));
        for (Bullet b : shots) g.fillRoundRect(b.x, b.y, 3, 12, 2, 2);

        // HUD
        g.setColor(new Color(0xA9A9B4));
        g.drawString("Score: " + score, 10, 18);
        int hy = 36;
        // Integer division rounds down, so 299 ticks shows "4s" and the last 59 ticks show "0s".
        if (shield) { g.drawString("Shield: " + (shieldTicks/60) + "s", 10, hy); hy+=16; }
        if (slow)   { g.drawString("Slow: "   + (slowTicks  /60) + "s", 10, hy); hy+=16; }
        g.drawString("Speed: " + speed + "  •  Lasers: " + shotsWide, 10, hy);

        // leaderboard on right
        int x = W - 150, y = 18;
        g.drawString("Top 10", x, y);
        for (int i=0;i<Math.min(10, board.size());i++) {
            g.drawString(String.format("%2d. %d", i+1, board.get(i)), x, y+18+i*16);
        }

        // overlays
        if (state == State.GAMEOVER) {
            String s = "Game over — ENTER or R to restart • ESC for title";
            FontMetrics fm = g.getFontMetrics();
            // Centers the text horizontally using the current font's width measurement.
            g.drawString(s, (W - fm.stringWidth(s))/2, H/2);
        }
    }

    void drawTitle(Graphics2D g) {
        g.setColor(new Color(0xC7C7D1));
        // Sets the font on the Graphics for the rest of this paint.
        g.setFont(g.getFont().deriveFont(Font.BOLD, 28f));
        String title = "DODGE • Night Forge";
        FontMetrics fm = g.getFontMetrics();
        g.drawString(title, (W - fm.stringWidth(title))/2, H/2 - 110);

        g.setFont(g.getFont().deriveFont(Font.PLAIN, 14f));
        String[] lines = {
            "Move: Arrow Keys / WASD   •   Shoot: SPACE",
            "Power-ups: Shield / Slow / Bomb / Bonus",
            "Score by surviving and blasting ROYGBIV enemies",
            "Press ENTER or SPACE to start",
        };
        int y = H/2 - 70;
        // Each line is centered on its own, 20 px below the one before.
        for (String s : lines) { g.drawString(s, (W - g.getFontMetrics().stringWidth(s))/2, y); y += 20; }

        g.drawString("Top Scores", W/2 - 50, H/2 + 10);
        // The title screen lists only the top five entries.
        for (int i=0;i<Math.min(5, board.size());i++)
            g.drawString(String.format("%2d. %d", i+1, board.get(i)), W/2 - 30, H/2 + 30 + i*18);
    }

    // ===== Sound effects =====
    static double PITCH = 0.75;
    static double pitched(double hz){ return hz * PITCH; }
    static class SFX {
        /**
         * 16-bit signed little-endian mono, so each sample takes two bytes, low byte first.
         */
        private static final float SR = 48000f;
        private static final AudioFormat AF = new AudioFormat(SR, 16, 1, true, false); // mono
        private static SourceDataLine LINE;
        /**
         * Opens the single shared line on first use with a 4096-byte buffer; synchronized so
         * concurrent effect threads cannot both see null and open two lines.
         */
        private static synchronized void ensureLine() throws Exception {
            if (LINE == null) {
                LINE = AudioSystem.getSourceDataLine(AF);
                LINE.open(AF, 4096);
                LINE.start();
            }
        }
        /**
         * Any failure is swallowed, so without a usable audio device the game runs silently.
         */
        static void warmup(){ try { ensureLine(); LINE.write(new byte[1024], 0, 1024); } catch (Exception ignore) {} }
        /**
         * Builds a sine tone that sweeps linearly from f1 to f2 over ms milliseconds at amp times
         * full scale, on a new thread so the blocking write does not stall the event thread.
         */
        private static void playTone(double f1, double f2, int ms, double amp) {
            new Thread(() -> {
                try {
                    ensureLine();
                    // For example, 70 ms gives 3360 samples and a 6720-byte buffer; the minimum of
                    // 1 keeps the arrays and step from being empty.
                    int n = Math.max(1, (int)(SR * ms / 1000.0));
                    // Per-sample frequency step, so f reaches f2 on the last sample.
                    double dp = (f2 - f1) / n;
                    double phase = 0.0, f = f1;
                    byte[] buf = new byte[n * 2];
                    int k = 0;
                    for (int i=0;i<n;i++) {
                        // Accumulating phase keeps the waveform continuous while the frequency
                        // changes.
                        phase += 2*Math.PI * f / SR;
                        // Clamps to the 16-bit range, since amp could push the product beyond it.
                        int s = (int)Math.max(-32768, Math.min(32767, Math.sin(phase) * amp * 32767));
                        // Low byte first, then high byte, to match the little-endian format.
                        buf[k++] = (byte)(s & 0xFF);
                        buf[k++] = (byte)((s >> 8) & 0xFF);
                        f += dp;
                    }
                    // One effect writes at a time, so overlapping effects queue instead of
                    // interleaving their samples on the shared line.
                    synchronized (SFX.class) { LINE.write(buf, 0, buf.length); }
                } catch (Exception ignored) { }
            }, "SFX").start();
        }
        /**
         * Each effect sweeps from the first frequency to the second: ping, coin and power rise;
         * pop, boom and hit fall; the laser holds one pitch.
         */
        static void ping(){ playTone(pitched(650), pitched(900), 90, 0.55); }
        static void pop()  { playTone(pitched(850), pitched(650), 70, 0.65); }
        static void coin() { playTone(pitched(500), pitched(1100),120,0.70); }
        static void power(){ playTone(pitched(260), pitched(520), 180,0.70); }
        static void boom() { playTone(pitched(90),  pitched(45),  240,0.85); }
        static void hit()  { playTone(pitched(500), pitched(100), 220,0.75); }
        static void laser(){ playTone(pitched(700), pitched(700),  70, 0.7); }
    }
}
