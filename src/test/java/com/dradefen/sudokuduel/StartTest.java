package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dradefen.sudokuduel.activity.LoginActivity;
import com.dradefen.sudokuduel.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void withoutStoredUserOpensLogin() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = waitForStarted(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
