package com.fenrovio.mauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void emptyStoreOpensTheMenu() {
		mAuth main = Robolectric.buildActivity(mAuth.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(menu.class.getName(), next.getComponent().getClassName());
		assertEquals(0, ((ListView) main.findViewById(R.id.tokenList)).getCount());
	}
}
