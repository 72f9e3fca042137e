/*
 * Drives a running game on the emulator to check the charged laser, bombs, the stage 1 bomber's
 * guns and how stages end. Every test starts from the new game that the @Before method plays up to
 * its first frame. Tests then either tap and hold keys frame by frame, or set AppController's
 * static fields and call its methods, such as spawnBoss and hurt, to reach a case quickly. All of
 * this state is static and the device boots only once, so each test sets what it relies on before
 * checking it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CampaignTest
{
	@Before
	public void play() throws Exception
	{
		Emulator.boot();
		Emulator.newGame();
	}

	/**
	 * needsReload makes the next logic step reload the stage, which empties every layer.
	 * needsPaint makes that step paint the opening and return before anything moves, so the boss
	 * that spawnBoss adds lands in slot 0 of the BOSS layer.
	 */
	Sprite bossOf(int stage)
	{
		AppController.stage = stage;
		AppController.needsReload = true;
		AppController.needsPaint = true;
		Emulator.frame();
		AppController.spawnBoss();
		return AppController.sprites[AppController.BOSS][0];
	}

	// Plays on, out of harm's way, until the stage ends
	void shootDownTheBossOf(int stage)
	{
		Sprite boss = bossOf(stage);
		// Damage equal to its hit points destroys the boss and sets clearDelay to 30. invincible
		// is set again each frame because updateGame lowers it by one, and collide skips the
		// player only while it is above 0.
		AppController.hurt(AppController.BOSS, 0, boss.hp);
		while (AppController.state == 1) {
			AppController.invincible = 99;
			Emulator.frame();
		}
	}

	@Test
	public void aChargeReleasedThenFiredCutsDownWhatStandsAbove()
	{
		// Holding FIRE raises flashTimer by one a frame up to 19. The frame after the release
		// keeps that charge, because it is 6 or more.
		Emulator.hold(Emulator.FIRE, 30);
		assertEquals(19, AppController.flashTimer);
		Emulator.frame();
		assertEquals(19, AppController.flashTimer);
		Sprite above = Emulator.enemy(2, AppController.player.x + 8, 20);
		Sprite aside = Emulator.enemy(2, AppController.player.x + 30, 20);

		// The press after a release fires the laser with laserSpan = clamp(19 - 1, 2, 18) = 18. A
		// sprite above is hit when |dx| * 2 < laserSpan + width: 8 * 2 = 16 < 34 hits, but 30 * 2
		// = 60 misses.
		Emulator.tap(Emulator.FIRE);
		assertEquals(18, AppController.laserSpan);
		assertTrue(AppController.laserTimer > 0);
		Emulator.frames(3);
		assertTrue(above.hp < 8);
		assertEquals(8, aside.hp);
	}

	@Test
	public void theLaserSpanStaysWithinOneToNineEachSide()
	{
		// Released below 6 the energy is lost
		Emulator.hold(Emulator.FIRE, 5);
		Emulator.frame();
		assertEquals(0, AppController.flashTimer);

		Emulator.frames(5);
		// Six frames give flashTimer 6, so laserSpan = clamp(5, 2, 18) = 5 and 5 / 2 = 2. Sixty
		// frames stop at 19, giving 18 and 9.
		Emulator.hold(Emulator.FIRE, 6);
		Emulator.frame();
		Emulator.tap(Emulator.FIRE);
		assertEquals(2, AppController.laserSpan / 2);
		Emulator.frames(10);
		Emulator.hold(Emulator.FIRE, 60);
		Emulator.frame();
		Emulator.tap(Emulator.FIRE);
		assertEquals(9, AppController.laserSpan / 2);
	}

	@Test
	public void aBombShakesClearsBulletsAndHurtsEveryEnemy()
	{
		// The bomb only hurts sprites whose lower edge is below y = 0. At y = -20 a 16-pixel
		// sprite's edge is at -12, so it keeps its 2 hit points, while the one at y = 20 takes 10
		// damage and is destroyed.
		Sprite e = Emulator.enemy(1, 20, 20);
		Sprite above = Emulator.enemy(1, 60, -20);
		Sprite bullet = AppController.add(AppController.BULLET, new Sprite(3, 0, 5, 6, 6));
		bullet.y = 40;
		Emulator.tap(Emulator.SOFT_LEFT);
		assertEquals(2, AppController.bombs);
		assertTrue(AppController.shake > 0);
		assertEquals(0, AppController.spriteCount[AppController.BULLET]);
		assertNull(AppController.sprites[AppController.ENEMY][0]);
		assertEquals(e.score, AppController.score);
		assertEquals(2, above.hp);
		// 0 drops one too, once the shake is over
		while (AppController.shake > 0) {
			AppController.invincible = 99;
			Emulator.frame();
		}
		// Digit 0 is bit 0x80, which shares the bomb mask 0x90 with the left soft key's 0x10.
		Emulator.digit(0);
		assertEquals(1, AppController.bombs);
	}

	@Test
	public void noBombWithoutBombs()
	{
		AppController.bombs = 0;
		Emulator.tap(Emulator.SOFT_LEFT);
		assertEquals(0, AppController.bombs);
		// shake left at 0 shows that no bomb went off.
		assertEquals(0, AppController.shake);
	}

	@Test
	public void theBomberCanBeHurtOnlyOnceItsThreeGunsAreDown()
	{
		Sprite bomber = bossOf(1);
		// On stage 1 the bomber and its three guns fill BOSS slots 0 to 3. hurt leaves the bomber
		// unchanged while any gun (subType 2) remains.
		assertEquals(4, AppController.spriteCount[AppController.BOSS]);
		int hp = bomber.hp;
		AppController.hurt(AppController.BOSS, 0, 1);
		assertEquals(hp, bomber.hp);
		for (int i = 1; i <= 3; i++) {
			assertEquals(50200, AppController.sprites[AppController.BOSS][i].typeId);
			assertEquals(2, AppController.sprites[AppController.BOSS][i].subType);
			// Drawn where it stands
			assertEquals(0, AppController.sprites[AppController.BOSS][i].anchorX);
			AppController.hurt(AppController.BOSS, i, 15);
		}
		AppController.hurt(AppController.BOSS, 0, 1);
		assertEquals(hp - 1, bomber.hp);
	}

	@Test
	public void aGunsBeamHitsOnlyInsideItsWidth()
	{
		bossOf(1);
		Emulator.frame();
		Sprite gun = AppController.sprites[AppController.BOSS][2];
		// Beaming, 12 px either side of the gun
		AppController.bossTimer = 40;
		AppController.player.y = 140;
		AppController.player.x = gun.x + 12;
		Emulator.frame();
		assertEquals(-16, gun.lean);
		assertEquals(1, AppController.lives);
		AppController.player.x = gun.x + 11;
		Emulator.frame();
		assertEquals(0, AppController.lives);

		// Warning lines do not hurt
		AppController.invincible = 0;
		// bossTimer becomes 1, so the phase is 17 and lean is 17 / 4 = 4, a warning. With no lives
		// left, a hit would set state 7.
		AppController.bossTimer = 0;
		AppController.player.x = gun.x;
		Emulator.frame();
		assertTrue(gun.lean >= 0);
		assertEquals(1, AppController.state);
	}

	@Test
	public void aClearedStageShowsItsSummaryAndLoadsTheNext()
	{
		shootDownTheBossOf(0);
		// hits is 1 because the reload in bossOf reset it and the boss was the only kill.
		assertEquals(5, AppController.state);
		assertEquals(6, AppController.subState);
		assertEquals(1, AppController.stage);
		Emulator.frame();
		assertEquals(7, AppController.subState);
		assertEquals(1, AppController.hits);

		Emulator.tap(Emulator.FIRE);
		while (AppController.state != 1) Emulator.frame();
		assertEquals(1, AppController.stage);
		// loadStage turns the hint on only where the stage has hint lines.
		assertTrue(AppController.showHint);
	}

	@Test
	public void theLastStageEndsOnTheFinalScreenThenTheTable()
	{
		// Stage 4 is the last row of STAGES, so clearing it raises stage to 5. The score of 50000
		// beats every default and takes the table's top row.
		AppController.score = 50000;
		shootDownTheBossOf(4);
		assertEquals(5, AppController.stage);
		Emulator.frame();
		Emulator.tap(Emulator.FIRE);
		assertEquals(9, AppController.subState);
		Emulator.tap(Emulator.SOFT_RIGHT);
		assertEquals(7, AppController.state);
		Emulator.frame();
		assertEquals(8, AppController.subState);
		assertEquals(4, AppController.rankStage[0]);
	}
}
