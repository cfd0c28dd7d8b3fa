package com.prilelix.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilelix.same.R;
import com.prilelix.same.Same;

import java.util.Calendar;

/*
 * This class is used to verify the users age. It shows a dialog where the
 * user chooses between kid and adult.
 */
public class AgeVerification implements View.OnClickListener {

	// Parent class
	private Same app;
	// The final verification result: Is the user an adult?
	private boolean isAdult = false;
	// What was the date the age was verified?
	private Calendar lastConfirmed;

	// The age verification dialog
	private Dialog verification;

	/*
	 * Creator. Needs a pointer to the parent class.
	 */
	public AgeVerification(Same app) {

		// Holds the parent so onClick can report the result back; the dialog also uses it as its
		// context.
		this.app = app;

		// Set lastConfirmed to some date long ago...
		lastConfirmed = Calendar.getInstance();
		// Backdating by ten years makes confirmationIsValid() false until a dialog answer or a
		// restore sets a newer date.
		lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);

		Log.i("SAME", "Age Verification - Initialize lastConfirmed date to "
				+ lastConfirmed.toString());

	}

	/**
	 * Both conditions must hold, so an adult answer older than one year counts as not adult
	 * without clearing the stored flag.
	 */
	public boolean userIsAdult() {
		// Is the user an adult and is the confirmation still valid?
		return (isAdult && this.confirmationIsValid());
	}

	public boolean confirmationIsValid() {
		// Check, if the time span between the last verification and now is
		// greater than
		// a year. If yes, then the verification will be withdrawn.
		Calendar lastYear = Calendar.getInstance();
		// Example: if today is in 2024, the cutoff is the same instant in 2023. A confirmation at
		// exactly that instant is not after it, so it is invalid.
		lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR) - 1);

		Log.i("SAME", "Age Verification - confirmationIsValid()");
		Log.i("SAME", "Last Year = " + lastYear.toString());
		Log.i("SAME", "Last Confirmed = " + lastConfirmed.toString());
		Log.i("SAME", "confirmationIsValid = "
				+ String.valueOf(lastConfirmed.after(lastYear)));

		return lastConfirmed.after(lastYear);
	}

	/**
	 * The date is stamped on every answer, kid or adult, so the one-year window restarts from the
	 * latest click.
	 */
	private void setValues(boolean isAdultValue) {
		isAdult = isAdultValue;
		lastConfirmed = Calendar.getInstance();
	}

	public void checkAge() {

		// Load the view.
		verification = new Dialog(app, R.style.TitleDialog);
		verification.setContentView(R.layout.age_verification_dialog);
		// The dialog can't be cancelled
		verification.setCanceledOnTouchOutside(false);
		verification.setCancelable(false);
		// Set the title
		verification.setTitle(R.string.ageVerificationTitle);

		// Make the links in the text clickable
		TextView tv = verification.findViewById(R.id.ageVerificationTextView);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// Add the event listener for the buttons
		verification.findViewById(R.id.button_kid).setOnClickListener(this);
		// Both the buttons and their surrounding layouts are wired, so a tap on either area counts
		// as the same choice.
		verification.findViewById(R.id.button_adult).setOnClickListener(this);
		verification.findViewById(R.id.layout_kid).setOnClickListener(this);
		verification.findViewById(R.id.layout_adult).setOnClickListener(this);

		verification.show();

	}

	@Override
	public void onClick(View v) {

		// One of the buttons was pushed.
		if (v.getId() == R.id.button_kid
				|| v.getId() == R.id.layout_kid)
			setValues(false);
		else if (v.getId() == R.id.button_adult
				|| v.getId() == R.id.layout_adult)
			setValues(true);
		
		// Cancel the dialog if it is showing
		if (verification.isShowing()) {
			// Dismissing before the callback means the application already sees the dialog gone
			// when it reacts to the result.
			verification.dismiss();
		}

		// Call the application
		app.actionAgeVerificationStatus(this.userIsAdult());

	}

	public void saveToPreferences(SharedPreferences.Editor editor) {

		// The keys here must match getFromPreferences and restoreState, which read the same names.
		editor.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		editor.putBoolean("isAdult", isAdult);

	}

	public void getFromPreferences(SharedPreferences prefs) {

		// A missing key gives 0, the epoch, which is always older than a year, so a fresh install
		// counts as unconfirmed.
		lastConfirmed.setTimeInMillis(prefs.getLong("lastConfirmed", 0));
		isAdult = prefs.getBoolean("isAdult", false);

	}

	public void restoreState(Bundle b) {

		// This uses the same default as the preferences path, so an empty Bundle also leaves the
		// confirmation invalid.
		lastConfirmed.setTimeInMillis(b.getLong("lastConfirmed", 0));
		isAdult = b.getBoolean("isAdult", false);

	}

	public Bundle saveState() {

		Bundle b = new Bundle();
		b.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		b.putBoolean("isAdult", isAdult);

		return b;

	}

}
