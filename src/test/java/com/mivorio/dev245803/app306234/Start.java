/*
 * A JUnit entry point for looking at a screen by hand rather than a test of it. It resolves the
 * activity class from a system property, sets it up in Robolectric and runs the services it
 * started. It then prints the action bar title, the options menu titles and the whole view tree.
 * runStartedServices is shared with YouTubeActivityTest, which needs the same service run before
 * it reads the list.
 */
package com.mivorio.dev245803.app306234;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the screen named by -Dactivity as the app starts it and prints what it shows.
 * mvn -q test -Dtest=Start -Dactivity=Website237528
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    String name = System.getProperty("activity", "Website237528");
    // The name is resolved in this class's package, so -Dactivity takes a simple class name.
    // asSubclass throws ClassCastException if the class is not an Activity.
    Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
        .asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type).setup().get();
    // Services run before printing so that views filled from their results show their data.
    runStartedServices();
    if (activity instanceof SherlockActivity) {
      SherlockActivity sherlock = (SherlockActivity) activity;
      System.out.println("Action bar: " + sherlock.getSupportActionBar().getTitle());
      MenuBuilder menu = new MenuBuilder(activity);
      // The options menu is filled into a bare MenuBuilder so its item titles can be listed.
      sherlock.onCreateOptionsMenu(menu);
      for (int i = 0; i < menu.size(); i++) {
        System.out.println("Menu: " + menu.getItem(i).getTitle());
      }
    }
    // android.R.id.content is the root that holds the activity's layout.
    print(activity.findViewById(android.R.id.content), "");
  }

  /** The host's part: runs each service the screen started, then delivers what it sent. */
  static void runStartedServices() throws Exception {
    Intent intent;
    // The queue is polled again after each service, so services started by a service also run.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
          .asSubclass(Service.class);
      Service service = Robolectric.buildService(type, intent).create().get();
      if (service instanceof IntentService) {
        // getDeclaredMethod does not search superclasses, so the service class must declare
        // onHandleIntent itself. setAccessible is needed because the method is protected.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The call runs on this thread, not on the IntentService worker, so its work is done when
        // it returns.
        handle.invoke(service, intent);
      } else {
        service.onStartCommand(intent, 0, 1);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static void print(View view, String indent) {
    String line = view.getClass().getSimpleName();
    if (view instanceof TextView) {
      line += ": " + ((TextView) view).getText();
    } else if (view instanceof WebView) {
      line += ": " + shadowOf((WebView) view).getLastLoadedUrl();
    }
    System.out.println(indent + line);
    // ListView is checked before ViewGroup because it is also a ViewGroup. Its rows come from the
    // adapter, each built with a null convertView, rather than from laid-out children.
    if (view instanceof ListView) {
      ListView list = (ListView) view;
      for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
        print(list.getAdapter().getView(i, null, list), indent + "  row " + i + " ");
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
