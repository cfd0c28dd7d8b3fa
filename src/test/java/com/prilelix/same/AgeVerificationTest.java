/*
 * Tests the age question on first launch and how long its answer lasts, both through the activity
 * and on AgeVerification directly. The first test launches the activity three times and keeps the
 * preferences between launches; the second moves one answer through Bundle and SharedPreferences
 * forms.
 */
package com.prilelix.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.prilelix.framework.AgeVerification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AgeVerificationTest extends Host {

	/**
	 * A timestamp this far back makes a stored answer count as expired in both tests.
	 */
	private static final long YEAR = 366L * 24 * 60 * 60 * 1000;

	/**
	 * Builds a new activity, so onCreate runs the age check again; the newest dialog is the
	 * question only when this launch asked it.
	 */
	private Dialog launch() {
		controller = Robolectric.buildActivity(Same.class).setup();
		same = controller.get();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theQuestionComesFirstAndItsAnswerLeadsToTheIntroForAYear() {
		Dialog dialog = launch();
		assertTrue(dialog.isShowing());
		assertEquals(0, GameConstants.gameStatus);
		dialog.findViewById(R.id.layout_kid).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, GameConstants.gameStatus);
		assertFalse(same.ageVerification.userIsAdult());
		end();

		// With a fresh answer stored, onCreate skips the question and goes to toIntro(), so the
		// newest dialog is still the closed one from the first launch.
		launch();
		assertEquals(1, GameConstants.gameStatus);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		end();

		// An answer older than a year is asked again
		same.storage.edit().putLong("lastConfirmed", System.currentTimeMillis() - YEAR).commit();
		// The stale timestamp makes confirmationIsValid() false, so onCreate sets status 0 and
		// asks again; a new dialog instance proves it.
		Dialog again = launch();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		again.findViewById(R.id.button_adult).performClick();
		assertEquals(1, GameConstants.gameStatus);
		assertTrue(same.storage.getBoolean("isAdult", false));
	}

	@Test
	public void anAnswerIsKeptAndExpires() {
		// Without a timestamp, neither a new object nor one restored from an empty Bundle counts
		// as confirmed.
		AgeVerification age = new AgeVerification(null);
		assertFalse(age.confirmationIsValid());
		age.restoreState(new Bundle());
		assertFalse(age.confirmationIsValid());

		Bundle state = new Bundle();
		state.putLong("lastConfirmed", System.currentTimeMillis());
		state.putBoolean("isAdult", true);
		age.restoreState(state);
		assertTrue(age.userIsAdult());
		// saveState() and restoreState() must round-trip; the copy keeps this fresh adult answer
		// for the preference check at the end.
		AgeVerification copy = new AgeVerification(null);
		copy.restoreState(age.saveState());
		assertTrue(copy.userIsAdult());

		state.putBoolean("isAdult", false);
		age.restoreState(state);
		assertTrue(age.confirmationIsValid());
		assertFalse(age.userIsAdult());

		// userIsAdult() also depends on the timestamp: an expired adult answer reads as not adult.
		state.putBoolean("isAdult", true);
		state.putLong("lastConfirmed", System.currentTimeMillis() - YEAR);
		age.restoreState(state);
		assertFalse(age.userIsAdult());

		// Loading the copy's fresh adult answer through preferences makes age adult again, so the
		// preference form round-trips too.
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0);
		SharedPreferences.Editor editor = preferences.edit();
		copy.saveToPreferences(editor);
		editor.commit();
		age.getFromPreferences(preferences);
		assertTrue(age.userIsAdult());
	}

}
