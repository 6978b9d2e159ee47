/*
 * Checks the share provider against six share targets registered with Robolectric's package
 * manager for a plain-text SEND intent. Each test gets a fresh activity and a provider with its
 * own history file, then fills a new submenu from the provider to inspect or click. The tests
 * check how the targets are split between inline items and "See all", and that a click launches
 * the target with the shared text and ranks it first. They also check that a refusing listener
 * launches nothing and that the action view's first child launches the top target.
 */
package com.mivorio.dev245803.app306234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
  /**
   * This counter is static because JUnit builds a new instance for every test. An instance field
   * would restart at 0, and every test would then share history file 0.
   */
  private static int historyFiles = 0;

  private Activity activity;
  private ShareActionProvider provider;

  /** Six share targets; each test keeps its own history file, as the models outlive a test. */
  @Before
  public void start() {
    activity = Robolectric.buildActivity(Website237528.class).setup().get();
    // The same intent object is used to register the targets and is passed to setShareIntent. This
    // lets the provider's lookup find all six targets.
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look");
    for (int i = 0; i < 6; i++) {
      ResolveInfo target = new ResolveInfo();
      target.nonLocalizedLabel = "Target " + i;
      target.activityInfo = new ActivityInfo();
      target.activityInfo.packageName = "com.example.target" + i;
      target.activityInfo.name = "Share";
      target.activityInfo.applicationInfo = new ApplicationInfo();
      target.activityInfo.applicationInfo.packageName = target.activityInfo.packageName;
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, target);
    }
    provider = new ShareActionProvider(activity);
    // The post-increment gives the file names share_history_0.xml, share_history_1.xml and so on,
    // in test order.
    provider.setHistoryFileName("share_history_" + historyFiles++ + ".xml");
    provider.setShareIntent(share);
  }

  private SubMenu preparedSubMenu() {
    // A new MenuBuilder is built on each call, so a second call shows the history as it is after
    // any earlier click.
    SubMenu subMenu = new MenuBuilder(activity).addSubMenu("Share");
    provider.onPrepareSubMenu(subMenu);
    return subMenu;
  }

  @Test
  public void subMenuShowsFourInlineAndAllUnderSeeAll() {
    SubMenu subMenu = preparedSubMenu();
    // Five items are the four inline targets (positions 0 to 3) plus "See all", whose own submenu
    // lists all six targets.
    assertEquals(5, subMenu.size());
    assertEquals("Target 3", subMenu.getItem(3).getTitle().toString());
    assertEquals("See all", subMenu.getItem(4).getTitle().toString());
    assertEquals(6, subMenu.getItem(4).getSubMenu().size());
  }

  @Test
  public void clickStartsTheTargetAndMovesItFirst() {
    // The test relies on item ids matching target positions, so id 2 launches Target 2. A true
    // result means the click was handled.
    assertTrue(preparedSubMenu().performIdentifierAction(2, 0));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.example.target2", started.getComponent().getPackageName());
    assertEquals("Look", started.getStringExtra(Intent.EXTRA_TEXT));
    // A freshly prepared submenu shows the updated history, with the clicked Target 2 ranked
    // first.
    assertEquals("Target 2", preparedSubMenu().getItem(0).getTitle().toString());
  }

  @Test
  public void refusingShareListenerStartsNothing() {
    provider.setOnShareListener(new ShareActionProvider.OnShareListener() {
      @Override
      public boolean canShare() {
        return false;
      }
    });
    // Without the listener, id 1 would launch Target 1, so the null started activity shows that
    // canShare() returning false stopped the launch.
    preparedSubMenu().performIdentifierAction(1, 0);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void actionViewsDefaultButtonLaunchesTheFirstTarget() {
    ViewGroup view = (ViewGroup) provider.onCreateActionView();
    // No share has been made yet, so the default button, which is child 0, falls back to the first
    // registered target.
    view.getChildAt(0).performClick();
    assertEquals("com.example.target0", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
  }
}
