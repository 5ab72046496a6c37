/*
 * One Robolectric test that resolves the launcher entry from the package's manifest, starts it as
 * the launcher would, and then clicks the menu's four tagged buttons. Each click must start the
 * matching tool with a continue extra of false, so every tool begins from a new picture.
 */
package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The launcher's entry opens the menu, whose four buttons open collage, effects, mirror and text. */
	@Test
	public void launcherOpensMenuAndItsButtonsOpenEachTool() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws if the manifest declares no launcher activity.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(MenuActivity.class.getName(), entry.activityInfo.name);

		Activity menu = Robolectric.buildActivity(MenuActivity.class,
				launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
		View screen = menu.getWindow().getDecorView();
		Pictures.screenshot(screen, "start");

		Class<?>[] tools = { MainActivity.class, EffectActivity.class, MirrorActivity.class, TextActivity.class };
		// The tagged buttons are found by searching the ad view's parent and its descendants.
		ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.adView).getParent();
		for (int tag = 0; tag < tools.length; tag++) {
			buttons.findViewWithTag("" + tag).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(tools[tag].getName(), started.getComponent().getClassName());
			// The default is true, so the extra must be present and false to pass.
			assertEquals(false, started.getBooleanExtra("continue", true));
		}
	}
}
