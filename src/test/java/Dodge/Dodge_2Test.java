/*
 * Tests the Dodge_2 game panel without its timer running. Each test gets a fresh game whose saved
 * high-score board has been cleared. Input goes in through the panel's own key bindings, and time
 * moves forward by calling its actionPerformed handler once per tick. The tests check screen
 * changes, ship movement and edge limits, how often held fire shoots, enemy spawning and scoring,
 * power-ups, the top-ten board in Preferences, and painting of each state.
 */
package Dodge;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs headless with the preferences root under target/ (see pom.xml), so no player's board is touched.
class Dodge_2Test {
    Dodge_2 g;

    @BeforeEach void setUp() {
        // The constructor loads the board from this node, so it is cleared before newGame to keep
        // scores saved by earlier tests out of this one.
        Preferences.userNodeForPackage(Dodge_2.class).remove("board");
        g = newGame();
    }

    /**
     * The loop is stopped so that only tick() advances the game, which keeps every count in these
     * tests exact.
     */
    static Dodge_2 newGame() { Dodge_2 d = new Dodge_2(); d.loop.stop(); return d; }

    // Sends a plain key press or release through the panel's own input and action maps.
    void key(int id, int code) {
        // With no modifiers, getKeyStrokeForEvent gives a pressed or released stroke depending on
        // id, which is how the bindings tell press from release.
        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(new KeyEvent(g, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        // If no action is bound to the stroke, this lookup fails with an exception rather than
        // doing nothing.
        g.getActionMap().get(g.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks)).actionPerformed(null);
    }
    void press(int code) { key(KeyEvent.KEY_PRESSED, code); }
    void release(int code) { key(KeyEvent.KEY_RELEASED, code); }
    void tick(int n) { for (int i = 0; i < n; i++) g.actionPerformed(null); }

    void play() { press(KeyEvent.VK_ENTER); assertEquals(Dodge_2.State.PLAY, g.state); }

    @Test void screensChangeWithEnterSpaceEscAndR() {
        assertEquals(Dodge_2.State.TITLE, g.state);
        play();
        press(KeyEvent.VK_SPACE);
        press(KeyEvent.VK_ESCAPE);
        assertEquals(Dodge_2.State.TITLE, g.state);
        assertFalse(g.firing);
        press(KeyEvent.VK_SPACE);
        assertEquals(Dodge_2.State.PLAY, g.state);
        // Setting a nonzero score before R shows that a restart resets it to 0.
        g.state = Dodge_2.State.GAMEOVER; g.score = 9;
        press(KeyEvent.VK_R);
        assertEquals(Dodge_2.State.PLAY, g.state);
        assertEquals(0, g.score);
    }

    @Test void wasdAndArrowsMoveTheShipInsideTheScreen() {
        play();
        int x = g.px;
        // At the base speed one tick with A held moves the ship 5 pixels, and after release it
        // stays put.
        press(KeyEvent.VK_A); tick(1);
        assertEquals(x - 5, g.px);
        release(KeyEvent.VK_A); tick(1);
        assertEquals(x - 5, g.px);
        press(KeyEvent.VK_W); assertTrue(g.up);
        release(KeyEvent.VK_W); assertFalse(g.up);
        press(KeyEvent.VK_S); assertTrue(g.down);
        release(KeyEvent.VK_S); assertFalse(g.down);
        press(KeyEvent.VK_D); assertTrue(g.right);
        release(KeyEvent.VK_D); assertFalse(g.right);

        // Starting 2 pixels from each edge with a 5-pixel step would overshoot to -3, so the ship
        // is expected to stop at 0, or at W - PLAYER and H - PLAYER on the far side.
        g.px = 2; g.py = 2;
        press(KeyEvent.VK_LEFT); press(KeyEvent.VK_UP); tick(1);
        assertEquals(0, g.px); assertEquals(0, g.py);
        release(KeyEvent.VK_LEFT); release(KeyEvent.VK_UP);
        g.px = Dodge_2.W - Dodge_2.PLAYER - 2; g.py = Dodge_2.H - Dodge_2.PLAYER - 2;
        press(KeyEvent.VK_RIGHT); press(KeyEvent.VK_DOWN); tick(1);
        assertEquals(Dodge_2.W - Dodge_2.PLAYER, g.px); assertEquals(Dodge_2.H - Dodge_2.PLAYER, g.py);
    }

    @Test void heldSpaceFiresFromTheTipAndBulletsScoreTheEnemyColour() {
        play();
        press(KeyEvent.VK_SPACE);
        tick(1);
        assertEquals(1, g.shots.size());
        Dodge_2.Bullet b = g.shots.get(0);
        // The first bullet is centred on the ship, so its x is px + PLAYER/2 - 1 and its y is 22
        // above py.
        assertEquals(g.px + Dodge_2.PLAYER/2 - 1, b.x);
        assertEquals(g.py - 10 - 12, b.y);
        // The first shot comes on tick 1 and the second on tick 11, so held fire shoots every 10
        // ticks.
        tick(9);
        assertEquals(1, g.shots.size());
        tick(1);
        assertEquals(2, g.shots.size());
        release(KeyEvent.VK_SPACE);
        assertFalse(g.firing);

        // The enemy sits just above the bullet's current spot, so the next tick brings them into
        // contact. A hit on colour index 6 is expected to give 35.
        g.foes.add(new Dodge_2.Enemy(b.x - 5, b.y - 20, 0, 6));
        tick(1);
        assertTrue(g.foes.isEmpty());
        assertEquals(1, g.shots.size());
        assertEquals(35, g.score);
    }

    @Test void enemiesSpawnOnScheduleAndGivePointWhenDodged() {
        play();
        tick(59);
        assertTrue(g.foes.isEmpty());
        tick(1);
        assertEquals(1, g.foes.size());
        g.foes.clear();
        // The enemy starts at the bottom edge moving down 2, so one tick takes it off screen and
        // the dodge scores 1.
        g.foes.add(new Dodge_2.Enemy(0, Dodge_2.H, 2, 0));
        tick(1);
        assertTrue(g.foes.isEmpty());
        assertEquals(1, g.score);
    }

    @Test void powerUpsApplyTheirEffects() {
        play();
        g.powers.add(new Dodge_2.Power(g.px, g.py, 0, Dodge_2.PType.SHIELD));
        tick(1);
        assertTrue(g.powers.isEmpty());
        assertTrue(g.shield);
        g.foes.add(new Dodge_2.Enemy(g.px, g.py, 0, 0));
        tick(1);
        assertEquals(Dodge_2.State.PLAY, g.state);
        assertEquals(2, g.score);
        // With one shield tick left, the next tick ends the shield.
        g.shieldTicks = 1;
        tick(1);
        assertFalse(g.shield);

        g.applyPower(Dodge_2.PType.SLOW);
        Dodge_2.Enemy e = new Dodge_2.Enemy(0, 0, 4, 0);
        g.foes.add(e);
        tick(2);
        // With SLOW active, an enemy of speed 4 is expected to cover 4 over two ticks, not 8.
        assertEquals(4, e.y);

        g.foes.add(new Dodge_2.Enemy(100, 0, 0, 0));
        g.score = 0;
        g.applyPower(Dodge_2.PType.BOMB);
        assertTrue(g.foes.isEmpty());
        // BOMB empties the enemy list and raises the score from 0 to 2, and BONUS then adds 10.
        assertEquals(2, g.score);
        g.applyPower(Dodge_2.PType.BONUS);
        assertEquals(12, g.score);

        // After seven BOOSTs the expected values are speed 10 and three lasers, with each side
        // shot 8 pixels from the centre one.
        for (int i = 0; i < 7; i++) g.applyPower(Dodge_2.PType.BOOST);
        assertEquals(10, g.speed);
        assertEquals(3, g.shotsWide);
        press(KeyEvent.VK_SPACE); tick(1);
        assertEquals(3, g.shots.size());
        assertEquals(g.shots.get(1).x - 8, g.shots.get(0).x);
        assertEquals(g.shots.get(1).x + 8, g.shots.get(2).x);

        // A new game starts with the base speed and a single laser.
        release(KeyEvent.VK_SPACE); press(KeyEvent.VK_ESCAPE); play();
        int x = g.px;
        press(KeyEvent.VK_RIGHT); press(KeyEvent.VK_SPACE); tick(1);
        assertEquals(x + 5, g.px);
        assertEquals(1, g.shots.size());
    }

    @Test void contactEndsTheGameAndTheTopTenIsSavedAndLoaded() {
        // These ten scores fill the board, so 45 goes in and the lowest score, 1, drops off.
        for (int s : new int[]{3, 70, 5, 60, 8, 50, 1, 40, 2, 30}) g.addScore(s);
        play();
        g.score = 45;
        g.foes.add(new Dodge_2.Enemy(g.px, g.py, 0, 0));
        tick(1);
        assertEquals(Dodge_2.State.GAMEOVER, g.state);
        assertEquals(List.of(70, 60, 50, 45, 40, 30, 8, 5, 3, 2), g.board);
        // The board is kept as a comma-separated list, highest first, and a new game reads the
        // same list back.
        assertEquals("70,60,50,45,40,30,8,5,3,2", g.prefs.get("board", ""));
        assertEquals(g.board, newGame().board);

        g.prefs.put("board", "7, x,12");
        // The unreadable entry " x" is skipped, and the two valid numbers are sorted and padded
        // with zeros to ten.
        assertEquals(List.of(12, 7, 0, 0, 0, 0, 0, 0, 0, 0), newGame().board);
    }

    @Test void allThreeScreensPaint() {
        for (Dodge_2.PType t : Dodge_2.PType.values()) g.powers.add(new Dodge_2.Power(40 + 40*t.ordinal(), 100, 2, t));
        for (int ci = 0; ci < Dodge_2.RAINBOW.length; ci++) g.foes.add(new Dodge_2.Enemy(40 + 40*ci, 200, 2, ci));
        g.shots.add(new Dodge_2.Bullet());
        g.shield = g.slow = true;
        for (Dodge_2.State s : Dodge_2.State.values()) {
            g.state = s;
            BufferedImage img = new BufferedImage(Dodge_2.W, Dodge_2.H, BufferedImage.TYPE_INT_RGB);
            g.paintComponent(img.createGraphics());
            // The pixel just above the ship's bottom centre should be ship purple on the PLAY and
            // GAMEOVER screens but not on TITLE.
            int ship = img.getRGB(g.px + Dodge_2.PLAYER/2, g.py + Dodge_2.PLAYER - 2);
            assertEquals(s != Dodge_2.State.TITLE, ship == Dodge_2.WWW_PURPLE.getRGB(), s.name());
        }
    }
}
